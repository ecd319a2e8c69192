package br.com.syrotix.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Abre no servidor (GerarPedidoConferencia) a conferência do processo de venda de um pedido: a
 * informada, a última do pedido ou uma nova com os produtos dele. A conferência, seus itens e o
 * pedido são gravados no aparelho, e getpPedidoConferenciaID() passa a ser o id da conferência.
 */
public class PedidoConferenciaRetornoServidor extends ControleReplicacao {

    /** Tipo da conferência no servidor (coluna TIPO de PEDIDO_CONFERENCIA), enviado pelo ordinal. */
    public enum ConferenciaTipo {
        VENDA,
        ENTREGA
    }

    private int pPedidoID;
    private int pPedidoConferenciaID;
    private int pUsuarioID;

    public PedidoConferenciaRetornoServidor() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
    }

    protected ConferenciaTipo getConferenciaTipo() {
        return ConferenciaTipo.VENDA;
    }

    public void gerarPedidoConferencia(Activity pActivity) {
        execute(pActivity);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        TJSONObject tabelas = (TJSONObject) servidor.executar("GerarPedidoConferencia", pPedidoID, pPedidoConferenciaID, pUsuarioID,
                getConferenciaTipo().ordinal()).get(0);
        for (TJSONPair par : tabelas.values())
            gravarTabela(par.name, (TJSONArray) par.value, false);
        pPedidoConferenciaID = Integer.parseInt(((TJSONArray) tabelas.get("PEDIDO_CONFERENCIA")).getAsJsonObject(0).getString("ID"));
    }

    public void setpPedidoID(int pPedidoID) {
        this.pPedidoID = pPedidoID;
    }

    public int getpPedidoConferenciaID() {
        return pPedidoConferenciaID;
    }

    public void setpPedidoConferenciaID(int pPedidoConferenciaID) {
        this.pPedidoConferenciaID = pPedidoConferenciaID;
    }

    public void setpUsuarioID(int pUsuarioID) {
        this.pUsuarioID = pUsuarioID;
    }
}
