package br.com.syrotix.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Abre no servidor (GerarPedidoSeparacao) a separação de um pedido pelo usuário: a informada, a
 * última dele no pedido ou uma nova com os itens do pedido. A separação, seus itens e o pedido são
 * gravados no aparelho, e getpPedidoSeparacaoID() passa a ser o id da separação.
 */
public class PedidoSeparacaoRetornoServidor extends ControleReplicacao {
    private int pPedidoID;
    private int pPedidoSeparacaoID;
    private int pUsuarioID;

    public PedidoSeparacaoRetornoServidor() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
    }

    public void gerarPedidoSeparacao(Activity pActivity) {
        execute(pActivity);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        TJSONObject tabelas = (TJSONObject) servidor.executar("GerarPedidoSeparacao", pPedidoID, pPedidoSeparacaoID, pUsuarioID).get(0);
        for (TJSONPair par : tabelas.values())
            gravarTabela(par.name, (TJSONArray) par.value, false);
        pPedidoSeparacaoID = Integer.parseInt(((TJSONArray) tabelas.get("PEDIDO_SEPARACAO")).getAsJsonObject(0).getString("ID"));
    }

    public void setpPedidoID(int pPedidoID) {
        this.pPedidoID = pPedidoID;
    }

    public int getpPedidoSeparacaoID() {
        return pPedidoSeparacaoID;
    }

    public void setpPedidoSeparacaoID(int pPedidoSeparacaoID) {
        this.pPedidoSeparacaoID = pPedidoSeparacaoID;
    }

    public void setpUsuarioID(int pUsuarioID) {
        this.pUsuarioID = pUsuarioID;
    }
}
