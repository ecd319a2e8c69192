package br.com.syrotix.controle;

import android.database.sqlite.SQLiteDatabase;

import futura.android.basedados.br.BaseDados;

/**
 * Pedido de venda fechado no servidor (baixado, faturado ou cancelado lá) não aceita mais as
 * alterações do aparelho: o envio é recusado com MENSAGEM_PEDIDO_FECHADO na mensagem. A cópia local
 * desse pedido, com os itens e as pendências de envio, é então excluída; uma nova abertura baixa o
 * pedido como está no servidor.
 */
public class ControlePedidoVendaFechado {
    /** Trecho da mensagem de recusa do servidor para pedido fechado. */
    public static final String MENSAGEM_PEDIDO_FECHADO = "fechado no servidor";

    /** Exclui o pedido do aparelho quando a mensagem do servidor é a de pedido fechado. */
    public static void excluirPedido(String pMensagem, Integer pPedidoId) {
        if (pMensagem == null || pPedidoId == null || !pMensagem.contains(MENSAGEM_PEDIDO_FECHADO))
            return;

        String id = String.valueOf(pPedidoId);
        SQLiteDatabase db = BaseDados.getInstance().getDB();
        db.beginTransaction();
        try {
            db.delete("change", "(table_name = 'pedido' and pk_value = ?) or (table_name = 'pedido_item' and pk_master_value = ?)", new String[]{id, id});
            db.delete("pedido_item", "fk_pedido = ?", new String[]{id});
            db.delete("pedido", "_id = ?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
