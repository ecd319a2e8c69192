package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.lixeira.controle.LixeiraControle.CampoDef;
import br.com.syrotix.lixeira.controle.LixeiraControle.CampoTipo;
import br.com.syrotix.lixeira.controle.LixeiraControle.FiltroDef;
import br.com.syrotix.lixeira.controle.LixeiraControle.FiltroTipo;
import br.com.syrotix.model.produto.ProdutoLista;

/**
 * Listas de impressão (etiquetas). Balanço e compra inteligente são a mesma tabela com outro tipo,
 * alias e card: são subclasses desta.
 */
public class LixeiraModelProdutoListaEtiqueta extends LixeiraModelBase {

    private final String mAlias;
    private final ProdutoLista.ProdutoListaTipo mTipo;
    private final int mStatusEnvioViewID;
    private final int mMainLayoutID;
    private final CampoDef[] mCamposDef;
    private final FiltroDef[] mFiltrosDef;

    public LixeiraModelProdutoListaEtiqueta() {
        this("ple", ProdutoLista.ProdutoListaTipo.ETIQUETA, R.id.LixeiraItem_ProdutoListaEtiqueta_lyMain,
                R.id.LixeiraItem_ProdutoListaEtiqueta_tvStatusEnvio, R.id.LixeiraItem_ProdutoListaEtiqueta_tvID,
                R.id.LixeiraItem_ProdutoListaEtiqueta_tvDescricao, R.id.LixeiraItem_ProdutoListaEtiqueta_tvDtCadastro,
                R.id.LixeiraItem_ProdutoListaEtiqueta_tvEmpresa);
    }

    protected LixeiraModelProdutoListaEtiqueta(String alias, ProdutoLista.ProdutoListaTipo tipo, int mainLayoutID, int statusEnvioViewID,
                                               int idViewID, int descricaoViewID, int dataViewID, int empresaViewID) {
        mAlias = alias;
        mTipo = tipo;
        mMainLayoutID = mainLayoutID;
        mStatusEnvioViewID = statusEnvioViewID;
        mCamposDef = new CampoDef[]{
                new CampoDef(alias, "_id", "ID", idViewID, CampoTipo.ID),
                new CampoDef(alias, "descricao", "DESCRICAO", descricaoViewID, CampoTipo.STRING),
                new CampoDef(alias, "data_hora", "DATA_HORA", dataViewID, CampoTipo.DATE_TIME),
                new CampoDef(alias + "_emp", "fantasia", "EMPRESA", empresaViewID, CampoTipo.STRING)};
        mFiltrosDef = new FiltroDef[]{
                new FiltroDef(FiltroTipo.EMPRESA, alias + ".fk_empresa"),
                new FiltroDef(FiltroTipo.DATA_INI, alias + ".data_hora"),
                new FiltroDef(FiltroTipo.DATA_FIM, alias + ".data_hora")};
    }

    @Override
    public String getTabelaNome() {
        return "produto_lista";
    }

    @Override
    public String getTabelaAlias() {
        return mAlias;
    }

    @Override
    public String getJoins() {
        return " left join cadastro " + mAlias + "_emp on (" + mAlias + "_emp._id = " + mAlias + ".fk_empresa) ";
    }

    @Override
    public String getFiltrosDefault() {
        return "(" + mAlias + ".tipo = " + mTipo.ordinal() + ")";
    }

    @Override
    public FiltroDef[] getFiltrosDef() {
        return mFiltrosDef;
    }

    @Override
    public CampoDef[] getCamposDef() {
        return mCamposDef;
    }

    @Override
    public String getTabelaDetalheNome() {
        return "produto_lista_item";
    }

    @Override
    public String getTabelaDetalheFK() {
        return "fk_produto_lista";
    }

    @Override
    public int getStatusEnvioViewID() {
        return mStatusEnvioViewID;
    }

    @Override
    public int getMainLayoutID() {
        return mMainLayoutID;
    }

    @Override
    public void excluir(int registroId) throws Exception {
        ProdutoListaDB.getInstance().Delete(registroId, false);
    }
}
