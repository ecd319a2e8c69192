/*
 * Filter dialog for the replenishment query, built on FiltrosDialog. It loads the company, its
 * fantasy name and the date range from the ReposicaoConsultaDB into Campos. It wires the company
 * lookup to setCampoCadastro. On apply it checks the period and then writes the company and dates
 * back into the same consulta object.
 */
package br.com.syrotix.dialog.replicacao;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ReposicaoConsultaDB;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.view.ConsultaView;

import java.util.Date;

/** Filtros das reposições: empresa e período (data da reposição). */
public class ReposicaoFiltrosDialog extends FiltrosDialog {
    /**
     * Keys into Campos; the company key with "_descricao" appended carries the company's fantasy
     * name.
     */
    private static final String CAMPO_EMPRESA = "ReposicaoFiltros_getlookupEmpresa";
    private static final String CAMPO_DATA_INI = "ReposicaoFiltros_getlookupDateInicial";
    private static final String CAMPO_DATA_FIM = "ReposicaoFiltros_getlookupDateFinal";

    private final ReposicaoConsultaDB mConsulta;

    public ReposicaoFiltrosDialog(Activity activity, FiltrosDialogListener listener, ReposicaoConsultaDB consulta, View anchor) {
        super(activity, listener, anchor);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reposicao_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        campos.put(CAMPO_EMPRESA, mConsulta.getEmpresaInteger());
        campos.put(CAMPO_EMPRESA + "_descricao", mConsulta.getEmpresaFantasia());
        campos.put(CAMPO_DATA_INI, mConsulta.getDataIni());
        campos.put(CAMPO_DATA_FIM, mConsulta.getDataFim());
    }

    @Override
    protected void onViewCriada(View view) {
        view.findViewById(R.id.ReposicaoFiltros_getlookupEmpresa).setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, getActivity(), this::setCampoCadastro));
    }

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        Date dataIni = (Date) campos.get(CAMPO_DATA_INI);
        Date dataFim = (Date) campos.get(CAMPO_DATA_FIM);
        // Runs before any setter, so the consulta is left untouched until the period check has
        // passed.
        validarPeriodo(dataIni, dataFim, R.string.listas_periodo_invalido);

        mConsulta.setEmpresaInteger((Integer) campos.get(CAMPO_EMPRESA));
        mConsulta.setDataIni(dataIni);
        mConsulta.setDataFim(dataFim);
    }
}
