/*
 * Holds the filter state for order queries in observable trackable fields, and getFiltro turns it
 * into a SQL filter string with one clause per filter that is set. Company, customer and vendor
 * filters are lookups loaded from the database. Their setters load the record by id and check its
 * flags and ATIVO status; on rejection they reset the lookup to id 0 before throwing. The Integer
 * and Fantasia getters map id 0 back to null, so an unset or rejected filter adds no clause, and
 * limpaFiltro returns every filter to that empty state.
 */
package genericFutura.bd.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import genericFutura.model.geral.CadastroLoockup;

import java.util.Date;

/**
 * Base das consultas de pedidos do aparelho: origem da consulta (aparelho ou servidor) e os
 * filtros de id, empresa, cliente, vendedor e período. Os filtros de cadastro guardam um lookup
 * vazio (id 0) quando não usados.
 */
public abstract class PedidoConsultaDB extends BaseConsulta {

    /**
     * Only stored and exposed here; getFiltro never reads it.
     */
    public enum TipoConsultaOrigem {
        DISPOSITIVO,
        SERVIDOR
    }

    /**
     * Situação de envio calculada no SQL (coluna pedidoenvio); os ordinais vão escritos na
     * consulta.
     */
    public enum PedidoEnvio {
        /**
         * Reordering or inserting constants shifts the ordinals, and with them the values each
         * constant stands for.
         */
        PEDIDO_PENDENTE,
        PEDIDO_ITEM_PENDENTE,
        DADOS_PENDENTE,
        ENVIADO
    }

    /** Coluna de data do pedido usada no período (no aparelho e no servidor). */
    public enum PeriodoTipo {
        /**
         * mCampo is the column name appended after "p." in getFiltro, so EMISSAO filters on
         * p.data_emissao.
         */
        EMISSAO("data_emissao", R.string.periodo_emissao),
        BAIXA("data_baixa", R.string.periodo_baixa);

        private final String mCampo;
        private final int mDescricao;

        PeriodoTipo(String pCampo, int pDescricao) {
            mCampo = pCampo;
            mDescricao = pDescricao;
        }

        public String getCampo() {
            return mCampo;
        }

        @Override
        public String toString() {
            // The label is resolved from the string resource on every call through the application
            // context, so it follows the current locale.
            return ApplicationContext.get().getString(mDescricao);
        }
    }

    protected TrackableField<TipoConsultaOrigem> TipoConsulta = new TrackableField<>(TipoConsultaOrigem.DISPOSITIVO);
    protected TrackableField<Integer> Id = new TrackableField<>(null);
    /**
     * Each lookup field keeps one CadastroLoockup for its whole lifetime. The setters reload that
     * same object with LoadDB and never set a new one.
     */
    protected TrackableField<CadastroLoockup> Empresa = new TrackableField<>(new CadastroLoockup());
    protected TrackableField<CadastroLoockup> Cadastro = new TrackableField<>(new CadastroLoockup());
    protected TrackableField<CadastroLoockup> Vendedor = new TrackableField<>(new CadastroLoockup());
    protected TrackableField<PeriodoTipo> Periodo = new TrackableField<>(PeriodoTipo.EMISSAO);
    /**
     * null means there is no bound on that side of the period.
     */
    protected TrackableField<Date> DataIni = new TrackableField<>(null);
    protected TrackableField<Date> DataFim = new TrackableField<>(null);

    @Override
    protected String getFiltro() {
        // Each helper gets the filter built so far, and its result replaces it. With no filter
        // set, the empty string is returned unchanged.
        String filtro = "";

        if (getId() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p._id", filtro, getId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (getEmpresaInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_empresa", filtro, getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (getCadastroInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("p.fk_cadastro", filtro, getCadastroInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        // vendedor interno ou externo
        if (getVendedorInteger() != null)
            filtro = BaseDadosUtil.SetFiltro("(p.fk_vendedor = " + getVendedorInteger() + ") or (p.fk_vendedor_externo = " + getVendedorInteger() + ")", filtro);

        if (getDataIni() != null)
            filtro = BaseDadosUtil.SetFiltroData("p." + getPeriodo().getCampo(), filtro, getDataIni(), BaseDadosUtil.FiltroDataTipo.MAIOR_OU_IGUAL);

        if (getDataFim() != null)
            filtro = BaseDadosUtil.SetFiltroData("p." + getPeriodo().getCampo(), filtro, getDataFim(), BaseDadosUtil.FiltroDataTipo.MENOR_OU_IGUAL);

        return filtro;
    }

    /** Tira todos os filtros; a origem da consulta continua a escolhida. */
    @Override
    public void limpaFiltro() {
        try {
            // Passing null to each lookup setter goes through carregar, which reloads the lookup
            // as id 0 and skips the status checks.
            setId(null);
            setEmpresaInteger(null);
            setCadastroInteger(null);
            setVendedorInteger(null);
            setPeriodo(PeriodoTipo.EMISSAO);
            setDataIni(null);
            setDataFim(null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limpaFiltro", e);
        }
    }

    public TipoConsultaOrigem getTipoConsulta() {
        return TipoConsulta.get();
    }

    public void setTipoConsulta(TipoConsultaOrigem pTipoConsulta) {
        TipoConsulta.set(pTipoConsulta);
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer pId) {
        Id.set(pId);
    }

    //region Empresa, cliente e vendedor

    public Integer getEmpresaInteger() {
        // Id 0 is the empty lookup, so this returns null when there is no filter. getFiltro relies
        // on that null to skip the clause.
        return Empresa.get().getId() == 0 ? null : Empresa.get().getId();
    }

    public String getEmpresaFantasia() {
        return Empresa.get().getId() == 0 ? null : Empresa.get().getFantasia();
    }

    /** Só aceita uma empresa ATIVA; uma recusada deixa o filtro vazio antes do erro. */
    public void setEmpresaInteger(Integer pEmpresa) throws Exception {
        if (!carregar(Empresa.get(), pEmpresa, R.string.empresa_nao_encontrada))
            return;
        // The record must be flagged as a company and be ATIVO. An id that loads but fails either
        // check is treated like one that was not found.
        if (!Empresa.get().getChk_empresa() || Empresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) {
            Empresa.get().LoadDB(0);
            throw new ExceptionRes(R.string.empresa_nao_encontrada);
        }
    }

    public Integer getCadastroInteger() {
        return Cadastro.get().getId() == 0 ? null : Cadastro.get().getId();
    }

    public String getCadastroFantasia() {
        return Cadastro.get().getId() == 0 ? null : Cadastro.get().getFantasia();
    }

    /** Aceita cliente ou fornecedor ATIVO. */
    public void setCadastroInteger(Integer pCadastro) throws Exception {
        if (!carregar(Cadastro.get(), pCadastro, R.string.cliente_nao_encontrado))
            return;
        // Passes if the record is a customer or a supplier, but in either case it must be ATIVO.
        if ((!Cadastro.get().getChk_cliente() && !Cadastro.get().getChk_fornecedor()) || Cadastro.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) {
            Cadastro.get().LoadDB(0);
            throw new ExceptionRes(R.string.cliente_nao_encontrado);
        }
    }

    public Integer getVendedorInteger() {
        return Vendedor.get().getId() == 0 ? null : Vendedor.get().getId();
    }

    public String getVendedorFantasia() {
        return Vendedor.get().getId() == 0 ? null : Vendedor.get().getFantasia();
    }

    /** Aceita um vendedor ATIVO; vale para o vendedor interno e o externo do pedido. */
    public void setVendedorInteger(Integer pVendedor) throws Exception {
        if (!carregar(Vendedor.get(), pVendedor, R.string.vendedor_nao_encontrado))
            return;
        if (!Vendedor.get().getChk_vendedor() || Vendedor.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) {
            Vendedor.get().LoadDB(0);
            throw new ExceptionRes(R.string.vendedor_nao_encontrado);
        }
    }

    /** null ou 0 limpa o lookup e devolve false; um id que não existe limpa e gera pErro. */
    private boolean carregar(CadastroLoockup pLoockup, Integer pId, int pErro) throws Exception {
        // Both null and 0 mean no filter. The lookup is reloaded as id 0, and the false result
        // makes the caller skip its checks.
        if (pId == null || pId == 0) {
            pLoockup.LoadDB(0);
            return false;
        }
        if (!pLoockup.LoadDB(pId))
            throw new ExceptionRes(pErro);
        return true;
    }

    //endregion

    //region Período

    public PeriodoTipo getPeriodo() {
        return Periodo.get();
    }

    public void setPeriodo(PeriodoTipo pPeriodo) {
        Periodo.set(pPeriodo);
    }

    public Date getDataIni() {
        return DataIni.get();
    }

    public void setDataIni(Date pDataIni) {
        DataIni.set(pDataIni);
    }

    public Date getDataFim() {
        return DataFim.get();
    }

    public void setDataFim(Date pDataFim) {
        DataFim.set(pDataFim);
    }

    //endregion
}
