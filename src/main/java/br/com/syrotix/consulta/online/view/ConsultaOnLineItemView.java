/*
 * Shows one row picked in the online query result, first its fields as text. When the query
 * defines a detail, the rows linked to it are loaded from the server into a RecyclerView. The
 * Parametros and the row arrive as intent extras. The detail rows survive recreation through
 * putObject and popObject, and the parameters and query type are handed back through the result
 * extras.
 */
package br.com.syrotix.consulta.online.view;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.view.NavigationDrawerView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detalhe de uma linha da consulta online: os campos da linha e, quando a consulta tem detalhe,
 * as linhas ligadas a ela (ex.: itens do pedido), consultadas no servidor. O voltar reabre a
 * consulta com os mesmos parâmetros.
 */
public class ConsultaOnLineItemView extends NavigationDrawerView {
    private static final String OBJECT_ITENS = "object_itens";

    private ConsultaOnLineView.Parametros mParametros;
    private ArrayList<HashMap<String, String>> mItens;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_online_item_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mParametros = (ConsultaOnLineView.Parametros) getIntent().getSerializableExtra(ConsultaOnLineView.PARAMETROS);
        // Both extras are set by abrirItem in ConsultaOnLineView.
        HashMap<String, String> linha = (HashMap<String, String>) getIntent().getSerializableExtra(ConsultaOnLineView.REGISTRO);

        // Levados de volta à consulta pelo voltar.
        getOnResultExtras().putSerializable(ConsultaOnLineView.PARAMETROS, mParametros);
        getOnResultExtras().putSerializable("consulta_cliente", getIntent().getSerializableExtra("consulta_cliente"));

        setTitle(mParametros.getTitulo());
        ((TextView) findViewById(R.id.ConsultaOnLineItemView_tvRegistro)).setText(ConsultaOnLineView.getTexto(this, linha, mParametros.getCampos()));

        RecyclerView recyclerView = findViewById(R.id.ConsultaOnLineItemView_rvItens);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // After recreation the saved detail rows are reused instead of querying the server again;
        // if they were still null, the query runs again when a detail is defined.
        if (hasSavedInstance())
            mItens = (ArrayList<HashMap<String, String>>) popObject(OBJECT_ITENS);

        if (mItens != null)
            setItens(mItens);
        else if (mParametros.hasItem())
            consultarItens(linha);
    }

    @Override
    protected void onSaveObjects() {
        // Saves null while the detail query hasn't finished, which makes a recreated screen query
        // again.
        putObject(OBJECT_ITENS, mItens);
    }

    private void consultarItens(HashMap<String, String> pLinha) {
        // The detail filter comes from the row's first column; see Parametros.criarConsultaItem.
        final ConsultaOnLineView.Consulta consulta = mParametros.criarConsultaItem(pLinha);
        consulta.setActivity(this);
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                setItens(consulta.getResultado());
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(ConsultaOnLineItemView.this, FuncoesUteis.formatDoisPontos(R.string.erro_consulta, mensagem), MensagemView.MensageTipo.ERRO);
            }
        });
        // Failures reach the user either through OnErro or as an exception thrown when starting
        // the query, and both show the same error dialog.
        try {
            consulta.consultar();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void setItens(ArrayList<HashMap<String, String>> pItens) {
        mItens = pItens;
        ((RecyclerView) findViewById(R.id.ConsultaOnLineItemView_rvItens)).setAdapter(
                new ConsultaOnLineView.LinhaAdapter(mItens, mParametros.getCamposItem(), null));
    }
}
