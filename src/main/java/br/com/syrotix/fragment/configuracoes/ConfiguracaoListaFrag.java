/*
 * Shows and edits the default list type and the list order held in the Parametros object that the
 * host activity supplies through the nested Listener. After fetching that object and registering
 * for its change callbacks, it calls LoadDB on the server instance with the device's mobile
 * configuration id. It then sets whether the fields can be edited and binds two spinners two-way
 * to Parametros properties.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

public class ConfiguracaoListaFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener
{
    // interfaces
    public interface Listener
    {
        Parametros onGetParametros();
    }

    // atributos privados
    private int mComponent;
    private Integer mCfgServidorIdOriginal;

    private Parametros mParametros;

    public ConfiguracaoListaFrag()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_configuracao_view_lista, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Without Listener this throws into the catch below, leaving mParametros null and
            // nothing bound.
            if (!(getActivity() instanceof ConfiguracaoListaFrag.Listener))
                throw new Exception("Interface ConfiguracaoListaFrag.Listener não implementada.");

            mParametros = ((ConfiguracaoListaFrag.Listener) getActivity()).onGetParametros();
            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();

            mParametros.setOnChangeConfiguracaoServidorListener(this);
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            // Inicializa o servidor
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // Components are set up before binding, and both steps need mParametros, which is
            // assigned above.
            iniciaComponentes();
            dataBinding();
        }
        catch (Exception ex)
        {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Método para inicialização dos componentes.
     */
    private void iniciaComponentes()
    {
        // The fields can be edited only while getUsaConfigServidor is false. With the server
        // configuration in use, they are disabled.
        HabilitaCampos(!mParametros.getUsaConfigServidor());

        // The intent extra "Component" may hold a view id to focus, and 0 means none.
        mComponent = getActivity().getIntent().getIntExtra("Component", 0);

        if (mComponent != 0)
            getView().findViewById(mComponent).requestFocus();
    }

    /**
     * Método para bindar os campos.
     */
    private void dataBinding()
    {
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        Spinner spTipoListaPadrao = getView().findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao);
        // Spinner position i maps to Tipos.TipoLista.values()[i], which is the index written to
        // TipoListaPadraoInteger. Reordering the enum changes what the stored numbers mean.
        ArrayAdapter<Tipos.TipoLista> adapterTipoListaPadrao = new ArrayAdapter<Tipos.TipoLista>(getActivity(), android.R.layout.simple_spinner_item, Tipos.TipoLista.values());
        adapterTipoListaPadrao.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spTipoListaPadrao.setAdapter(adapterTipoListaPadrao);

        UiBinder.bind(new SpinnerPositionPropertyInteger(spTipoListaPadrao), mParametros, "TipoListaPadraoInteger", BindingMode.TWO_WAY);

        Spinner spOrdemLista = getView().findViewById(R.id.ConfiguracaoFrag_spOrdemLista);
        // Same scheme for OrdemListaPadraoInteger, with positions taken from
        // Tipos.OrdemLista.values().
        ArrayAdapter<Tipos.OrdemLista> adapterOrdemLista = new ArrayAdapter<Tipos.OrdemLista>(getActivity(), android.R.layout.simple_spinner_item, Tipos.OrdemLista.values());
        adapterOrdemLista.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spOrdemLista.setAdapter(adapterOrdemLista);

        UiBinder.bind(new SpinnerPositionPropertyInteger(spOrdemLista), mParametros, "OrdemListaPadraoInteger", BindingMode.TWO_WAY);
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void OnResult(Object entidade, Integer idComponente)
    {
    }

    @Override
    public void onDestroy()
    {
        // Guards against onActivityCreated having failed before mParametros was assigned, when no
        // listener was added.
        if (mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);

        super.onDestroy();
    }

    /**
     * Does nothing when the view is gone, for example after the fragment's view has been
     * destroyed.
     */
    public void HabilitaCampos(boolean enabled)
    {
        if (getView() == null)
            return;

        getView().findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao).setEnabled(enabled);
        getView().findViewById(R.id.ConfiguracaoFrag_spOrdemLista).setEnabled(enabled);
    }

    @Override
    public void onChange(String campo, Object valor)
    {

    }
}
