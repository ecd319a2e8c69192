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

/** Aba "recebidos" do monitor de replicação: a última carga de cada tabela vinda do servidor. */
public class ReplicacaoReceberFrag extends Fragment {
    private ReplicadorServiceInterface mInterface;

    public ReplicacaoReceberFrag() {
    }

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

    public void atualizarDados() {
        if (mInterface == null || getView() == null)
            return;
        List<Map<String, String>> linhas = new ArrayList<>();
        for (HashMap<String, String> tabela : mInterface.getTabelasRecebidas()) {
            Map<String, String> linha = new HashMap<>();
            linha.put("titulo", tabela.get("TABELA"));
            linha.put("detalhe", getString(R.string.replicacao_recebida_detalhe, tabela.get("REGISTROS"), tabela.get("DATA_HORA")));
            linhas.add(linha);
        }
        String situacao;
        if (mInterface.getUltimoErro() != null)
            situacao = getString(R.string.replicacao_ultimo_erro, mInterface.getUltimoErro());
        else
            situacao = getString(linhas.isEmpty() ? R.string.replicacao_sem_recebimento : R.string.replicacao_recebimento_ok);
        ((TextView) getView().findViewById(R.id.ReplicacaoFrag_tvSituacao)).setText(situacao);
        ((ListView) getView().findViewById(R.id.ReplicacaoFrag_lvRegistros)).setAdapter(new SimpleAdapter(getActivity(), linhas,
                android.R.layout.simple_list_item_2, new String[]{"titulo", "detalhe"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
