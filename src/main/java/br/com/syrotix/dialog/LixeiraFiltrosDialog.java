/*
 * Binds the lixeira filters dialog to a LixeiraConsulta through the FiltrosDialog hooks.
 * onCarregarCampos copies the query's current values into a Campos map keyed by field names,
 * onViewCriada wires the two lookups, and onAplicarCampos checks the period and writes the chosen
 * values back to the query. The dialog reads and changes the same LixeiraConsulta instance that
 * was passed in, so the caller sees the new filters on it.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.controle.LixeiraConsulta;
import br.com.syrotix.lixeira.controle.LixeiraControle;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.view.ConsultaView;

import java.util.Date;

/**
 * Filtros da lixeira: empresa, cliente (só vendas), período e status de envio (posição do spinner
 * = ordinal de LixeiraControle.StatusEnvioFiltro).
 */
public class LixeiraFiltrosDialog extends FiltrosDialog {
    /**
     * Each key is the text of a layout view id and matches the R.id names used in onViewCriada.
     */
    private static final String CAMPO_EMPRESA = "LixeiraFiltros_getlookupEmpresa";
    private static final String CAMPO_CLIENTE = "LixeiraFiltros_getlookupCliente";
    private static final String CAMPO_DATA_INI = "LixeiraFiltros_getlookupDateInicial";
    private static final String CAMPO_DATA_FIM = "LixeiraFiltros_getlookupDateFinal";
    private static final String CAMPO_STATUS_ENVIO = "LixeiraFiltros_spStatusEnvio";

    private final LixeiraConsulta mConsulta;

    public LixeiraFiltrosDialog(Activity activity, FiltrosDialogListener listener, LixeiraConsulta consulta, View anchor) {
        super(activity, listener, anchor);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lixeira_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        campos.put(CAMPO_EMPRESA, mConsulta.getEmpresaInteger());
        // The key with the _descricao suffix holds the name shown next to the numeric code of the
        // same lookup.
        campos.put(CAMPO_EMPRESA + "_descricao", mConsulta.getEmpresaFantasia());
        campos.put(CAMPO_CLIENTE, mConsulta.getCadastroInteger());
        campos.put(CAMPO_CLIENTE + "_descricao", mConsulta.getCadastroFantasia());
        campos.put(CAMPO_DATA_INI, mConsulta.getDataIni());
        campos.put(CAMPO_DATA_FIM, mConsulta.getDataFim());
        campos.put(CAMPO_STATUS_ENVIO, mConsulta.getStatusEnvioInteger());
    }

    @Override
    protected void onViewCriada(View view) {
        // Both lookups return the chosen entry through setCampoCadastro.
        view.findViewById(R.id.LixeiraFiltros_getlookupEmpresa).setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, getActivity(), this::setCampoCadastro));
        view.findViewById(R.id.LixeiraFiltros_getlookupCliente).setOnClickListener(v -> ConsultaView.ConsultaCliente(v, getActivity(), this::setCampoCadastro));
    }

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date dataIni = (Date) campos.get(CAMPO_DATA_INI);
        Date dataFim = (Date) campos.get(CAMPO_DATA_FIM);
        // The period is checked before any setter runs, so if validarPeriodo throws, mConsulta
        // keeps all its previous values.
        validarPeriodo(dataIni, dataFim, R.string.listas_periodo_invalido);

        mConsulta.setEmpresaInteger((Integer) campos.get(CAMPO_EMPRESA));
        mConsulta.setCadastroInteger((Integer) campos.get(CAMPO_CLIENTE));
        mConsulta.setDataIni(dataIni);
        mConsulta.setDataFim(dataFim);
        Integer status = (Integer) campos.get(CAMPO_STATUS_ENVIO);
        // A spinner position of 2 selects values()[2]; a null position falls back to the first
        // constant.
        mConsulta.setStatusEnvio(LixeiraControle.StatusEnvioFiltro.values()[status == null ? 0 : status]);
    }
}
