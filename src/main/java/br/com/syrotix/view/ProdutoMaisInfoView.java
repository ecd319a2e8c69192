/*
 * Shows extra product details in a fragment declared in the layout, for the product and image ids
 * passed as intent extras, and then loads the product's stock for all companies; the fragment can
 * read the product id back through onGetProdutoId.
 */
package br.com.syrotix.view;

import android.os.Bundle;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;

import genericFutura.fragment.ProdutoMaisInfoFrag;

public class ProdutoMaisInfoView extends NavigationDrawerView implements ProdutoMaisInfoFrag.ProdutoMaisInfoListener {

    public static final String PRODUTO_ID_EXTRA_NAME = "produto_id";
    public static final String PRODUTO_IMAGEM_ID = "produto_imagem_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadProduto();
    }

    private void loadProduto() {
        ProdutoMaisInfoFrag frag = (ProdutoMaisInfoFrag) getSupportFragmentManager().findFragmentById(R.id.ProdutoMaisInfoView_fragProduto);

        // Missing extras give 0.
        Integer vProdutoId = getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0);
        Integer vProdutoImagemId = getIntent().getIntExtra(PRODUTO_IMAGEM_ID, 0);

        frag.loadProduto(vProdutoId, vProdutoImagemId);

        // A product that did not load (id null or 0) closes the screen with an error, and the
        // stock query is skipped.
        if (frag.getProduto().getId() == null || frag.getProduto().getId() == 0) {
            MensagemView.showErrorAndFinish(this, R.string.erro_carregar_produto_verifique_dados_replicados);
            return;
        }

        frag.carregaEstoqueTodasEmpresas();
    }


    @Override
    public Integer onGetProdutoId() {
        return getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_produto_mais_info_view;
    }
}
