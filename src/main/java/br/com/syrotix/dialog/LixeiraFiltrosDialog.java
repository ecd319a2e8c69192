package br.com.syrotix.dialog;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.controle.LixeiraConsulta;
import br.com.syrotix.lixeira.controle.LixeiraControle;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.view.ConsultaView;

import java.util.Date;

/**
 * Filtros da lixeira: empresa, cliente (só vendas), período e status de envio (posição do spinner
 * = ordinal de LixeiraControle.StatusEnvioFiltro).
 */
public class LixeiraFiltrosDialog extends FiltrosDialog {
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
        campos.put(CAMPO_EMPRESA + "_descricao", mConsulta.getEmpresaFantasia());
        campos.put(CAMPO_CLIENTE, mConsulta.getCadastroInteger());
        campos.put(CAMPO_CLIENTE + "_descricao", mConsulta.getCadastroFantasia());
        campos.put(CAMPO_DATA_INI, mConsulta.getDataIni());
        campos.put(CAMPO_DATA_FIM, mConsulta.getDataFim());
        campos.put(CAMPO_STATUS_ENVIO, mConsulta.getStatusEnvioInteger());
    }

    @Override
    protected void onViewCriada(View view) {
        view.findViewById(R.id.LixeiraFiltros_getlookupEmpresa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsultaView.ConsultaEmpresa(v, getActivity(), (valor, consultaId) -> setLookup(consultaId, valor));
            }
        });
        view.findViewById(R.id.LixeiraFiltros_getlookupCliente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsultaView.ConsultaCliente(v, getActivity(), (valor, consultaId) -> setLookup(consultaId, valor));
            }
        });
    }

    private void setLookup(int viewId, Object valor) {
        setCampoLookup(viewId, (Integer) valor, BaseDados.getInstance().getLoockup(String.valueOf(valor), "cadastro", "_id", "fantasia", null));
    }

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date dataIni = (Date) campos.get(CAMPO_DATA_INI);
        Date dataFim = (Date) campos.get(CAMPO_DATA_FIM);
        if (dataIni != null && dataFim != null && dataIni.after(dataFim))
            throw new ExceptionRes(R.string.listas_periodo_invalido);

        mConsulta.setEmpresaInteger((Integer) campos.get(CAMPO_EMPRESA));
        mConsulta.setCadastroInteger((Integer) campos.get(CAMPO_CLIENTE));
        mConsulta.setDataIni(dataIni);
        mConsulta.setDataFim(dataFim);
        Integer status = (Integer) campos.get(CAMPO_STATUS_ENVIO);
        mConsulta.setStatusEnvio(LixeiraControle.StatusEnvioFiltro.values()[status == null ? 0 : status]);
    }
}
