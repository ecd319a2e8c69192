// Stand-in for com.embarcadero.javaandroid.DSProxy, the proxy that Delphi generates for the
// replication server's methods class TfOtr_ServerMethodsUnit (not served by any registry).
// Each method posts its arguments to /datasnap/rest/TfOtr_ServerMethodsUnit/<Method> and returns the
// first element of "result". Commands without a method here go through executar(nome, args...).
package com.embarcadero.javaandroid;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DSProxy {

    public static class TfOtr_ServerMethodsUnit {
        private final DSRESTConnection mConnection;

        public TfOtr_ServerMethodsUnit(DSRESTConnection connection) {
            mConnection = connection;
        }

        /** Chama o método do servidor com os argumentos dados; devolve o array "result". */
        public TJSONArray executar(String metodo, Object... parametros) throws DBXException {
            JSONArray args = new JSONArray();
            for (Object p : parametros) {
                if (p instanceof TJSONValue)
                    args.put(((TJSONValue) p).getInternalObject());
                else if (p instanceof Date)
                    args.put(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) p));
                else
                    args.put(p == null ? org.json.JSONObject.NULL : p);
            }
            return new TJSONArray(mConnection.execute("TfOtr_ServerMethodsUnit", metodo, args));
        }

        private TJSONValue retorno(String metodo, Object... parametros) throws DBXException {
            TJSONArray resultado = executar(metodo, parametros);
            return resultado.size() > 0 ? resultado.get(0) : new TJSONValue(null);
        }

        public String EchoString(String value) throws DBXException {
            return String.valueOf(retorno("EchoString", value).getInternalObject());
        }

        /** Executa um select no banco do servidor; devolve as linhas como objetos coluna/valor. */
        public TJSONArray ConsultarSQL(String sql) throws DBXException {
            return (TJSONArray) retorno("ConsultarSQL", sql);
        }

        /** O pedido e as tabelas ligadas a ele: {"PEDIDO":[...], "PEDIDO_ITEM":[...], …}. */
        public TJSONObject ReceberPedido(int pedidoId) throws DBXException {
            return (TJSONObject) retorno("ReceberPedido", pedidoId);
        }

        /** Grava os registros pendentes; devolve {TABELA, ID_LOCAL, ID, OPERACAO} de cada um. */
        public TJSONArray EnviarRegistros(TJSONObject registros) throws DBXException {
            return (TJSONArray) retorno("EnviarRegistros", registros);
        }

        /** As tabelas replicadas para o aparelho: {"CADASTRO":[...], …}. */
        public TJSONObject ReceberTabelas() throws DBXException {
            return (TJSONObject) retorno("ReceberTabelas");
        }

        public TJSONObject AtivarToken(String token, String dispositivo) throws DBXException {
            return (TJSONObject) retorno("AtivarToken", token, dispositivo);
        }

        public void ValidarUsoTerminal(int clienteId, String dispositivo) throws DBXException {
            executar("ValidarUsoTerminal", clienteId, dispositivo);
        }

        /** A versão mínima aceita do aplicativo, ou null se o servidor não exigir nenhuma. */
        public String VersaoMinima(int sistemaId) throws DBXException {
            TJSONValue versao = retorno("VersaoMinima", sistemaId);
            return versao.isNull() ? null : String.valueOf(versao.getInternalObject());
        }
    }
}
