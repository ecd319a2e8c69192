package br.com.syrotix.replicador.consulta;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Entregas de um pedido no servidor (PEDIDO_CONTROLE_ENTREGA): tipo, situação
 * (TiposPedido.PedidoEntregaStatus), datas de envio, previsão e entrega, transportadora e número do
 * envio.
 */
public class PedidoVendaEntregaConsultaServidor extends BaseConsultaServidor {

    private Integer mId;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;

    public PedidoVendaEntregaConsultaServidor() {
        super();

        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("TIPO_ENTREGA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DATA_ENVIO", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("DATA_PREVISAO", ReplicadorBaseCmd.FormatTipo.DATE);
        addCampo("DATA_ENTREGA", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("TRANSPORTADORA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("NRO_ENVIO", ReplicadorBaseCmd.FormatTipo.STRING);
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
    protected String getFiltro() {
        // Sem pedido a consulta não traz linhas.
        return BaseDadosUtil.SetFiltroInteger("PE.FK_PEDIDO", "", mId == null ? 0 : mId, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
    }

    @Override
    protected String getOrdem() {
        return "PE.ID";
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
