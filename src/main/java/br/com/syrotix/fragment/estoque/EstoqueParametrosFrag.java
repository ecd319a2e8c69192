/*
 * Lets the user pick the company and price table for the stock query from two spinners filled by
 * SQL over cadastro and tabela_preco. setSpinner loads the ids and labels, selects the stored or
 * default id and saves each new choice to shared preferences. The static getters read those
 * preferences back, fall back to Parametros, and can be called without the fragment.
 */
package br.com.syrotix.fragment.estoque;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

import java.util.ArrayList;

/**
 * Aba de parâmetros da consulta de estoque: a empresa cujo estoque a aba principal mostra e a
 * tabela de preço do valor. A escolha fica guardada nas preferências; sem escolha valem a empresa
 * e a tabela padrão dos parâmetros.
 */
public class EstoqueParametrosFrag extends Fragment {

    /**
     * Preference keys; their presence, not their value, decides whether a choice was made.
     */
    private static final String PREF_EMPRESA = "estoque_parametros_empresa";
    private static final String PREF_TABELA_PRECO = "estoque_parametros_tabela_preco";

    //region Parâmetros guardados

    public static Integer getEmpresaInteger() {
        // contains is needed because getInt's default 0 cannot tell a saved 0 from no choice;
        // without the key the company from Parametros is returned.
        return FuncoesUteis.getSharedPreferences().contains(PREF_EMPRESA)
                ? Integer.valueOf(FuncoesUteis.getSharedPreferences().getInt(PREF_EMPRESA, 0))
                : Parametros.getInstace().getEmpresaInteger();
    }

    public static Integer getTabelaPrecoInteger() {
        return FuncoesUteis.getSharedPreferences().contains(PREF_TABELA_PRECO)
                ? Integer.valueOf(FuncoesUteis.getSharedPreferences().getInt(PREF_TABELA_PRECO, 0))
                : Parametros.getInstace().getTabelaPrecoPadraoInteger();
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_estoque_parametros, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Labels look like "5 - name"; coalesce keeps a null name from turning the whole SQLite
        // concatenation into null.
        setSpinner(view.findViewById(R.id.EstoqueParametrosFrag_spEmpresa),
                "select _id, _id || ' - ' || coalesce(fantasia, '') from cadastro where chk_empresa = 1 order by _id",
                getEmpresaInteger(), PREF_EMPRESA);
        setSpinner(view.findViewById(R.id.EstoqueParametrosFrag_spTabelaPreco),
                "select _id, _id || ' - ' || coalesce(descricao, '') from tabela_preco order by _id",
                getTabelaPrecoInteger(), PREF_TABELA_PRECO);
    }

    /** Preenche o spinner com as linhas (_id, descrição) e grava o _id escolhido na preferência. */
    private void setSpinner(Spinner pSpinner, String pSQL, Integer pSelecionado, final String pPreferencia) {
        // lIds and lDescricoes are filled in step, so spinner position i always holds the row
        // whose id is lIds.get(i).
        final ArrayList<Integer> lIds = new ArrayList<>();
        ArrayList<String> lDescricoes = new ArrayList<>();

        // try-with-resources closes the cursor even if reading fails.
        try (Cursor lCursor = BaseDados.getInstance().select(pSQL, null)) {
            while (lCursor.moveToNext()) {
                lIds.add(lCursor.getInt(0));
                lDescricoes.add(lCursor.getString(1));
            }
        }

        ArrayAdapter<String> lAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, lDescricoes);
        lAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pSpinner.setAdapter(lAdapter);

        // An id no longer in the table, or no id at all, leaves the spinner at its first item and
        // is not selected here.
        int lPosicao = pSelecionado == null ? -1 : lIds.indexOf(pSelecionado);
        if (lPosicao >= 0)
            pSpinner.setSelection(lPosicao, false);

        pSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id, not the position, is saved, so the choice survives rows being added
                // before it.
                FuncoesUteis.getSharedPreferences().edit().putInt(pPreferencia, lIds.get(position)).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
