/*
 * Stock lookup screen with three tabs: parameters, main, and more info. The tabs are backed by
 * fragments that this activity keeps and reuses across re-creation. An Estoque model, restored or
 * new, loads products from a barcode capture or from a product-grid dialog and reports back
 * through onLoadProduto. That callback switches the activity to edit status and feeds the product
 * to the main and more-info fragments. The refresh menu item clears everything and returns to
 * normal status. The fragments reach the model and product id back through the listener methods
 * here.
 */
package br.com.syrotix.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.fragment.estoque.EstoqueParametrosFrag;
import br.com.syrotix.fragment.estoque.EstoquePrincipalFrag;
import br.com.syrotix.interfaces.EstoqueListener;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.fragment.ProdutoMaisInfoFrag;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.Estoque;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.util.ArrayList;

public class EstoqueView extends NavigationDrawerView implements
                                                    Estoque.OnLoadProdutoListener,
                                                    EstoqueListener,
                                                    EstoquePrincipalFrag.OnCalcEstoque,
                                                    MenuItem.OnMenuItemClickListener,
                                                    ProdutoBarcodeCaptureActivity.OnCaptureListener,
                                                    ProdutoMaisInfoFrag.ProdutoMaisInfoListener
{
    private static final String FRAGMENT_PARAMETROS = "fragment_parametros";
    private static final String FRAGMENT_PRINCIPAL = "fragment_principal";
    private static final String FRAGMENT_MAIS_INFO = "fragment_mais_info";
    private static final String OBJECT_ESTOQUE = "object_estoque";

    /**
     * Fragment instances are held in fields so the pager and the callbacks always refer to the
     * same objects, including after restore.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private EstoqueParametrosFrag mParametrosFrag;
    private EstoquePrincipalFrag mPrincipalFrag;
    private ProdutoMaisInfoFrag mMaisInfoFrag;

    private Estoque mEstoque;

    @Override
    public int getLayoutId() {
        return R.layout.activity_estoque_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Model and fragments are popped from the saved state. Any that come back null are created
        // fresh just below.
        if(hasSavedInstance()) {
            mEstoque = (Estoque) popObject(OBJECT_ESTOQUE);

            mParametrosFrag = (EstoqueParametrosFrag) popFragment(FRAGMENT_PARAMETROS);
            mPrincipalFrag = (EstoquePrincipalFrag) popFragment(FRAGMENT_PRINCIPAL);
            mMaisInfoFrag = (ProdutoMaisInfoFrag) popFragment(FRAGMENT_MAIS_INFO);
        }

        if(mEstoque == null)
            mEstoque = new Estoque();

        if(mParametrosFrag == null)
            mParametrosFrag = new EstoqueParametrosFrag();

        if(mPrincipalFrag == null)
            mPrincipalFrag = new EstoquePrincipalFrag();

        if(mMaisInfoFrag == null)
            mMaisInfoFrag = new ProdutoMaisInfoFrag();

        // Listeners are set on every creation, whether restored or new, so the model and the main
        // fragment call back into this activity instance.
        mPrincipalFrag.setOnCalcEstoque(this);
        mEstoque.setOnLoadProdutoListener(this);
        mEstoque.setProdutoGradeDialogListener(new IProdutoGradeListener() {
            @Override
            public boolean showDialogProdutoGrade(String numPedido) {
                // The dialog searches for a single product with the default price table. The first
                // selected item's id becomes the stock product. If the selection is empty, get(0)
                // throws, and the exception is shown as an error.
                return ProdutoGradeDialog.show
                        (
                                EstoqueView.this,
                                ProdutoGradeDialog.ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO,
                                numPedido,
                                Parametros.getInstace().getTabelaPrecoPadraoInteger(), new IProdutoGradeResult() {
                            @Override
                            public void addVenda(ArrayList<ProdutoGradeItemParcelable> produtosGrades)
                            {
                                try
                                {
                                    mEstoque.setProdutoInteger(produtosGrades.get(0).getId());
                                }
                                catch (Exception ex)
                                {
                                    MensagemView.show(EstoqueView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                        );
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.EstoqueView_vpMain);
        // A limit of 5 exceeds the two neighbours any of the three pages can have, so all
        // fragments stay alive while the user swipes.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.EstoqueView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);

        // Only a fresh start jumps to the main tab (position 1). After restore, the pager keeps
        // its own position.
        if(!hasSavedInstance()) {
            mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_ESTOQUE, mEstoque);

        putFragment(FRAGMENT_PARAMETROS, mParametrosFrag);
        putFragment(FRAGMENT_PRINCIPAL, mPrincipalFrag);
        putFragment(FRAGMENT_MAIS_INFO, mMaisInfoFrag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts focus back on the barcode field so a scan can be typed or read straight
        // away.
        mPrincipalFrag.setFocusCodBarra();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On re-creation, an id other than 0 means a product was loaded. The more-info tab is
        // reloaded, since its data is not part of the saved objects.
        if(hasSavedInstance() && mEstoque.getProdutoLoockup().getId() != 0)
            mMaisInfoFrag.loadProduto(mEstoque.getProdutoLoockup().getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_estoque, menu);

        menu.findItem(R.id.menu_estoque_atualizar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public void onLoadProduto(ProdutoLoockup produto) {
        // Entering edit status and refreshing the drawer options happen before the fragments
        // receive the product.
        getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
        atualizarOpcoesNavigationMenu();
        mPrincipalFrag.loadProduto(produto);
        mMaisInfoFrag.loadProduto(produto.getId());
    }

    @Override
    public Estoque getEstoque() {
        return mEstoque;
    }

    @Override
    public void onAjuste() {
        mMaisInfoFrag.loadProduto(mEstoque.getProdutoInteger());
    }

    @Override
    public void onLimparProduto() {
        mMaisInfoFrag.limparProduto();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // Refresh clears stock, images and extra info, refocuses the barcode field, and drops
            // back to normal status. This reverses what onLoadProduto set.
            if (item.getItemId() == R.id.menu_estoque_atualizar) {
                mPrincipalFrag.limparEstoque();
                mPrincipalFrag.setFocusCodBarra();
                mPrincipalFrag.limparImagensSync();
                mMaisInfoFrag.limparProduto();

                getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.NORMAL);
                atualizarOpcoesNavigationMenu();
            }
        } catch (Exception ex) {
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }

        // Returning false lets the menu item's normal processing continue after this listener.
        return false;
    }

    @Override
    public void onCapture(String value) {
        try {
            // The captured text is passed to the model to resolve the product. Success arrives
            // later through onLoadProduto, and errors are shown as messages.
            mEstoque.setCarregarProdutoByType(value);
            mPrincipalFrag.setFocusCodBarra();
        } catch (Exception ex) {
            MensagemView.show(EstoqueView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public Integer onGetProdutoId() {
        // Null when no model exists. Otherwise this is the id of the product the model holds.
        return mEstoque == null ? null : mEstoque.getProdutoInteger();
    }

    @Override
    public void onLoadProdutoCompleto() {
        mMaisInfoFrag.carregaEstoqueTodasEmpresas();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The positions must agree with getPageTitle and getCount. Index 0 is parameters, 1 is
            // main and 2 is more info. Any other index yields null.
            switch (position) {
                case 0:
                    return mParametrosFrag;
                case 1:
                    return mPrincipalFrag;
                case 2:
                    return mMaisInfoFrag;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles are upper-cased with the app's locale instead of the device default.
                    return getString(R.string.Parametros).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Principal).toUpperCase(FuncoesUteis.getLocale());
                case 2:
                    return getString(R.string.MaisInfo).toUpperCase(FuncoesUteis.getLocale());
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 3;
        }
    }
}
