/*
 * Holds the state of the trash query. It stores the SQL text given through setSQL and returns it
 * as is from getSQL, so setSQL must run before the base class asks for it. The company and client
 * filters each keep one CadastroLoockup that is reloaded in place. carregar validates a new id and
 * resets the lookup when the id is rejected, and getId turns an id of 0 into null, meaning no
 * filter. The dates and the send status are plain trackable values, and limpaFiltro returns all of
 * them to their unset defaults.
 */
package br.com.syrotix.lixeira.controle;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseConsulta;

import genericFutura.model.geral.CadastroLoockup;

import java.util.Date;

/**
 * Consulta da lixeira: o SQL (a união dos modelos) vem pronto do LixeiraControle, que também aplica
 * os filtros guardados aqui (empresa, cliente, período e status de envio) em cada modelo.
 */
public class LixeiraConsulta extends BaseConsulta {

    /**
     * Stays null until setSQL is called, and getSQL returns it unchanged.
     */
    private String mSQL;

    /**
     * The lookup object itself is never replaced in this class, only reloaded, so the filter value
     * is whatever id it last loaded.
     */
    protected TrackableField<CadastroLoockup> Empresa = new TrackableField<CadastroLoockup>(new CadastroLoockup());
    protected TrackableField<CadastroLoockup> Cadastro = new TrackableField<CadastroLoockup>(new CadastroLoockup());
    protected TrackableField<Date> DataIni = new TrackableField<Date>(null);
    protected TrackableField<Date> DataFim = new TrackableField<Date>(null);
    protected TrackableField<LixeiraControle.StatusEnvioFiltro> StatusEnvio = new TrackableField<LixeiraControle.StatusEnvioFiltro>(LixeiraControle.StatusEnvioFiltro.TODOS);

    public void setSQL(String sql) {
        mSQL = sql;
    }

    @Override
    protected String getSQL() {
        return mSQL;
    }

    @Override
    protected String getFiltro() {
        // This class builds no filter or order text of its own; its fields are only stored and
        // exposed through getters.
        return null;
    }

    @Override
    protected String getOrdem() {
        return null;
    }

    @Override
    public void limpaFiltro() {
        // Only the ids are reset here. A previously loaded fantasia stays in the object, but
        // getEmpresaFantasia and getCadastroFantasia return null because the ids now read as null.
        Empresa.get().setId(0);
        Cadastro.get().setId(0);
        DataIni.set(null);
        DataFim.set(null);
        StatusEnvio.set(LixeiraControle.StatusEnvioFiltro.TODOS);
    }

    //region Empresa / Cliente
    public Integer getEmpresaInteger() {
        return getId(Empresa);
    }

    /** Null ou 0 limpa; empresa inexistente, sem chk_empresa ou inativa gera empresa_nao_encontrada. */
    public void setEmpresaInteger(Integer id) throws Exception {
        // The true flag selects the company checks in carregar instead of the client checks.
        carregar(Empresa, id, true);
    }

    public String getEmpresaFantasia() {
        return getEmpresaInteger() == null ? null : Empresa.get().getFantasia();
    }

    public Integer getCadastroInteger() {
        return getId(Cadastro);
    }

    /** Null ou 0 limpa; cliente inexistente ou sem chk_cliente gera cliente_nao_encontrado. */
    public void setCadastroInteger(Integer id) throws Exception {
        carregar(Cadastro, id, false);
    }

    public String getCadastroFantasia() {
        return getCadastroInteger() == null ? null : Cadastro.get().getFantasia();
    }

    private static Integer getId(TrackableField<CadastroLoockup> campo) {
        Integer id = campo.get().getId();
        // Example: an id of 0 becomes null and an id of 15 stays 15, so callers test only for
        // null.
        return (id == null || id == 0) ? null : id;
    }

    private static void carregar(TrackableField<CadastroLoockup> campo, Integer id, boolean empresa) throws Exception {
        CadastroLoockup cadastro = campo.get();
        if (id != null && id != 0) {
            // LoadDB runs first, so the checks read the record just loaded. A company fails if it
            // is missing, lacks chk_empresa or is not ATIVO; a client fails if it is missing or
            // lacks chk_cliente.
            if (!cadastro.LoadDB(id) || (empresa ? !cadastro.getChk_empresa() || cadastro.getStatus() != TiposCadastro.CadastroStatus.ATIVO
                    : !cadastro.getChk_cliente())) {
                // The lookup is reset before throwing, so a rejected id leaves the filter cleared
                // rather than set to the rejected record or to the previous value.
                cadastro.LoadDB(0);
                throw new ExceptionRes(empresa ? R.string.empresa_nao_encontrada : R.string.cliente_nao_encontrado);
            }
        } else {
            cadastro.LoadDB(0);
        }
    }
    //endregion

    public Date getDataIni() {
        return DataIni.get();
    }

    public void setDataIni(Date dataIni) {
        DataIni.set(dataIni);
    }

    public Date getDataFim() {
        return DataFim.get();
    }

    public void setDataFim(Date dataFim) {
        DataFim.set(dataFim);
    }

    public LixeiraControle.StatusEnvioFiltro getStatusEnvio() {
        return StatusEnvio.get();
    }

    public void setStatusEnvio(LixeiraControle.StatusEnvioFiltro statusEnvio) {
        StatusEnvio.set(statusEnvio);
    }

    /** Posição no spinner de status = ordinal de StatusEnvioFiltro. */
    public Integer getStatusEnvioInteger() {
        // setStatusEnvioInteger maps the index back, and a null index selects the first constant.
        return getStatusEnvio().ordinal();
    }

    public void setStatusEnvioInteger(Integer indice) {
        setStatusEnvio(LixeiraControle.StatusEnvioFiltro.values()[indice == null ? 0 : indice]);
    }
}
