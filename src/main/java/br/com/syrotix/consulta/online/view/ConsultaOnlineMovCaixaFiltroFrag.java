/*
 * Shows the start and end dates of the cash-movement query and lets the user change them, with the
 * screen's controller as the only store of both values. onViewCreated attaches a click handler to
 * each date field, and onStart copies the controller's current dates into the fields. A tap opens
 * a date picker seeded with the stored date; the chosen date is written to the controller and then
 * shown in the tapped field.
 */
package br.com.syrotix.consulta.online.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.controle.ConsultaOnlineMovCaixaControle;
import br.com.syrotix.interfaces.ConsultaOnlineMovCaixaListener;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.customizacoes.GetlookupDate;

import java.util.Calendar;
import java.util.Date;

/**
 * Período da consulta online de movimentação de caixa, editado direto no controle da tela
 * (ConsultaOnlineMovCaixaListener.getControle()).
 */
public class ConsultaOnlineMovCaixaFiltroFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_consulta_online_mov_caixa_filtro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The boolean picks which controller date a field reads and writes: true for the start
        // date, false for the end date.
        ligarData((GetlookupDate) view.findViewById(R.id.ConsultaOnlineMovCaixaFiltro_getlookupDateInicial), true);
        ligarData((GetlookupDate) view.findViewById(R.id.ConsultaOnlineMovCaixaFiltro_getlookupDateFinal), false);
    }

    /** O controle da tela só existe depois do onCreate dela. */
    @Override
    public void onStart() {
        super.onStart();
        // The fields are refilled from the controller on every start, not only the first.
        exibir((GetlookupDate) getView().findViewById(R.id.ConsultaOnlineMovCaixaFiltro_getlookupDateInicial), getControle().getDataIni());
        exibir((GetlookupDate) getView().findViewById(R.id.ConsultaOnlineMovCaixaFiltro_getlookupDateFinal), getControle().getDataFim());
    }

    private ConsultaOnlineMovCaixaControle getControle() {
        // The host activity must implement ConsultaOnlineMovCaixaListener; any other host makes
        // this cast throw ClassCastException.
        return ((ConsultaOnlineMovCaixaListener) getActivity()).getControle();
    }

    private void ligarData(final GetlookupDate pView, final boolean pInicial) {
        pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(pInicial ? getControle().getDataIni() : getControle().getDataFim());
                // Calendar.MONTH is zero-based, so a stored date in March passes 2 as the month.
                new DataConsultaView().Show(getActivity(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                        new DataConsultaView.onResultDate() {
                            @Override
                            public void OnSetDate(Date data) {
                                if (pInicial)
                                    getControle().setDataIni(data);
                                else
                                    getControle().setDataFim(data);
                                // The controller is updated first and the field second, so the
                                // field does not show a date the controller lacks.
                                exibir(pView, data);
                            }
                        });
            }
        });
    }

    private static void exibir(GetlookupDate pView, Date pData) {
        // A null date clears the field instead of being formatted; other dates go through the
        // shared date formatter from Formatadores.
        pView.setEditTextText(pData == null ? "" : Formatadores.getInstance().formatadorData().format(pData));
    }
}
