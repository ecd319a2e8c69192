package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import br.com.syrotix.lib.tipo.TiposComum;

import genericFutura.replicador.controle.ControleReplicacao;

/**
 * RECEBER_PEDIDO: baixa do servidor o pedido setPedidoID e as tabelas ligadas a ele (itens, …) para
 * o banco do aparelho, substituindo a cópia local. Depois do sucesso getPedidoID() é o id do pedido
 * gravado e getProcessoAtual() o seu processo.
 */
public class ControleReplicacaoPedido extends ControleReplicacao {
    protected Integer mPedidoID;
    protected TiposComum.ProcessoPedidoStatus mProcessoAtual;

    public void setPedidoID(Integer pedidoID) {
        mPedidoID = pedidoID;
    }

    public Integer getPedidoID() {
        return mPedidoID;
    }

    public TiposComum.ProcessoPedidoStatus getProcessoAtual() {
        return mProcessoAtual;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mProcessoAtual = null;
        gravarPedido(servidor.ReceberPedido(mPedidoID));
    }

    /** Grava no aparelho as tabelas recebidas (PEDIDO e as ligadas a ele) e guarda o id e o processo do pedido. */
    protected void gravarPedido(TJSONObject tabelas) throws Exception {
        TJSONObject pedido = ((TJSONArray) tabelas.get("PEDIDO")).getAsJsonObject(0);
        for (TJSONPair par : tabelas.values())
            gravarTabela(par.name, (TJSONArray) par.value, false);

        mPedidoID = Integer.valueOf(pedido.getString("ID"));
        if (pedido.has("PROCESSO_ATUAL"))
            mProcessoAtual = TiposComum.ProcessoPedidoStatus.values()[Integer.parseInt(pedido.getString("PROCESSO_ATUAL"))];
    }
}
