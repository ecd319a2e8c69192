/*
 * Base class for the replication monitor tabs. A subclass implements carregar, which fills rows
 * through addLinha and returns the status text. atualizarDados shows that text and the rows in a
 * two-line ListView through a SimpleAdapter. It does nothing until both setInterface has been
 * called and the view exists. The fill in onViewCreated therefore only works if the interface was
 * set first, and otherwise the host must call atualizarDados again.
 */
package br.com.syrotix.fragment.replicacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.replicador.br.controle.ReplicadorServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Aba do monitor de replicação: uma situação e uma lista de tabelas (título e detalhe). */
abstract class ReplicacaoListaFrag extends Fragment {
    protected ReplicadorServiceInterface mInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_replicacao_lista, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        atualizarDados();
    }

    public void setInterface(ReplicadorServiceInterface replicadorInterface) {
        mInterface = replicadorInterface;
    }

    /** Preenche as linhas (addLinha) e devolve o texto da situação. */
    protected abstract String carregar(List<Map<String, String>> linhas);

    protected static void addLinha(List<Map<String, String>> linhas, String titulo, String detalhe) {
        Map<String, String> linha = new HashMap<>();
        // The keys "titulo" and "detalhe" must match the from array given to the SimpleAdapter in
        // atualizarDados, or the rows show empty text.
        linha.put("titulo", titulo);
        linha.put("detalhe", detalhe);
        linhas.add(linha);
    }

    public void atualizarDados() {
        // Both are needed: carregar reads mInterface, and the views below come from getView().
        if (mInterface == null || getView() == null)
            return;
        List<Map<String, String>> linhas = new ArrayList<>();
        // Each refresh builds a new row list and a new adapter, so no rows from an earlier call
        // are kept.
        String situacao = carregar(linhas);
        ((TextView) getView().findViewById(R.id.ReplicacaoFrag_tvSituacao)).setText(situacao);
        ((ListView) getView().findViewById(R.id.ReplicacaoFrag_lvRegistros)).setAdapter(new SimpleAdapter(getActivity(), linhas,
                android.R.layout.simple_list_item_2, new String[]{"titulo", "detalhe"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
