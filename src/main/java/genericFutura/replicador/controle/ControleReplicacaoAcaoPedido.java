package genericFutura.replicador.controle;

import android.database.sqlite.SQLiteDatabase;

import com.embarcadero.javaandroid.DSProxy;

import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import futura.android.basedados.br.BaseDados;

import java.util.HashMap;

/**
 * Ação feita no servidor sobre um pedido (gerar documento fiscal, baixar, cancelar). Antes dela as
 * pendências do pedido no aparelho são enviadas (um pedido incluído no aparelho passa a ter o id do
 * servidor, ver getPedidoID()); depois, o pedido é recebido de novo com seus pagamentos e notas, de
 * modo que a cópia do aparelho fica igual à do servidor. Sem executarAcao, só atualiza o pedido.
 */
public class ControleReplicacaoAcaoPedido extends ControleReplicacao {
    private int mPedidoID;

    public void setPedidoID(int pedidoID) {
        mPedidoID = pedidoID;
    }

    public int getPedidoID() {
        return mPedidoID;
    }

    /** A ação no servidor, já com o id definitivo do pedido. */
    protected void executarAcao(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaPedidos(mPedidoID);
        envio.executarSincrono();
        for (HashMap<String, String> registro : envio.getResultado())
            if ("pedido".equalsIgnoreCase(registro.get("TABELA")) && String.valueOf(mPedidoID).equals(registro.get("ID_LOCAL")))
                mPedidoID = Integer.parseInt(registro.get("ID"));

        executarAcao(servidor);

        // pagamentos e notas vêm inteiros com o pedido: os que o servidor não tem mais somem daqui
        SQLiteDatabase db = BaseDados.getInstance().getDB();
        String[] id = {String.valueOf(mPedidoID)};
        db.delete("pedido_pgto", "fk_pedido = ?", id);
        db.delete("nota_fiscal", "fk_pedido = ?", id);
        ControleReplicacaoPedido receber = new ControleReplicacaoPedido();
        receber.setPedidoID(mPedidoID);
        receber.executarSincrono();
    }
}
