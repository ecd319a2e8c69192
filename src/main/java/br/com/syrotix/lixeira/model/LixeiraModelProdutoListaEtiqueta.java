/*
 * Describes a trash module over produto_lista. The protected constructor derives the company join,
 * the four card fields and the company and date filters from the alias, and getFiltrosDefault
 * limits rows to one list type by its ordinal. This lets several modules share one table while
 * each sees only its own type. Deleting a record goes through ProdutoListaDB.
 */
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

    /**
     * Set once in the constructor. Its ordinal is the fixed condition that getFiltrosDefault
     * returns.
     */
    private final ProdutoLista.ProdutoListaTipo mTipo;

    public LixeiraModelProdutoListaEtiqueta() {
        this("ple", ProdutoLista.ProdutoListaTipo.ETIQUETA, R.id.LixeiraItem_ProdutoListaEtiqueta_lyMain,
                R.id.LixeiraItem_ProdutoListaEtiqueta_tvStatusEnvio, R.id.LixeiraItem_ProdutoListaEtiqueta_tvID,
                R.id.LixeiraItem_ProdutoListaEtiqueta_tvDescricao, R.id.LixeiraItem_ProdutoListaEtiqueta_tvDtCadastro,
                R.id.LixeiraItem_ProdutoListaEtiqueta_tvEmpresa);
    }

    protected LixeiraModelProdutoListaEtiqueta(String alias, ProdutoLista.ProdutoListaTipo tipo, int mainLayoutID, int statusEnvioViewID,
                                               int idViewID, int descricaoViewID, int dataViewID, int empresaViewID) {
        // Example with alias ple: the join becomes " left join cadastro ple_emp on (ple_emp._id =
        // ple.fk_empresa) " and the company name is read as ple_emp.fantasia. Because the left
        // join keeps lists that have no company, that card field is null for them.
        super("produto_lista", alias, " left join cadastro " + alias + "_emp on (" + alias + "_emp._id = " + alias + ".fk_empresa) ",
                "produto_lista_item", "fk_produto_lista", mainLayoutID, statusEnvioViewID,
                new CampoDef[]{
                        new CampoDef(alias, "_id", "ID", idViewID, CampoTipo.ID),
                        new CampoDef(alias, "descricao", "DESCRICAO", descricaoViewID, CampoTipo.STRING),
                        new CampoDef(alias, "data_hora", "DATA_HORA", dataViewID, CampoTipo.DATE_TIME),
                        new CampoDef(alias + "_emp", "fantasia", "EMPRESA", empresaViewID, CampoTipo.STRING)},
                new FiltroDef[]{
                        new FiltroDef(FiltroTipo.EMPRESA, alias + ".fk_empresa"),
                        new FiltroDef(FiltroTipo.DATA_INI, alias + ".data_hora"),
                        new FiltroDef(FiltroTipo.DATA_FIM, alias + ".data_hora")});
        mTipo = tipo;
    }

    @Override
    public String getFiltrosDefault() {
        // Example: BALANCO with alias plb gives "(plb.tipo = 1)", since BALANCO is the second
        // constant of ProdutoListaTipo.
        return "(" + getTabelaAlias() + ".tipo = " + mTipo.ordinal() + ")";
    }

    @Override
    public void excluir(int registroId) throws Exception {
        ProdutoListaDB.getInstance().Delete(registroId, false);
    }
}
