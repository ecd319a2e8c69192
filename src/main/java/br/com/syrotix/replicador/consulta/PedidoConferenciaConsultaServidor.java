/*
 * Builds a server-side query that lists orders still awaiting conferência, together with the
 * filters a screen can bind to. getSQL selects order, customer, company and date columns, and
 * getFiltro turns the current filter state into conditions. getOrdem sorts by the same date column
 * that getSQL selects as DATA, and the constructor registers how each result column is formatted.
 * All filter state lives in TrackableField holders. The lookup setters load the customer, company,
 * order type or seller by id and reject records that fail their checks. limparFiltro resets most
 * of them to defaults.
 */
package br.com.syrotix.replicador.consulta;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.consulta.online.br.ConsultaOnLineUtils;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.pedido.TipoPedido;
import genericFutura.replicador.consulta.BaseConsultaServidor;

import java.util.Date;

public class PedidoConferenciaConsultaServidor extends BaseConsultaServidor {

    //region Atributos

    private bindroid.trackable.TrackableField<String> mNroPedido = new bindroid.trackable.TrackableField<>(null);
    /**
     * These holders start with empty lookup objects rather than null, because every lookup setter
     * calls get().LoadDB(...) on the held object and would fail on null.
     */
    private bindroid.trackable.TrackableField<CadastroLoockup> mEmpresa = new bindroid.trackable.TrackableField<>(new CadastroLoockup());
    private bindroid.trackable.TrackableField<CadastroLoockup> mCadastro = new bindroid.trackable.TrackableField<>(new CadastroLoockup());
    private bindroid.trackable.TrackableField<TipoPedido> mTipoPedido = new bindroid.trackable.TrackableField<>(new TipoPedido());
    private bindroid.trackable.TrackableField<CadastroLoockup> mVendedor = new bindroid.trackable.TrackableField<>(new CadastroLoockup());
    /**
     * EMISSAO is also the value limparFiltro restores. The chosen period decides which PEDIDO
     * column feeds DATA, the date bounds and the sort order.
     */
    private bindroid.trackable.TrackableField<PedidoConsultaDB.PeriodoTipo> mPeriodo = new bindroid.trackable.TrackableField<>(PedidoConsultaDB.PeriodoTipo.EMISSAO);
    /**
     * Both dates start null, so no date bound is applied until a setter or limparFiltro assigns
     * one.
     */
    private bindroid.trackable.TrackableField<Date> mDataIni = new bindroid.trackable.TrackableField<>(null);
    private bindroid.trackable.TrackableField<Date> mDataFim = new bindroid.trackable.TrackableField<>(null);
    private bindroid.trackable.TrackableField<TiposComum.PedidoStatus> mPedidoStatus = new bindroid.trackable.TrackableField<>(null);



    //endregion

    //region Construtor

    public PedidoConferenciaConsultaServidor() {
        super();

        // Each name here matches a column or alias selected in getSQL (for example DATA is the
        // alias for the cast date column). A column renamed in the SQL must be renamed here too,
        // with its format kept alongside.
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FANTASIA_CADASTRO", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("DATA", ReplicadorBaseCmd.FormatTipo.DATE);
        addCampo("NRO_PEDIDO", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("TOTAL_PEDIDO", ReplicadorBaseCmd.FormatTipo.FLOAT);
        addCampo("FANTASIA_EMPRESA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("ORIGEM", ReplicadorBaseCmd.FormatTipo.INTEGER);

    }

    //endregion

    //region Metodos
    @Override
    protected String getSQL() {
        // CADASTRO is joined twice: C by FK_CADASTRO for the customer name and E by FK_EMPRESA for
        // the company name. Because these are inner joins, an order lacking any of the three
        // referenced rows is dropped. TIPO_PEDIDO contributes no column. No conditions appear
        // here; they come from getFiltro.
        return "SELECT "
                + "P.ID, "
                + "P.NRO_PEDIDO, "
                + "(E.FANTASIA)FANTASIA_EMPRESA, "
                + "(C.FANTASIA)FANTASIA_CADASTRO, "
                + "P.TOTAL_PEDIDO, "
                + "CAST(P." + getPeriodo().getCampo() + " AS DATE)DATA, "
                + "P.STATUS, "
                + "P.ORIGEM "
                + "FROM PEDIDO P "
                + "INNER JOIN CADASTRO C ON (C.ID = P.FK_CADASTRO) "
                + "INNER JOIN CADASTRO E ON (E.ID = P.FK_EMPRESA) "
                + "INNER JOIN TIPO_PEDIDO TP ON (TP.ID = P.FK_TIPO_PEDIDO)";
    }

    @Override
    public void limparFiltro() {
        // Order type and order status are not reset here. Passing null to setDataIni and
        // setDataFim does not leave the dates empty; it stores the helper defaults those setters
        // fall back to.
        try {
            setEmpresaInteger(null);
            setCadastroInteger(null);
            setVendedorInteger(null);
            setPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO);
            setDataIni(null);
            setDataFim(null);
            setNroPedido(null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limparFiltro", e);
        }
    }

    @Override
    protected String getFiltro() {

        String filtro = "";

        // These two conditions are always present whatever the user filters: situacao must equal
        // the ordinal of NAO_CONFERIDO and status must differ from the ordinal of CANCELADO. Both
        // compare enum ordinals, so reordering those enum constants changes which stored numbers
        // match.
        filtro = BaseDadosUtil.SetFiltroInteger("p.situacao", filtro, TiposPedido.PedidoSituacao.NAO_CONFERIDO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        filtro = BaseDadosUtil.SetFiltroInteger("p.status", filtro, TiposComum.PedidoStatus.CANCELADO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.DIFERENTE);

        // The order number is matched exactly, not as a partial match.
        if (getNroPedido() != null)
            filtro = BaseDadosUtil.SetFiltroString("p.nro_pedido", filtro, getNroPedido(), BaseDadosUtil.FiltroStringTipo.IGUAL);

        // The lookup getters return null when the held id is 0, so an unset or cleared lookup adds
        // no condition.
        if (getEmpresaInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_empresa", filtro, getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (getCadastroInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_cadastro", filtro, getCadastroInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (getTipoPedidoInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_tipo_pedido", filtro, getTipoPedidoInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        // vendedor interno ou externo, combinados com OR
        if (getVendedorInteger() != null)
            filtro = BaseDadosUtil.SetFiltro(BaseDadosUtil.SetFiltroInteger("p.fk_vendedor_externo", BaseDadosUtil.SetFiltroInteger("p.fk_vendedor", "", getVendedorInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL, true), getVendedorInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL, true), filtro);

        // Each bound is built from the same period column as getSQL and getOrdem, with the date
        // rendered by ConsultaOnLineUtils.getDateStr. With periodo EMISSAO and both dates set, the
        // rows are limited to that column lying between the two dates inclusive.
        if (getDataIni() != null)
            filtro = BaseDadosUtil.SetFiltro("p." + getPeriodo().getCampo() + " >= " + ConsultaOnLineUtils.getDateStr(getDataIni()), filtro);

        if (getDataFim() != null)
            filtro = BaseDadosUtil.SetFiltro("p." + getPeriodo().getCampo() + " <= " + ConsultaOnLineUtils.getDateStr(getDataFim()), filtro);

        // This condition is added alongside the fixed status <> CANCELADO condition, so both apply
        // together.
        if (getPedidoStatus() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p.status", filtro, getPedidoStatus().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);


        return filtro;
    }
    /**
     * No grouping or having clause is used; each order is one row.
     */
    @Override
    protected String getGroupBy() {
        return null;
    }

    @Override
    protected String getHaving() {
        return null;
    }
    @Override
    protected String getOrdem() {
        // Newest first by the chosen period column. Orders with the same date are then ordered by
        // order number descending.
        return "p." + getPeriodo().getCampo() + " desc, p.nro_pedido desc";
    }
    public String getNroPedido() {
        return mNroPedido.get();
    }

    public void setNroPedido(String nroPedido) {
        mNroPedido.set(nroPedido);
    }

    /**
     * An id of 0 is treated as no selection. For example, after setEmpresaInteger(0) this returns
     * null and getFiltro skips p.fk_empresa.
     */
    public Integer getEmpresaInteger() {
        if ((mEmpresa.get() == null) || (mEmpresa.get().getId() == 0))
            return null;
        else
            return mEmpresa.get().getId();
    }

    public void setEmpresaInteger(Integer empresa) throws Exception {
        try {
            // Null or 0 clears the selection by reloading the lookup with 0. Any other id must
            // load, carry the company flag and have status ATIVO.
            if ((empresa == null) || (empresa == 0)) {
                mEmpresa.get().LoadDB(0);


            } else if (!mEmpresa.get().LoadDB(empresa))
                throw new ExceptionRes(R.string.empresa_nao_encontrada);
            else if ((!mEmpresa.get().getChk_empresa()) || (mEmpresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO)) {
                // The lookup is reloaded with 0 before throwing, so a rejected company leaves no
                // filter behind instead of keeping the invalid record.
                mEmpresa.get().LoadDB(0);
                throw new ExceptionRes(R.string.empresa_nao_encontrada);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[LoadEmpresa]", e);
            // Any exception from the steps above is logged. It is then rethrown to the caller when
            // the requested id was nonzero.
            if (empresa != 0) throw e;
        }
    }

    public String getEmpresaFantasia() {
        if ((mEmpresa.get() == null) || (mEmpresa.get().getId() == 0))
            return null;
        else
            return mEmpresa.get().getFantasia();
    }

    public Integer getTipoPedidoInteger() {
        if ((mTipoPedido.get() == null) || (mTipoPedido.get().getId() == 0))
            return null;
        else
            return mTipoPedido.get().getId();
    }

    /**
     * Unlike the other lookups, a type that loads is accepted without any flag or status check,
     * and a failed load is not followed by a reset to 0.
     */
    public void setTipoPedidoInteger(Integer tipoPedido) throws Exception {
        try {
            if ((tipoPedido == null) || (tipoPedido == 0)) {
                mTipoPedido.get().LoadDB(0);
            } else if (!mTipoPedido.get().LoadDB(tipoPedido))
                throw new ExceptionRes(R.string.tipo_pedido_nao_encontrado);
        } catch (Exception e) {
            Log.e("Pedido", "LoadTipoPedido", e);
            if (tipoPedido != 0) throw e;
        }
    }

    public String getTipoPedidoDescricao() {
        if ((mTipoPedido.get() == null) || (mTipoPedido.get().getId() == 0))
            return null;
        else
            return mTipoPedido.get().getDescricao();
    }

    public Integer getCadastroInteger() {
        if ((mCadastro.get() == null) || (mCadastro.get().getId() == 0))
            return null;
        else
            return mCadastro.get().getId();
    }

    /**
     * A cadastro is accepted when it is flagged as customer or supplier and has status ATIVO.
     * Otherwise the lookup is reset to 0 and cliente_nao_encontrado is raised.
     */
    public void setCadastroInteger(Integer cadastro) throws Exception {
        try {
            if ((cadastro == null) || (cadastro == 0)) {
                mCadastro.get().LoadDB(0);
            } else if (!mCadastro.get().LoadDB(cadastro))
                throw new ExceptionRes(R.string.cliente_nao_encontrado);
            else if (((!mCadastro.get().getChk_cliente()) && (!mCadastro.get().getChk_fornecedor())) || (mCadastro.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO)) {
                mCadastro.get().LoadDB(0);
                throw new ExceptionRes(R.string.cliente_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[LoadCadastro]" + cadastro, e);
            if (cadastro != 0) throw e;
        }
    }

    public String getCadastroFantasia() {
        if ((mCadastro.get() == null) || (mCadastro.get().getId() == 0))
            return null;
        else
            return mCadastro.get().getFantasia();
    }

    public Integer getVendedorInteger() {
        if ((mVendedor.get() == null) || (mVendedor.get().getId() == 0))
            return null;
        else
            return mVendedor.get().getId();
    }

    /**
     * A seller must carry the seller flag and be ATIVO. That single id is later matched against
     * both the internal and the external seller columns in getFiltro.
     */
    public void setVendedorInteger(Integer vendedor) throws Exception {
        try {
            if ((vendedor == null) || (vendedor == 0)) {
                mVendedor.get().LoadDB(0);
            } else if (!mVendedor.get().LoadDB(vendedor))
                throw new ExceptionRes(R.string.vendedor_nao_encontrado);
            else if ((!mVendedor.get().getChk_vendedor()) || (mVendedor.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO)) {
                mVendedor.get().LoadDB(0);
                throw new ExceptionRes(R.string.vendedor_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[LoadVendedor]" + mVendedor, e);
            if (vendedor != 0) throw e;
        }
    }

    public String getVendedorFantasia() {
        if ((mVendedor.get() == null) || (mVendedor.get().getId() == 0))
            return null;
        else
            return mVendedor.get().getFantasia();
    }

    public PedidoConsultaDB.PeriodoTipo getPeriodo() {
        return mPeriodo.get();
    }

    public void setPeriodo(PedidoConsultaDB.PeriodoTipo periodo) {
        mPeriodo.set(periodo);
    }

    public Date getDataIni() {
        return mDataIni.get();
    }

    /**
     * Null does not clear the start date; it stores FuncoesUteis.getDateRetroativo(30) instead, so
     * after limparFiltro getFiltro still adds a lower bound.
     */
    public void setDataIni(Date dia) {
        if (dia == null)
            mDataIni.set(FuncoesUteis.getDateRetroativo(30));
        else
            mDataIni.set(dia);
    }

    public Date getDataFim() {
        return mDataFim.get();
    }

    /**
     * Null stores FuncoesUteis.getCurrentDate() as the end date, so clearing still leaves an upper
     * bound in getFiltro.
     */
    public void setDataFim(Date dia) {
        if (dia == null)
            mDataFim.set(FuncoesUteis.getCurrentDate());
        else
            mDataFim.set(dia);
    }

    public TiposComum.PedidoStatus getPedidoStatus(){
        return mPedidoStatus.get();
    }

    public void setPedidoStatus(TiposComum.PedidoStatus pedidoStatus) {
        mPedidoStatus.set(pedidoStatus);
    }

    //endregion
}
