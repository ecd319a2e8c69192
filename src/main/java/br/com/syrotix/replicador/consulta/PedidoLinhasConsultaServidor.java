package br.com.syrotix.replicador.consulta;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Base das consultas no servidor das linhas de um pedido (log, entregas): filtra pelo pedido de setId
 * (sem pedido a consulta não traz linhas).
 */
abstract class PedidoLinhasConsultaServidor extends BaseConsultaServidor {

    private final String mCampoPedido;
    private Integer mId;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;

    PedidoLinhasConsultaServidor(String pCampoPedido) {
        mCampoPedido = pCampoPedido;
    }

    public void setId(Integer pId) {
        mId = pId;
    }

    @Override
    protected String getFiltro() {
        return BaseDadosUtil.SetFiltroInteger(mCampoPedido, "", mId == null ? 0 : mId, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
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
