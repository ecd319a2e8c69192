/*
 * Sends the scanned codes with the delivery type, company and sending flag in one server call,
 * then splits the reply object into two results. CORRETOS is turned into row maps by
 * PedidoControleEntregaConsultaServidor.getLinhas. INCORRETOS is a list of reasons joined into one
 * text. The setters only store values that executar passes on, and the getters return whatever the
 * last successful call left.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.replicador.consulta.PedidoControleEntregaConsultaServidor;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Confere no servidor (VerificarPedidoEntregaArray) os códigos lidos na câmera (id do pedido ou
 * chave de acesso): os pedidos aceitos voltam com as colunas da consulta do controle de entrega e
 * os recusados, com o motivo, numa mensagem ("" quando todos foram aceitos).
 */
public class ControleReplicacaoVerificarPedidoEntregaArray extends ControleReplicacao {
    /**
     * The codes read by the camera, passed to the server unchanged.
     */
    private TJSONArray mPedidos;
    private int mTipoControleEntrega;
    private Integer mEmpresaID;
    private boolean mEnviando;
    /**
     * Empty until the first successful call, and replaced by each later one.
     */
    private ArrayList<HashMap<String, String>> mResultadoPedidosCorretos = new ArrayList<>();
    /**
     * Stays "" until a call returns at least one refused code.
     */
    private String mMenssagemIncorretos = "";

    public ControleReplicacaoVerificarPedidoEntregaArray() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        TJSONObject retorno = (TJSONObject) servidor.executar("VerificarPedidoEntregaArray", mPedidos,
                mTipoControleEntrega, mEmpresaID, mEnviando).get(0);
        // The accepted pedidos keep the column layout of the delivery-control query, so screens
        // built for that query can show them.
        mResultadoPedidosCorretos = PedidoControleEntregaConsultaServidor.getLinhas((TJSONArray) retorno.get("CORRETOS"));
        TJSONArray incorretos = (TJSONArray) retorno.get("INCORRETOS");
        StringBuilder mensagem = new StringBuilder();
        // Reasons are joined with line breaks and no leading separator: reasons A and B give
        // "A\nB", and an empty array gives "".
        for (int i = 0; i < incorretos.size(); i++)
            mensagem.append(i == 0 ? "" : "\n").append(incorretos.get(i).getInternalObject());
        mMenssagemIncorretos = mensagem.toString();
    }

    public void setPedidos(TJSONArray pedidos) {
        mPedidos = pedidos;
    }

    /** Ordinal de TiposPedido.TipoEntregaTipo. */
    public void setTipoControleEntrega(int tipoControleEntrega) {
        mTipoControleEntrega = tipoControleEntrega;
    }

    public void setEmpresaID(Integer empresaID) {
        mEmpresaID = empresaID;
    }

    public void setEnviando(boolean enviando) {
        mEnviando = enviando;
    }

    public ArrayList<HashMap<String, String>> getResultadoPedidosCorretos() {
        return mResultadoPedidosCorretos;
    }

    public String getMenssagemIncorretos() {
        return mMenssagemIncorretos;
    }
}
