/*
 * An Android screen that creates, edits or only shows one product list of type ETIQUETA, BALANCO
 * or LISTACOMPRAMOBILE, split into a general tab and an items tab inside a ViewPager. onCreate
 * restores the list, current item, operation, fragments and enabled flag from saved state, or
 * builds them fresh and reads the operation from the starting intent. On a first start only, it
 * then loads or initializes the list and applies the type defaults. Items arrive from the grade
 * dialog, from barcode captures (which merge quantities per product and convert box codes) and
 * from typed entries. Saving validates the list, persists it in the background and hands the id
 * back through the result extras.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.fragment.produtolista.ProdutoListaCadastroGeralFrag;
import br.com.syrotix.fragment.produtolista.ProdutoListaCadastroItensFrag;
import br.com.syrotix.interfaces.ListaEtiquetaCadastroListener;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;

import com.google.android.material.tabs.TabLayout;

import futura.android.application.br.ExceptionRes;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.ProdutoCodigoCaixa;
import genericFutura.utils.CustomAsyncTask;

import java.util.ArrayList;

/**
 * The activity is the listener for its fragments and for item callbacks. The fragments read the
 * shared state through getProdutoLista, getProdutoListaItem and getOperacao, so replacing mLista
 * or mListaItem changes what they see.
 */
public class ListaEtiquetaCadastroView extends NavigationDrawerView implements ListaEtiquetaCadastroListener, MenuItem.OnMenuItemClickListener, VendaBarcodeCaptureActivity.OnArrayCaptureListener, ProdutoListaItem.onNewProduto, IProdutoGradeListener  {

    /**
     * onSaveObjects stores state under these keys and onCreate pops it back. A key that differs
     * between the two methods leaves the field null, and onCreate then rebuilds it as a fresh
     * object.
     */
    private static final String OBJECT_LISTA = "object_lista";
    private static final String OBJECT_LISTA_ITEM = "object_lista_item";
    private static final String OBJECT_OPERACAO = "object_operacao";

    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITENS = "fragment_itens";
    private static final String ENABLED_CONTROL = "enabled_control";


    /**
     * The list being edited; every added item goes into it, and gravarProdutoLista persists it as
     * a whole.
     */
    private ProdutoLista mLista;
    /**
     * The item currently being typed. onNovoItemDigitacao replaces it each time a new entry
     * starts.
     */
    private ProdutoListaItem mListaItem;
    /**
     * The operation taken from the intent extra "operacao" as an ordinal of SubMenuTipo; it
     * decides loading, enabling and the back behaviour.
     */
    private SubMenuDialog.SubMenuTipo mOperacao;
    /**
     * The callback handed to ProdutoGradeDialog. onCreate creates it before any listener that can
     * open the dialog exists.
     */
    private IProdutoGradeResult mIProdutoGradeResult;


    //frags
    private ProdutoListaCadastroGeralFrag mGeralFrag;
    /**
     * The fragments are kept in fields so the pager adapter always returns these same instances,
     * and so they can be stored with putFragment.
     */
    private ProdutoListaCadastroItensFrag mItensFrag;

    //ctrls
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    //control
    private Controle mControle;
    /**
     * Mirrors mControle.mEnabled for the options menu. Only mControle is saved, so after a restore
     * this field changes only when setEnabled or getEnabled runs.
     */
    private boolean mEnabled;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any popped value may be null; the null checks below then create a fresh object in its
        // place.
        if (hasSavedInstance()) {
            mLista = (ProdutoLista) popObject(OBJECT_LISTA);
            mListaItem = (ProdutoListaItem) popObject(OBJECT_LISTA_ITEM);
            mOperacao = (SubMenuDialog.SubMenuTipo) popObject(OBJECT_OPERACAO);
            mGeralFrag = (ProdutoListaCadastroGeralFrag) popFragment(FRAGMENT_GERAL);
            mItensFrag = (ProdutoListaCadastroItensFrag) popFragment(FRAGMENT_ITENS);
            mControle = (Controle) popObject(ENABLED_CONTROL);
        }

        // Each selected grade entry gets its own fresh item from onNovoItemDigitacao, carrying
        // that entry's product id and quantity. For example, three entries add three items. A
        // failure on one entry shows a message, and the loop goes on with the next entry.
        mIProdutoGradeResult = new IProdutoGradeResult() {
            @Override
            public void addVenda(ArrayList<ProdutoGradeItemParcelable> produtoGradeItensParcelableArrayList) {
                for (ProdutoGradeItemParcelable parcelable : produtoGradeItensParcelableArrayList){
                    mListaItem = onNovoItemDigitacao();

                    try {
                        mListaItem.setProdutoInteger(parcelable.getId());
                        mListaItem.setQuantidade(parcelable.getQuantidade());
                        mLista.AddItem(mListaItem);
                        // The items tab is refreshed after each addition, so it stays in step even
                        // if a later entry fails.
                        mItensFrag.atualizarDataBindingProduto();
                        mItensFrag.setVisibleCardViewItens();
                    }catch (Exception e){
                        MensagemView.show(ListaEtiquetaCadastroView.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }
            }

            // Closing the grade dialog without a choice leaves the list unchanged.
            @Override
            public void onCancel() {

            }

        };

        if (mControle == null) mControle = new Controle();

        // inicializar variaveis
        if (mLista == null)
            mLista = new ProdutoLista();


        // inicializar variaveis
        if (mListaItem == null){
            // The listeners let the item reach this activity, the list and the grade dialog.
            // ongetProdutoLista reads the mLista field on each call, so it always returns the
            // current list.
            mListaItem = new ProdutoListaItem();

            mListaItem.setActivity(new ProdutoListaItem.IActivityListener() {
                @Override
                public Activity ongetActivity() {
                    return ListaEtiquetaCadastroView.this;
                }
            });
            mListaItem.setProdutoLista(new ProdutoListaItem.IProdutoListaListener() {
                @Override
                public ProdutoLista ongetProdutoLista() {
                    return mLista;
                }
            });
            mListaItem.setProdutoGradeDialogListener(new IProdutoGradeListener() {
                @Override
                public boolean showDialogProdutoGrade(String pesquisa) {
                    // Opens the grade search for the typed text with the list's price table, and
                    // routes the chosen entries to mIProdutoGradeResult.
                    return ProdutoGradeDialog.show(ListaEtiquetaCadastroView.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS,
                            pesquisa,
                            mLista.getTabelaPrecoInteger(), mIProdutoGradeResult);
                }
            });
        }

        // A missing extra defaults to VISUALIZAR's ordinal. For example, an intent carrying
        // NOVO.ordinal() gives NOVO.
        if (mOperacao == null)
            mOperacao = SubMenuDialog.SubMenuTipo.values()[getStartingIntent().getIntExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())];

        if(mGeralFrag == null)
            mGeralFrag = new ProdutoListaCadastroGeralFrag();

        if (mItensFrag == null)
            mItensFrag = new ProdutoListaCadastroItensFrag();

        // Must run after both fragments exist, because the adapter built here returns them by
        // position.
        iniciacomponents();

        // On a restore, the saved list already holds its data, so loading it again or reapplying
        // the defaults would overwrite edits.
        if (!hasSavedInstance()) {
            VerificaParametrosInicializacao();
            setProdutoListaTipo();
        }

        // Applies the restored flag to the general fragment even when
        // VerificaParametrosInicializacao was skipped.
        mGeralFrag.setEnabled(mControle.mEnabled);

    }

    @Override
    protected void onSaveObjects() {
        // Mirrors the keys popped in onCreate; the list, the current item, the operation, both
        // fragments and the enabled holder are all kept.
        putObject(OBJECT_LISTA, mLista);
        putObject(OBJECT_LISTA_ITEM, mListaItem);
        putObject(OBJECT_OPERACAO, mOperacao);

        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITENS, mItensFrag);

        putObject(ENABLED_CONTROL, mControle);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    private void iniciacomponents() {

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);

        TabLayout tabLayout = findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout);
        // TabLayout follows the pager's adapter, so the two tabs and their titles appear once
        // setAdapter runs below.
        tabLayout.setupWithViewPager(mViewPager);

        TabLayout tb = findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout);
        tb.setTabMode(TabLayout.MODE_FIXED);

        mViewPager.setAdapter(mSectionsPagerAdapter);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When disabled, no menu is shown, so there is no save action in view mode.
        if (!mEnabled) return false;

        getMenuInflater().inflate(R.menu.menu_cadastro, menu);

        MenuItem menuItemSalvar = menu.findItem(R.id.menu_cadastro_salvar);
        menuItemSalvar.setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Returns false whatever happens, so normal menu handling still continues after the save
        // starts.
        if (item.getItemId() == R.id.menu_cadastro_salvar) gravarProdutoLista();

        return false;
    }


    public void VerificaParametrosInicializacao() {

        // A missing id gives 0, which is then passed to the load in VISUALIZAR and EDITAR.
        Integer id = getStartingIntent().getIntExtra("id", 0);

        // VISUALIZAR loads and disables; NOVO starts a new list in EDICAO status with the type
        // from getTipo; EDITAR loads and sets EDICAO. Any other operation disables the screen and
        // shows an error.
        switch (mOperacao) {
            case VISUALIZAR:
                //carregar se for primeira inicialização
                if (!hasSavedInstance()) {
                    CarregaProdutoLista(id);
                }

                setEnabled(false);

                break;
            case NOVO:
                try {
                    if (!hasSavedInstance()) {
                        // On failure, setEnabled(true) below is skipped and only the error message
                        // appears.
                        mLista.Novo();

                        getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);

                        mLista.setTipo(getTipo());

                    }

                    setEnabled(true);

                } catch (Exception e) {
                    MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.erro_inserir, e.getMessage()), MensagemView.MensageTipo.ERRO);
                }

                break;
            case EDITAR:
                //carregar se for primeira inicialização
                if (!hasSavedInstance()) {
                    CarregaProdutoLista(id);

                    getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                }

                setEnabled(true);

                break;
            default:
                setEnabled(false);
                MensagemView.show(this,R.string.Operacao_Nao_Prevista,MensagemView.MensageTipo.ERRO);
        }
    }

    private void setEnabled(boolean enabled) {
        // Sets both flags together so the menu check and the saved state agree, then pushes the
        // flag to both tabs.
        this.mEnabled = mControle.mEnabled = enabled;

        mGeralFrag.setEnabled(enabled);
        mItensFrag.setEnabled(enabled);

    }

    /**
     * The fragments read the saved holder's flag here, not the mEnabled field.
     */
    public boolean getEnabledFrag() {
        return mControle.mEnabled;
    }

    public void setEnabledFrag(boolean enabled) {
        // Changes only the saved flag; the fragments' own enabled state stays as it was.
        this.mControle.mEnabled = enabled;
    }

    @Override
    public boolean getEnabled() {
        // Recomputed from the operation on each call: true for NOVO and EDITAR, false otherwise.
        // It also overwrites mEnabled as a side effect.
        mEnabled = mOperacao == SubMenuDialog.SubMenuTipo.NOVO || mOperacao == SubMenuDialog.SubMenuTipo.EDITAR;
        return mEnabled;
    }

    private void CarregaProdutoLista(Integer id) {

        try {
            // Fills mLista in place. A failure is logged and shown, and the screen stays open with
            // whatever mLista already held.
            ProdutoListaDB.getInstance().getProdutoLista(id, mLista);
        } catch (Exception e) {
            Log.e("ProdutoListaView", "CarregaProdutoLista", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_carregar_produtos, e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void setProdutoListaTipo() {

        // Reads the operation again straight from the extras; it is used only to decide whether
        // defaults apply.
        SubMenuDialog.SubMenuTipo subMenuTipo = SubMenuDialog.SubMenuTipo.values()[getStartingIntent().getExtras().getInt("operacao")];

        ProdutoLista.ProdutoListaTipo produtoListaTipo = getTipo();

        setTitle(produtoListaTipo.toString());


        // Defaults are applied only for NOVO; edited or viewed lists keep the type and description
        // they were loaded with.
        switch (produtoListaTipo) {
            case ETIQUETA:

                if (subMenuTipo == SubMenuDialog.SubMenuTipo.NOVO) {
                    setDefaultEtiqueta();
                }

                break;

            case BALANCO:

                if (subMenuTipo == SubMenuDialog.SubMenuTipo.NOVO) {
                    setDefaultBalanco();
                }

                break;


            case LISTACOMPRAMOBILE:

                if (subMenuTipo == SubMenuDialog.SubMenuTipo.NOVO) {
                    setDefaultCompraInteligente();
                }

                break;
        }

    }

    @Override
    public ProdutoLista.ProdutoListaTipo getTipo() {
        return null;
    }

    private void setDefaultEtiqueta() {
        mLista.setTipo(ProdutoLista.ProdutoListaTipo.ETIQUETA);
    }

    @Override
    public void onBackPressed() {

        // With the drawer open, back goes to the base handling and the screen stays open.
        if(isDrawerOpen()){
            super.onBackPressed();
            return;
        }

        // View mode has nothing to lose, so it leaves with RESULT_CANCELED without asking.
        if (mOperacao == SubMenuDialog.SubMenuTipo.VISUALIZAR) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            return;
        }

        // Only the confirm button leaves the screen; the other choice has no listener, so the
        // edits stay in place.
        FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_inclusao_registro_confirmacao, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                ListaEtiquetaCadastroView.this.voltar();
            }
        }, null);
    }

    private void setDefaultBalanco() {
        mLista.setTipo(ProdutoLista.ProdutoListaTipo.BALANCO);
        // The description is a fixed prefix followed by the localized stock-count name; the user
        // can still change it on the general tab.
        mLista.setDescricao("FUTURA MOBILE - " + getString(R.string.Balanco));
    }

    private void setDefaultCompraInteligente() {
        mLista.setTipo(ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE);
        mLista.setDescricao("FUTURA MOBILE - " + getString(R.string.CompraInteligente));
    }

    @Override
    public ProdutoListaItem getProdutoListaItem() {
        return mListaItem;
    }


    @Override
    public ProdutoLista getProdutoLista() {
        return mLista;
    }

    @Override
    public SubMenuDialog.SubMenuTipo getOperacao() {
        return mOperacao;
    }

    @Override
    public ProdutoListaItem onNovoItemDigitacao() {
        // Each call discards the previous current item. The new item gets only this activity as
        // its onNewProduto listener, not the activity, list and grade listeners that onCreate
        // sets.
        mListaItem = new ProdutoListaItem();

        try {
            mListaItem.Novo();
        } catch (Exception e) {
            // A failed Novo is reported, but the item is still returned and used.
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_inserir, e), MensagemView.MensageTipo.ERRO);
        }

        mListaItem.setOnNewProduto(this);

        return mListaItem;
    }

    public void gravarProdutoLista() {

        try {

            //REMOVE O FOCO ANTES DE GRAVAR
            if (getCurrentFocus() != null)
                getCurrentFocus().clearFocus();

            // Validar throws when the list is invalid. The outer catch shows the message, and
            // nothing is saved or closed.
            mLista.Validar();

            CustomAsyncTask.execute(this, R.string.gravando_registro, new CustomAsyncTask.CustomAsyncTaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() throws Exception {
                    // Runs off the UI thread; an exception here goes to onErro, and the screen
                    // stays open.
                    ProdutoListaDB.getInstance().Save(mLista);

                }

                @Override
                public void onPostExecute() throws Exception {
                }

                @Override
                public void onSucesso() {
                    // The result carries the saved id, empresa_id only when a company is set, and
                    // manutencao_cadastro only when the starting intent had it; then the screen
                    // closes.
                    clearOnResultExtras();
                    getOnResultExtras().putInt("id", mLista.getId());
                    if (mLista.getEmpresaInteger() != null) getOnResultExtras().putInt("empresa_id", mLista.getEmpresaInteger());
                    if(ListaEtiquetaCadastroView.this.getStartingIntent().hasExtra("manutencao_cadastro"))
                        getOnResultExtras().putBoolean("manutencao_cadastro",true);

                    voltar();
                }

                @Override
                public void onErro(Exception e) {
                    MensagemView.show(ListaEtiquetaCadastroView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            });
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onCapture(ArrayList<BarcodeReaderProdutoParcelable> barcodeReaderProdutoParcelables) {
        try {

            for (int i = 0; i < barcodeReaderProdutoParcelables.size(); i++) {
                BarcodeReaderProdutoParcelable readerProdutoParcelable = barcodeReaderProdutoParcelables.get(i);

                ProdutoListaItem item = new ProdutoListaItem();

                //Ignorar pedidos...
                if (!readerProdutoParcelable.isPedido()) {
                    item.Novo();
                    item.setProdutoInteger(readerProdutoParcelable.getIdProduto());
                    item.getProduto().setCodigoBarra(readerProdutoParcelable.getCodBarra());
                    item.setQuantidade(readerProdutoParcelable.getQuantidade());

                    // Box codes are converted before matching, so a box scan and a unit scan of
                    // the same product merge into one line.
                    atualizaCodigoCaixa(item);

                    ProdutoListaItem itemExiste = null;
                    //Verifica se existe Produto
                    if ((itemExiste = existeItem(item)) != null) {
                        itemExiste.setQuantidade(itemExiste.getQuantidade() + item.getQuantidade());
                        mLista.setListItens();
                    } else
                        mLista.AddItem(item);
                }

            }

            mItensFrag.setVisibleCardViewItens();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_inserir_item, e), MensagemView.MensageTipo.ERRO);

        }
    }

    /**
     * Linear search by product id that returns the first match, or null when the product is not
     * yet in the list.
     */
    private ProdutoListaItem existeItem(ProdutoListaItem item) {
        ArrayList<ProdutoListaItem> itens = mLista.getProdutoListaItens();
        ProdutoListaItem itemResult = null;
        for (int i = 0; i < itens.size(); i++) {
            itemResult = itens.get(i);
            if (itemResult.getProdutoInteger().equals(item.getProdutoInteger()))
                return itemResult;
        }

        return null;
    }

    private void atualizaCodigoCaixa(ProdutoListaItem item) throws Exception {
        // Applies only when the parameter is on and the scanned barcode is registered as a box
        // code of the product.
        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()
                && item.getProduto().isCodigoCaixas(item.getProduto().getCodigoBarra())) {
            ProdutoCodigoCaixa produtoCodigoCaixa = item.getProduto().getCodigoCaixa(item.getProduto().getCodigoBarra());
            // The box barcode is replaced by the unit barcode it points to.
            item.getProduto().setCodigoBarra(produtoCodigoCaixa.getCodigoBarraProduto().getCodigoBarra());
            switch (produtoCodigoCaixa.getOperacao()) {
                case MULTIPLICACAO:
                    // With a conversion factor of 12, MULTIPLICACAO turns quantity 2 into 24 and
                    // DIVISAO turns 24 into 2; any other operation leaves the quantity as scanned.
                    item.setQuantidade(item.getQuantidade() * produtoCodigoCaixa.getFatorConversao());
                    break;
                case DIVISAO:
                    item.setQuantidade(item.getQuantidade() / produtoCodigoCaixa.getFatorConversao());
                    break;
            }
        }
    }

    @Override
    public void ReferenciaNaoEncontrada(String referencia, ProdutoListaItem item) throws Exception {
        // An unknown reference or barcode is turned into an exception with a message resource,
        // which the item's caller receives.
        throw new ExceptionRes(R.string.referencia_nao_encontrada);
    }

    @Override
    public void CodBarrasNaoEncontrado(String codBarras, ProdutoListaItem item) throws Exception {
        throw new ExceptionRes(R.string.codigo_barra_nao_encontrado);

    }

    @Override
    public void NovoProduto(ProdutoListaItem item) throws Exception {

    }

    /** Grade for codes typed into later items, which get only this screen (setOnNewProduto). */
    @Override
    public boolean showDialogProdutoGrade(String pesquisa) {
        return ProdutoGradeDialog.show(this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS, pesquisa, mLista.getTabelaPrecoInteger(), mIProdutoGradeResult);
    }

    /**
     * Holds the enabled flag as an object so putObject can save it with the other state.
     */
    public class Controle {
        public boolean mEnabled;
    }


    /**
     * Exactly two pages: position 0 is the general fragment, position 1 the items fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return mGeralFrag;
                case 1:
                    return mItensFrag;
                default:
                    // getCount returns 2, so the pager never asks for this position.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Tab titles are uppercased with the app's locale rather than the device
                    // default.
                    return getString(R.string.Geral).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }



    }
}
