package br.com.syrotix.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * Log de um pedido no servidor (PEDIDO_LOG): data/hora, usuário e descrição de cada evento, em
 * ordem cronológica.
 */
public class PedidoVendaLogConsultaServidor extends PedidoLinhasConsultaServidor {

    /**
     * Filtro de situação de entrega das listas de entrega (ordinal enviado ao servidor):
     * PENDENTE = saiu para entrega e ainda não foi entregue, SEM_ENTREGA = ainda não despachado.
     */
    public enum PedidoEntregaStatus {
        PENDENTE,
        SEM_ENTREGA
    }

    public PedidoVendaLogConsultaServidor() {
        super("L.FK_PEDIDO");

        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DATA_HORA", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("USUARIO", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("DESCRICAO", ReplicadorBaseCmd.FormatTipo.STRING);
    }

    @Override
    protected String getSQL() {
        return "SELECT "
                + "L.ID, "
                + "L.DATA_HORA, "
                + "(U.NOME) AS USUARIO, "
                + "L.DESCRICAO "
                + "FROM PEDIDO_LOG L "
                + "LEFT JOIN SYS_USUARIO U ON (U.ID = L.FK_USUARIO)";
    }

    @Override
    protected String getOrdem() {
        return "L.DATA_HORA, L.ID";
    }
}
