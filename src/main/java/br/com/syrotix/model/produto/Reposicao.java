/*
 * A master-detail replenishment request over reposicao and reposicao_item, built on
 * BaseCadastroItens like ProdutoLista. The overrides give the table names, the item factory and
 * the master-key setter. Novo fills the defaults for a new request, and getters turn foreign keys
 * into names through ProdutoLista.getLoockup. Status is stored as an ordinal and read back through
 * ReposicaoStatus.
 */
package br.com.syrotix.model.produto;

import bindroid.trackable.TrackableField;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.BaseCadastroItens;

import java.util.ArrayList;
import java.util.Date;

/**
 * Pedido de reposição de produtos (tabela reposicao) com seus itens (reposicao_item).
 */
public class Reposicao extends BaseCadastroItens<ReposicaoItem> {

    /** Gravado como ordinal em reposicao.status. */
    public enum ReposicaoStatus {
        /**
         * The column holds these ordinals (AGUARDANDO 0, REPOSTO 1), so the order of the constants
         * is fixed.
         */
        AGUARDANDO,
        REPOSTO
    }

    protected TrackableField<Integer> Fk_empresa = addCampo("fk_empresa", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_solicitador = addCampo("fk_solicitador", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Date> DataHora = addCampo("data_hora", new TrackableField<Date>(null), Date.class);
    /**
     * The default 0 already equals AGUARDANDO before Novo runs.
     */
    protected TrackableField<Integer> Status = addCampo("status", new TrackableField<Integer>(0), Integer.class);

    @Override
    protected String getTabela() {
        return "reposicao";
    }

    /** Nova reposição AGUARDANDO, da empresa e do usuário atuais, com a data de agora. */
    @Override
    public void Novo() throws Exception {
        super.Novo();
        DataHora.set(new Date());
        Fk_empresa.set(Parametros.getInstace().getEmpresaInteger());
        // When no user is logged in, fk_solicitador is left null instead of failing.
        Fk_solicitador.set(ControleAcesso.getInstance().getUser_current() == null ? null : ControleAcesso.getInstance().getUser_current().getId());
        // Each new request starts as AGUARDANDO, set after super.Novo.
        Status.set(ReposicaoStatus.AGUARDANDO.ordinal());
    }

    @Override
    protected String getTabelaItem() {
        return "reposicao_item";
    }

    @Override
    protected String getCampoMestreItem() {
        return "fk_reposicao";
    }

    @Override
    protected ReposicaoItem novoItem() {
        return new ReposicaoItem();
    }

    @Override
    protected void setMestre(ReposicaoItem pItem, Integer pId) {
        // The base class calls this with the master id so each item points at fk_reposicao.
        pItem.setReposicaoInteger(pId);
    }

    public ArrayList<ReposicaoItem> getReposicaoItens() {
        return getItens();
    }

    public ArrayList<ReposicaoItem> getReposicaoItensDeletados() {
        return getItensDeletados();
    }

    public Integer getEmpresaInteger() {
        return Fk_empresa.get();
    }

    public String getEmpresaFantasia() {
        // Looks up the company name through the shared helper; a null fk_empresa gives null.
        return ProdutoLista.getLoockup(Fk_empresa.get(), "cadastro", "fantasia");
    }

    public String getSolicitadorNome() {
        return ProdutoLista.getLoockup(Fk_solicitador.get(), "sys_usuario", "nome");
    }

    public Date getDataHora() {
        return DataHora.get();
    }

    public ReposicaoStatus getStatus() {
        // Example: a stored 1 maps to REPOSTO.
        return ReposicaoStatus.values()[Status.get()];
    }
}
