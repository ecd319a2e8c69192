/*
 * Lists the deliveries of one order: the base class filters by PE.FK_PEDIDO, and this class
 * supplies the fields, the SQL and the ordering. The joins are LEFT JOINs, so a delivery without a
 * type or carrier still appears, with a null TIPO_ENTREGA or TRANSPORTADORA.
 */
package br.com.syrotix.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * Entregas de um pedido no servidor (PEDIDO_CONTROLE_ENTREGA): tipo, situação
 * (TiposPedido.PedidoEntregaStatus), datas de envio, previsão e entrega, transportadora e número do
 * envio.
 */
public class PedidoVendaEntregaConsultaServidor extends PedidoLinhasConsultaServidor {

    public PedidoVendaEntregaConsultaServidor() {
        // The column name uses the PE alias from getSQL, so the two must change together.
        super("PE.FK_PEDIDO");

        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("TIPO_ENTREGA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        // Send and delivery dates keep their time, while the forecast date is formatted as a plain
        // date.
        addCampo("DATA_ENVIO", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("DATA_PREVISAO", ReplicadorBaseCmd.FormatTipo.DATE);
        addCampo("DATA_ENTREGA", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("TRANSPORTADORA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("NRO_ENVIO", ReplicadorBaseCmd.FormatTipo.STRING);
    }

    @Override
    protected String getSQL() {
        return "SELECT "
                + "PE.ID, "
                + "(T.DESCRICAO) AS TIPO_ENTREGA, "
                + "PE.STATUS, "
                + "PE.DATA_ENVIO, "
                + "PE.DATA_PREVISAO, "
                + "PE.DATA_ENTREGA, "
                + "(C.FANTASIA) AS TRANSPORTADORA, "
                + "PE.NRO_ENVIO "
                + "FROM PEDIDO_CONTROLE_ENTREGA PE "
                + "LEFT JOIN SYS_CONTROLE_ENTREGA_TIPO T ON (T.ID = PE.FK_SYS_CONTROLE_ENTREGA_TIPO) "
                + "LEFT JOIN CADASTRO C ON (C.ID = PE.FK_TRANSPORTADORA)";
    }

    @Override
    protected String getOrdem() {
        // Ascending ID, so deliveries come out in the order their ids were assigned.
        return "PE.ID";
    }
}
