/*
 * Edits one delivery address of a customer, shown as a single-tab pager around the address
 * fragment. The customer and address live in static fields set by Inicializar before the screen
 * starts, and the fragment reaches them through the listener getters. The "operacao" and
 * "acao_tipo" intent extras, read as enum ordinals, choose view, edit or new mode. They also
 * choose whether the address belongs to a customer being registered or is saved at once for an
 * order. salvar and cancelar act on the shared address by that pair, and back asks for
 * confirmation unless the screen only views.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.fragment.clientes.ClientesCadastroEnderecoEntregaCadastroFrag;
import br.com.syrotix.interfaces.ClientesCadastroEnderecoEntregaListener;

import com.google.android.material.tabs.TabLayout;

import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.CadastroEnderecoDB;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

public class ClientesCadastroEnderecoEntregaView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, ClientesCadastroEnderecoEntregaListener {
    /**
     * Intent extra in which the saved address id goes back to the caller in order-entry mode.
     */
    public static String                                        CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME  = "cadastro_endereco_view";
    private static final String                                 FRAGMENT_ENDERECO                       = "fragment_endereco";
    private static final String OBJECT_OPERACAO                 = "object_operacao";
    private static final String OBJECT_ACAO_TIPO                = "object_acao_tipo";
    /**
     * Static, so they are not part of onSaveObjects and outlive this activity instance within the
     * process; Inicializar must run before each start.
     */
    private static Cadastro sCadastro;
    private static CadastroEndereco sCadastroEndereco;
    private SubMenuDialog.SubMenuTipo                           operacao;
    private ClientesCadastroEnderecoEntregaCadastroFrag         cadastroEnderecoFrag;
    private SectionsPagerAdapter                                mSectionsPagerAdapter;
    private ViewPager                                           mViewPager;
    /**
     * Whether the save menu is shown; set by setEnabled from carregarOperacao.
     */
    private boolean                                             mEnabled;
    private AcaoTipo                                            acaoTipo;

    public static void Inicializar(Cadastro cadastro, CadastroEndereco cadastroEndereco){
        ClientesCadastroEnderecoEntregaView.sCadastro = cadastro;
        ClientesCadastroEnderecoEntregaView.sCadastroEndereco = cadastroEndereco;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasSavedInstance()) {
            operacao = (SubMenuDialog.SubMenuTipo) popObject(OBJECT_OPERACAO);
            acaoTipo = (AcaoTipo) popObject(OBJECT_ACAO_TIPO);
            // Restores the same fragment instance, so the pager and the saved state refer to one
            // object.
            cadastroEnderecoFrag = (ClientesCadastroEnderecoEntregaCadastroFrag) popFragment(FRAGMENT_ENDERECO);
        }

        if(operacao == null) {
            // Ordinal lookup: a missing extra gives VISUALIZAR, and a value outside the enum range
            // throws.
            operacao = SubMenuDialog.SubMenuTipo.values()[getIntent().getIntExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())];
        }

        if(acaoTipo == null) {
            acaoTipo = AcaoTipo.values()[getIntent().getIntExtra("acao_tipo", AcaoTipo.CADASTRO_CLIENTE.ordinal())];
        }

        if(cadastroEnderecoFrag == null) {
            cadastroEnderecoFrag = new ClientesCadastroEnderecoEntregaCadastroFrag();
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);
        TabLayout tabLayout = findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout);

        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        carregarOperacao();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_ACAO_TIPO, acaoTipo);
        putObject(OBJECT_OPERACAO, operacao);
        putFragment(FRAGMENT_ENDERECO, cadastroEnderecoFrag);
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false leaves the screen with no options menu, so view mode and unknown modes
        // offer no save.
        if (!mEnabled) {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            salvar();
        }
        return false;
    }

    private void salvar() {
        try {
            clearFocus();

            // Turns CEP checking off and description checking on before the validation below.
            sCadastroEndereco.setValidarCEP(false);
            sCadastroEndereco.setValidarDescricao(true);

            // In customer registration the address is only validated and, when new, attached to
            // the customer in memory; in order entry it is written to the database at once.
            if(acaoTipo == AcaoTipo.CADASTRO_CLIENTE) {
                sCadastroEndereco.Validar();

                if (operacao == SubMenuDialog.SubMenuTipo.NOVO) {
                    sCadastro.AddEnderecoEntrega(sCadastroEndereco);
                }

            }else{
                CadastroEnderecoDB  cadastroEnderecoDB  = new CadastroEnderecoDB();

                cadastroEnderecoDB.save(sCadastroEndereco);


                // Puts the address id on the starting intent, which goes back as the result so the
                // caller can select that address.
                getIntent().putExtra(CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME,
                                     sCadastroEndereco.getId().intValue());

                setResult(RESULT_OK, getIntent());
            }

            voltar();

        } catch (Exception ex) {
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private void carregarOperacao() {
        switch (operacao) {
            case VISUALIZAR:
                setEnabled(false);
                break;
            case EDITAR:
                setEnabled(true);
                break;

            case NOVO:
                try {
                    if (!hasSavedInstance()) {
                        // A new address is created only on a first start with no address passed to
                        // Inicializar; after recreation the static one is kept.
                        if (sCadastroEndereco == null) {
                            sCadastroEndereco = new CadastroEndereco();
                            sCadastroEndereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
                        }
                    }
                    setEnabled(true);
                } catch (Exception ex) {
                    MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.erro_inserir, ex.getMessage()), MensagemView.MensageTipo.ERRO);
                }
                break;

            default:
                setEnabled(false);
                MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensagemView.MensageTipo.ERRO);
                break;
        }
    }

    private void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // In order entry the fragment stays editable even in view mode, while mEnabled, and so the
        // save menu, still follows the mode.
        cadastroEnderecoFrag.setEnabled(acaoTipo == AcaoTipo.DIGITACAO_PEDIDO || enabled);
    }

    @Override
    public Cadastro getCadastro() {
        return sCadastro;
    }

    @Override
    public CadastroEndereco getCadastroEndereco(){
        return sCadastroEndereco;
    }

    @Override
    public void onBackPressed() {
        // View mode has nothing to discard, so back leaves at once.
        if (operacao == SubMenuDialog.SubMenuTipo.VISUALIZAR) {
            super.onBackPressed();

        } else {
            FuncoesUteis.Confirmacao(R.string.cancelar_cadastro,
                    R.string.cancelar_cadastro_confirmacao,
                    this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelar();
                            ClientesCadastroEnderecoEntregaView.super.onBackPressed();
                        }
                    }, null);
        }
    }

    private void cancelar() {
        try {
            if(acaoTipo == AcaoTipo.CADASTRO_CLIENTE){
                // For customer registration only edit mode is undone; in new mode this class
                // attaches the address to the customer only in salvar.
                if (operacao == SubMenuDialog.SubMenuTipo.EDITAR) {
                    // A stored address (id not 0) is reloaded from the database, dropping the
                    // edits; one with id 0 exists only in the customer's list and is removed from
                    // it.
                    if (sCadastroEndereco.getId() != 0) {
                        sCadastroEndereco.LoadDB(sCadastroEndereco.getId());

                    } else {
                        sCadastro.RemoveEnderecoEntrega(sCadastroEndereco);
                    }
                }

            }else{
                // Order entry reports RESULT_OK on cancel too, returning the starting intent.
                setResult(RESULT_OK, getIntent());
            }

        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.erro_cancelar, ex.getMessage()), MensagemView.MensageTipo.ERRO);
        }
    }

    public enum AcaoTipo{
        CADASTRO_CLIENTE,
        DIGITACAO_PEDIDO
    }

    /**
     * Pager with one page, the activity's own address fragment, titled with the delivery-address
     * label in upper case in the app locale.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = cadastroEnderecoFrag;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Only position 0 exists; getItem and getPageTitle give null for any other position.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            switch (position) {
                case 0:
                    title = getString(R.string.Endereco_Entrega).toUpperCase(FuncoesUteis.getLocale());
                    break;
            }
            return title;
        }
    }
}
