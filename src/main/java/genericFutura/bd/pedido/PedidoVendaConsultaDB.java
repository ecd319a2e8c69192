package genericFutura.bd.pedido;

import futura.android.util.br.FuncoesUteis;

import java.util.Date;

/**
 * Pedidos de venda do aparelho, com a situação de envio de cada um (coluna pedidoenvio, ordinal de
 * PedidoEnvio). Os gravados no aparelho ainda não enviados vêm primeiro.
 */
public class PedidoVendaConsultaDB extends PedidoConsultaDB {

    /** Período padrão da consulta: os últimos 30 dias. */
    public static Date getDataPadraoInicial() {
        return FuncoesUteis.getDateRetroativo(30);
    }

    public static Date getDataPadraoFinal() {
        return FuncoesUteis.getCurrentDate();
    }

    @Override
    protected String getSQL() {
        // Precedência: pedido com _id negativo, item com _id negativo, alteração na tabela change
        // do pedido ou dos itens; o resto está ENVIADO.
        return "select "
                + "(case when (p._id < 0) then " + PedidoEnvio.PEDIDO_PENDENTE.ordinal()
                + " when exists(select pi._id from pedido_item pi where (pi.fk_pedido = p._id) and (pi._id < 0)) then " + PedidoEnvio.PEDIDO_ITEM_PENDENTE.ordinal()
                + " when exists(select ch._id from change ch where ((ch.pk_value = p._id) and (ch.table_name = 'pedido')) or ((ch.pk_master_value = p._id) and (ch.table_name = 'pedido_item'))) then " + PedidoEnvio.DADOS_PENDENTE.ordinal()
                + " else " + PedidoEnvio.ENVIADO.ordinal()
                + " end)pedidoenvio, p._id, (c.fantasia)fantasia_cadastro, p." + getPeriodo().getCampo() + " data, p.nro_pedido, p.total_pedido,"
                + " (e.fantasia)fantasia_empresa, p.origem, p.status"
                + " from pedido p left join cadastro c on (c._id = p.fk_cadastro) left join cadastro e on (e._id = p.fk_empresa)";
    }

    @Override
    protected String getOrdem() {
        return "(case when p._id < 0 then 0 else 1 end), p." + getPeriodo().getCampo() + " desc, p._id desc";
    }
}
