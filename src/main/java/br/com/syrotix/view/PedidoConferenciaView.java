/*
 * Edits a PedidoConferencia loaded by the "id" extra and shows it in two tabs, the main data and
 * the other information. The fragments read the record through onGetPedidoConferencia. The record
 * lives inside a Controle object that is saved with putObject, so edits made in memory survive
 * recreation and the record is not reloaded from the database. Saving validates the record, marks
 * it CONFERIDO, stores it, puts its id in the result extras and leaves.
 */
package br.com.syrotix.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;
import br.com.syrotix.fragment.movimentacao.PedidoConferenciaFrag;
import br.com.syrotix.fragment.movimentacao.PedidoConferenciaOutrasInfoFrag;
import br.com.syrotix.lib.tipo.TiposPedido;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoConferenciaDB;
import genericFutura.model.pedido.PedidoConferencia;

public class PedidoConferenciaView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, PedidoConferenciaFrag.Listener
{
    /**
     * The same extra name receives the id from the caller and sends the saved id back in the
     * result extras.
     */
    public static final String PEDIDO_CONFERENCIA_ID_EXTRA_NAME = "id";

    private static final String OBJECT_PRINCIPAL_FRAG = "object_principal_frag";
    private static final String OBJECT_OUTRAS_FRAG = "object_outras_frag";
    private static final String OBJECT_CONTROLE = "object_controle";

    private PedidoConferenciaFrag mPrincipalFrag;
    private PedidoConferenciaOutrasInfoFrag mOutrasInfoFrag;
    private Controle mControle;

    /**
     * Holder that lets the record be stored with putObject and taken back with popObject when the
     * activity is recreated.
     */
    private static class Controle
    {
        private PedidoConferencia mPedido;
    }

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case 0:
                    return mPrincipalFrag;
                case 1:
                    return mOutrasInfoFrag;
                default:
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch(position)
            {
                case 0:
                    return getString(R.string.PedidoConferenciaPrincipal).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.PedidoConferenciaOutrasInfo).toUpperCase(FuncoesUteis.getLocale());
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard shown while this screen is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if(hasSavedInstance())
        {
            mControle = (Controle)popObject(OBJECT_CONTROLE);
            mPrincipalFrag = (PedidoConferenciaFrag)popFragment(OBJECT_PRINCIPAL_FRAG);
            mOutrasInfoFrag = (PedidoConferenciaOutrasInfoFrag)popFragment(OBJECT_OUTRAS_FRAG);
        }

        // On first launch, or when nothing was restored, an empty record is created; loadPedido
        // then fills it in place through getPedido.
        if(mControle == null)
        {
            mControle = new Controle();
            mControle.mPedido = new PedidoConferencia();
        }

        if(mPrincipalFrag == null)
        {
            mPrincipalFrag = new PedidoConferenciaFrag();
        }
        if(mOutrasInfoFrag == null)
        {
            mOutrasInfoFrag = new PedidoConferenciaOutrasInfoFrag();
        }

        // A failed load is only reported; the screen still opens with whatever the record holds.
        try
        {
            loadPedido();
        }
        catch(Exception e)
        {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.ActivityPedidoConferenciaView_vpMain);
        // A limit of 5 is more than the two pages, so both fragments stay alive when the user
        // swipes.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.ActivityPedidoConferenciaView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void loadPedido() throws Exception
    {
        // Only a first launch reads the database. After recreation the restored record, with its
        // unsaved edits, is kept as it is. A missing extra gives id 0.
        if(!hasSavedInstance())
        {
            PedidoConferenciaDB.getPedido(getIntent().getIntExtra(PEDIDO_CONFERENCIA_ID_EXTRA_NAME, 0), getPedido());
        }

        // The title is the pedido_nro text followed by the order number, for example "<pedido_nro>
        // 123".
        setTitle(String.format("%s %s", getString(R.string.pedido_nro), getPedido().getNroPedido()));
        mPrincipalFrag.notifyDataSetChanged();
    }

    @Override
    protected void onSaveObjects()
    {
        putObject(OBJECT_CONTROLE, mControle);
        putFragment(OBJECT_PRINCIPAL_FRAG, mPrincipalFrag);
        putFragment(OBJECT_OUTRAS_FRAG, mOutrasInfoFrag);

        super.onSaveObjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);

        MenuItem itemSalvar = menu.findItem(R.id.menu_cadastro_salvar);
        itemSalvar.setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            case R.id.menu_cadastro_salvar:
                salvar();
                break;
        }
        // Returning false lets the click go on to the activity's normal menu handling.
        return false;
    }

    private void salvar()
    {
        try
        {
            // Any step that throws skips the rest: the status is set and the record stored only
            // after Validar passes, and the screen closes only after a successful save.
            clearFocus();
            getPedido().Validar();
            getPedido().setSituacao(TiposPedido.PedidoSituacao.CONFERIDO);
            PedidoConferenciaDB.salvar(getPedido());
            // Returns the saved record's id to the caller under the same extra name used to open
            // this screen.
            getOnResultExtras().putInt(PEDIDO_CONFERENCIA_ID_EXTRA_NAME, getPedido().getId());

            voltar();

        }
        catch(Exception e)
        {
            MensagemView.show(PedidoConferenciaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * The single access point to the record, shared by loading, saving and the fragments through
     * onGetPedidoConferencia.
     */
    private PedidoConferencia getPedido()
    {
        return mControle.mPedido;
    }

    @Override
    public PedidoConferencia onGetPedidoConferencia()
    {
        return getPedido();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_pedido_conferencia_view;
    }
}
