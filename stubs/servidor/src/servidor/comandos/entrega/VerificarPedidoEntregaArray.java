// Replication server stand-in (test/README program, not app code): server method
// VerificarPedidoEntregaArray: checks the order codes scanned for a dispatch batch.
package servidor.comandos.entrega;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VerificarPedidoEntregaArray implements Comando {
    @Override
    public String getNome() {
        return "VerificarPedidoEntregaArray";
    }

    /**
     * Parâmetros: códigos lidos (id do pedido ou chave de acesso de 44 dígitos), tipo de entrega,
     * empresa (0 = todas), enviando. Resposta: {"CORRETOS": linhas das listas de entrega (uma por
     * pedido), "INCORRETOS": um texto por código recusado, com o motivo}.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int tipo = EntregaSql.inteiro(parametros.get(1));
        int empresa = EntregaSql.inteiro(parametros.get(2));
        boolean enviando = Boolean.TRUE.equals(parametros.get(3));

        List<Map<String, Object>> corretos = new ArrayList<>();
        List<String> incorretos = new ArrayList<>();
        Set<Object> aceitos = new HashSet<>();
        for (Object item : (List<Object>) parametros.get(0)) {
            String codigo = EntregaSql.texto(item);
            Integer id = null;
            if (codigo.length() == 44) {
                List<Map<String, Object>> chave = Banco.consultar(banco, "SELECT ID FROM PEDIDO WHERE CHAVE_ACESSO = ?", codigo);
                if (!chave.isEmpty())
                    id = EntregaSql.inteiro(chave.get(0).get("ID"));
            } else if (codigo.matches("\\d{1,9}")) {
                id = Integer.valueOf(codigo);
            }

            Map<String, Object> pedido = id == null ? null : EntregaSql.pedido(banco, id);
            if (pedido == null) {
                incorretos.add("Pedido " + codigo + " não localizado");
                continue;
            }
            String recusa = EntregaSql.recusa(pedido, tipo, empresa, enviando);
            if (recusa != null)
                incorretos.add("Pedido " + pedido.get("NRO_PEDIDO") + " " + recusa);
            else if (aceitos.add(pedido.get("ID")))
                corretos.add(pedido);
        }

        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("CORRETOS", corretos);
        resposta.put("INCORRETOS", incorretos);
        return resposta;
    }
}
