package br.com.syrotix.replicador.consulta;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Log de um pedido no servidor (PEDIDO_LOG): data/hora, usuário e descrição de cada evento, em
 * ordem cronológica.
 */
public class PedidoVendaLogConsultaServidor extends BaseConsultaServidor {

    /**
     * Filtro de situação de entrega das listas de entrega (ordinal enviado ao servidor):
     * PENDENTE = saiu para entrega e ainda não foi entregue, SEM_ENTREGA = ainda não despachado.
     */
    public enum PedidoEntregaStatus {
        PENDENTE,
        SEM_ENTREGA
    }

    private Integer mId;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;

    public PedidoVendaLogConsultaServidor() {
        super();

        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DATA_HORA", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("USUARIO", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("DESCRICAO", ReplicadorBaseCmd.FormatTipo.STRING);
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer pId) {
        mId = pId;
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
    protected String getFiltro() {
        // Sem pedido a consulta não traz linhas.
        return BaseDadosUtil.SetFiltroInteger("L.FK_PEDIDO", "", mId == null ? 0 : mId, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
    }

    @Override
    protected String getOrdem() {
        return "L.DATA_HORA, L.ID";
    }

    @Override
    protected String getGroupBy() {
        return null;
    }

    @Override
    protected String getHaving() {
        return null;
    }

    @Override
    public void limparFiltro() {
        mId = null;
    }

    @Override
    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada pOnFinalizada) {
        super.setOnFinalizada(pOnFinalizada);
        mOnFinalizada = pOnFinalizada;
    }

    /** Sem exceção verificada: uma falha ao enviar chega ao ReplicacaoFinalizada como erro. */
    @Override
    public void consultar() {
        try {
            super.consultar();
        } catch (Exception e) {
            if (mOnFinalizada != null)
                mOnFinalizada.OnErro(FuncoesUteis.getExceptionMessage(e));
        }
    }
}
