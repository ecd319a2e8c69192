/*
 * A master-detail record for produto_lista and its produto_lista_item rows, built on
 * BaseCadastroItens. The overrides supply the table names, the item factory and how an item
 * receives the master id. Fields are registered through addCampo under their column names. Each
 * item change through LimpaItens, AddItem or RemoveItem is followed by setListItens, which
 * publishes a new copy into ListItens. The static getLoockup turns foreign keys into display text
 * and is also used by Reposicao.
 */
package br.com.syrotix.model.produto;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.BaseCadastroItens;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lista de produtos (tabela produto_lista) com seus itens (produto_lista_item): etiquetas,
 * balanço, compra inteligente ou lista escolar, conforme tipo.
 */
public class ProdutoLista extends BaseCadastroItens<ProdutoListaItem> {

    /** Gravado como ordinal em produto_lista.tipo; toString é o título da tela. */
    public enum ProdutoListaTipo {
        /**
         * Declaration order fixes the stored values: ETIQUETA 0, BALANCO 1, LISTACOMPRAMOBILE 2,
         * LISTAESCOLAR 3. The trash modules filter on these numbers, so reordering changes what
         * stored rows mean.
         */
        ETIQUETA(R.string.ListaImp),
        BALANCO(R.string.Balanco),
        LISTACOMPRAMOBILE(R.string.CompraInteligente),
        LISTAESCOLAR(R.string.lista_escolar);

        private final int mDescricao;

        ProdutoListaTipo(int pDescricao) {
            mDescricao = pDescricao;
        }

        @Override
        public String toString() {
            // The string resource is resolved on every call instead of being cached.
            return ApplicationContext.get().getString(mDescricao);
        }
    }

    protected TrackableField<String> Descricao = addCampo("descricao", new TrackableField<String>(null), String.class);
    /**
     * Holds a ProdutoListaTipo ordinal. The default 0 is ETIQUETA, and setTipo(null) stores null.
     */
    protected TrackableField<Integer> Tipo = addCampo("tipo", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Date> DataHora = addCampo("data_hora", new TrackableField<Date>(null), Date.class);
    protected TrackableField<Integer> Fk_empresa = addCampo("fk_empresa", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_tabela_preco = addCampo("fk_tabela_preco", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_usuario = addCampo("fk_usuario", new TrackableField<Integer>(null), Integer.class);

    // Cópia dos itens que muda a cada inclusão, para as telas ligadas à lista se atualizarem.
    private final TrackableField<ArrayList<ProdutoListaItem>> ListItens = new TrackableField<>(new ArrayList<ProdutoListaItem>());

    @Override
    protected String getTabela() {
        return "produto_lista";
    }

    /** Nova lista da empresa, tabela de preço padrão e usuário atuais, com a data de agora. */
    @Override
    public void Novo() throws Exception {
        // The defaults are set after super.Novo, so they are the values the new record ends with.
        super.Novo();
        DataHora.set(new Date());
        Fk_empresa.set(Parametros.getInstace().getEmpresaInteger());
        Fk_tabela_preco.set(Parametros.getInstace().getTabelaPrecoPadraoInteger());
        // When no user is logged in, fk_usuario is left null instead of failing.
        Fk_usuario.set(ControleAcesso.getInstance().getUser_current() == null ? null : ControleAcesso.getInstance().getUser_current().getId());
    }

    @Override
    public void Validar() throws Exception {
        // Only an empty list is rejected here; no other field is checked.
        if (getItemCount() == 0)
            throw new ExceptionRes(R.string.necessario_selecionar_produto);
    }

    //region Itens

    @Override
    protected String getTabelaItem() {
        return "produto_lista_item";
    }

    @Override
    protected String getCampoMestreItem() {
        return "fk_produto_lista";
    }

    @Override
    protected ProdutoListaItem novoItem() {
        return new ProdutoListaItem();
    }

    @Override
    protected void setMestre(ProdutoListaItem pItem, Integer pId) {
        // The base class calls this with the master id so each item points at fk_produto_lista.
        pItem.setFk_produto_listaInteger(pId);
    }

    @Override
    public void LimpaItens() {
        super.LimpaItens();
        // Runs after the base call so that ListItens reflects the emptied list.
        setListItens();
    }

    @Override
    public void AddItem(ProdutoListaItem pItem) throws Exception {
        super.AddItem(pItem);
        setListItens();
    }

    @Override
    public void RemoveItem(ProdutoListaItem pItem) {
        super.RemoveItem(pItem);
        setListItens();
    }

    public ArrayList<ProdutoListaItem> getProdutoListaItens() {
        return getItens();
    }

    public ArrayList<ProdutoListaItem> getProdutoListaItensDeletados() {
        return getItensDeletados();
    }

    public ArrayList<ProdutoListaItem> getListItens() {
        return ListItens.get();
    }

    /** Avisa que os itens mudaram (inclusive só a quantidade de um item). */
    public void setListItens() {
        // Builds a new list from getItens on each call. Later changes to the items are not
        // reflected in ListItens until this runs again, which is why callers invoke it after
        // editing a quantity.
        ListItens.set(new ArrayList<>(getItens()));
    }

    //endregion

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String pDescricao) {
        Descricao.set(pDescricao);
    }

    public void setTipo(ProdutoListaTipo pTipo) {
        Tipo.set(pTipo == null ? null : pTipo.ordinal());
    }

    public Date getDataHora() {
        return DataHora.get();
    }

    public Integer getTabelaPrecoInteger() {
        return Fk_tabela_preco.get();
    }

    public String getTabelaPrecoDescricao() {
        // A null fk_tabela_preco gives null without querying, as with the company and user names
        // below.
        return getLoockup(Fk_tabela_preco.get(), "tabela_preco", "descricao");
    }

    public Integer getEmpresaInteger() {
        return Fk_empresa.get();
    }

    public String getEmpresaFantasia() {
        return getLoockup(Fk_empresa.get(), "cadastro", "fantasia");
    }

    public String getUsuarioNome() {
        return getLoockup(Fk_usuario.get(), "sys_usuario", "nome");
    }

    static String getLoockup(Integer pId, String pTabela, String pCampo) {
        // Reads pCampo from the pTabela row whose _id equals the key as text. A null id returns
        // null without touching the database.
        return pId == null ? null : BaseDados.getInstance().getLoockup(String.valueOf(pId), pTabela, "_id", pCampo, null);
    }
}
