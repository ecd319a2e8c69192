package br.com.syrotix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.controle.LixeiraConsulta;
import br.com.syrotix.lixeira.controle.LixeiraControle;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

import java.util.Date;

/** *
 * Esta tela serve para fazer o filtro da lixeira
 *  
 */
public class LixeiraConsultaFiltroFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult
{
    // Objeto do tipo Consulta que irá ser acessado pela tela - 
    private LixeiraConsulta Consulta = null;

    // Quando houver a consulta chama a tela por que chamo este fragment - view
    private OnConsultaLixeiraFiltroFrag OnConsulta = null;

    /**
     * This must run before onActivityCreated. DataBinding, onClick and OnResult all use Consulta
     * and would fail while it is null.
     */
    public void inicializar(LixeiraConsulta tConsulta, OnConsultaLixeiraFiltroFrag Listener)
    {
        Consulta = tConsulta;
        OnConsulta = Listener;

        // A failure while setting the defaults is only logged. Consulta and the listener stay
        // assigned either way.
        try
        {
            // Inicia o valor da empresa selecionada...
            Consulta.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());

            // Inicializa os dados
            Consulta.setStatusEnvio(LixeiraControle.StatusEnvioFiltro.TODOS);

        }
        catch (Exception e)
        {
            Log.e("[LixeiraConsultaFrag]", "[IniciaComponents]", e);
        }
    }

    /**
     * On Create View do Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Infla a view para o fragment
        return inflater.inflate(R.layout.lixeira_consulta_filtro, null);
    }

    /**
     * Criação da atividade do Fragment
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. The spinner needs its adapter before DataBinding binds its position,
        // and the first query runs only after the defaults are bound.
        IniciaComponents();
        DataBinding();
        Consultar();
    }

    /**
     * Inicialização dos eventos dos botões e combos
     */
    private void IniciaComponents()
    {
        try
        {
            // Click descricao Cliente
            getView().findViewById(R.id.LixeiraConsultaFiltro_tvCadastro).setOnClickListener(this);

            // Click Empresa
            getView().findViewById(R.id.LixeiraConsultaFiltro_tvEmpresa).setOnClickListener(this);

            // Click Data Inicio
            getView().findViewById(R.id.LixeiraConsultaFiltro_tvDataIni).setOnClickListener(this);

            // Click Data Fim
            getView().findViewById(R.id.LixeiraConsultaFiltro_tvDataFim).setOnClickListener(this);

            // Botão Consulta
            getView().findViewById(R.id.LixeiraConsultaFiltro_btnConsulta).setOnClickListener(this);

            // Carrega os Combo
            ArrayAdapter<LixeiraControle.StatusEnvioFiltro> adapter = new ArrayAdapter<LixeiraControle.StatusEnvioFiltro>(
                    getView().getContext(), android.R.layout.simple_spinner_item, LixeiraControle.StatusEnvioFiltro.values());
            // Spinner positions follow the order of StatusEnvioFiltro.values(). The TWO_WAY
            // binding in DataBinding exchanges that position with StatusEnvioInteger, so
            // reordering the enum changes what each position means.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) getView().findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo)).setAdapter(adapter);
        }
        catch (Exception e)
        {
            Log.e("[LixeiraCnsFiltroFrag]", "[IniciaComponents]", e);
        }
    }

    /**
     * Processo de binding e notificacao de mudancas entre clicks, dados do objeto e com o componente edit text.
     */
    public void DataBinding()
    {
        // Filtro - Empresa comandos de binding
        UiBinder.bind(new EditTextTextPropertyInteger(((EditText) getView().findViewById(R.id.LixeiraConsultaFiltro_edEmpresa)),
                                                      Property.OnBlinding.FOCUS), Consulta, "EmpresaInteger", BindingMode.TWO_WAY);

        // This binding is one-way only. The label shows EmpresaFantasia and never writes back; the
        // code itself is edited in the FOCUS-bound edit text above.
        UiBinder.bind(this, R.id.LixeiraConsultaFiltro_tvEmpresa, "Text", Consulta, "EmpresaFantasia", BindingMode.ONE_WAY);

        // *********************
        // Filtro - Cadastro Cliente comandos de binding
        UiBinder.bind(new EditTextTextPropertyInteger(((EditText) getView().findViewById(R.id.LixeiraConsultaFiltro_edCadastro)),
                                                      Property.OnBlinding.FOCUS), Consulta, "CadastroInteger", BindingMode.TWO_WAY);

        // Same pattern as the company: CadastroFantasia is only displayed, while CadastroInteger
        // is edited.
        UiBinder.bind(this, R.id.LixeiraConsultaFiltro_tvCadastro, "Text", Consulta, "CadastroFantasia", BindingMode.ONE_WAY);

        // *********************
        // Filtro - Data Inicial comandos de binding
        UiBinder.bind(this, R.id.LixeiraConsultaFiltro_tvDataIni, "Text", Consulta, "DataIni", BindingMode.ONE_WAY,
                      new ToStringConverter(Formatadores.getInstance().formatadorData()));

        // *********************
        // Filtro - Data Fim comandos de binding
        UiBinder.bind(this, R.id.LixeiraConsultaFiltro_tvDataFim, "Text", Consulta, "DataFim", BindingMode.ONE_WAY, new ToStringConverter(
                Formatadores.getInstance().formatadorData()));

        // *********************
        // Filtro - Status de Envio TODOS, OK ou Erro comandos de binding
        UiBinder.bind(new SpinnerPositionPropertyInteger(
                                                         ((Spinner) getView().findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo))),
                      Consulta, "StatusEnvioInteger", BindingMode.TWO_WAY);

    }

    /**
     * Evento chamado quando existe um ou mais cliques de interação com a tela no caso botões
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // ## Consultar ###
            case R.id.LixeiraConsultaFiltro_btnConsulta:
                Consultar();
                break;

                // ## Consultar ### - Cadastro - Cliente
            case R.id.LixeiraConsultaFiltro_tvCadastro:
                // Passing this makes the result come back through OnResult, which matches on this
                // view's id.
                ConsultaView.ConsultaCliente(v, getActivity(), this);
                break;
            // ## Consultar ### - Data Inicial
            case R.id.LixeiraConsultaFiltro_tvDataIni:

                Date DataIni = Consulta.getDataIni();

                // With no start date set yet, the picker opens on the current date.
                if (DataIni == null)
                    DataIni = new Date(System.currentTimeMillis());

                // Date.getYear() counts from 1900, so 1900 is added to give the full year.
                // getMonth() is zero-based and is passed as is.
                new DataConsultaView().Show(getActivity(), DataIni.getYear() + 1900, DataIni.getMonth(), DataIni.getDate(),
                                      new DataConsultaView.onResultDate()
                                      {
                                          @Override
                                          public void OnSetDate(Date Data)
                                          {
                                              Consulta.setDataIni(Data);
                                          }
                                      });

                break;
            // ## Consultar ### - Data Final
            case R.id.LixeiraConsultaFiltro_tvDataFim:

                Date DataFim = Consulta.getDataFim();

                // Same defaulting and year offset as the start date.
                if (DataFim == null)
                    DataFim = new Date(System.currentTimeMillis());
                new DataConsultaView().Show(getActivity(), DataFim.getYear() + 1900, DataFim.getMonth(), DataFim.getDate(),
                                      new DataConsultaView.onResultDate()
                                      {
                                          @Override
                                          public void OnSetDate(Date Data)
                                          {
                                              Consulta.setDataFim(Data);
                                          }
                                      });

                break;

            // ## Consultar ### - Empresa
            case R.id.LixeiraConsultaFiltro_tvEmpresa:
                ConsultaView.ConsultaEmpresa(v, getActivity(), this);
                break;
        }
    }

    /**
     * Fazer uma consulta na lixeira
     */
    public void Consultar()
    {

        // Este é o fragment que contem a tela de lixeira
        if (getActivity().getCurrentFocus() != null)
            getActivity().getCurrentFocus().clearFocus(); // Limpa o foco se ouver

        // Clearing focus above lets a FOCUS-bound edit text commit its typed value to Consulta
        // before the listener queries. Without a listener nothing is queried.
        if (OnConsulta != null)
            OnConsulta.onConsulta();
    }

    /**
     * Chamado quando houver uma consulta dinamica
     */
    @Override
    public void OnResult(Object Query, Integer ConsultaID)
    {
        try
        {
            // Unboxing a null ConsultaID or casting a non-Integer Query throws, and that error is
            // shown to the user by the catch below.
            switch (ConsultaID)
            {
            // Retorno da consulta do cliente
                case R.id.LixeiraConsultaFiltro_tvCadastro:
                    // Aqui é pego o valor do cliente
                    Consulta.setCadastroInteger((Integer) Query);

                    // Deixa o cursor na descrição para mostrar que providencia - cursor
                    getView().findViewById(R.id.LixeiraConsultaFiltro_edCadastro).requestFocus();
                    break;
                // Retorno da consulta de Empresas
                case R.id.LixeiraConsultaFiltro_tvEmpresa:
                    // Aqui é pego o valor da empresa
                    Consulta.setEmpresaInteger((Integer) Query);

                    // Deixa o cursor na descrição empresa para mostrar que providencia - cursor
                    getView().findViewById(R.id.LixeiraConsultaFiltro_edEmpresa).requestFocus(); // Empresa
                    break;
            }
        }
        catch (Exception e)
        {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

    }

    /**
     * Evento que a tela que chama este Fragment deve ter
     * 
     */
    public interface OnConsultaLixeiraFiltroFrag
    {
        /**
         * Evento chamado quando houver uma chamada de atualização pelo filtro
         */
        public void onConsulta();
    }

}
