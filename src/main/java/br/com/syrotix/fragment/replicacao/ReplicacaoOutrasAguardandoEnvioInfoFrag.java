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

/** Aba "aguardando envio" do monitor de replicação: registros pendentes de cada tabela. */
public class ReplicacaoOutrasAguardandoEnvioInfoFrag extends Fragment {
    private ReplicadorServiceInterface mInterface;

    public ReplicacaoOutrasAguardandoEnvioInfoFrag() {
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
        long total = 0;
        List<Map<String, String>> linhas = new ArrayList<>();
        for (HashMap<String, String> pendente : mInterface.getRegistrosAguardandoEnvio()) {
            total += Long.parseLong(pendente.get("INCLUSOES")) + Long.parseLong(pendente.get("ALTERACOES")) + Long.parseLong(pendente.get("EXCLUSOES"));
            Map<String, String> linha = new HashMap<>();
            linha.put("titulo", pendente.get("TABELA"));
            linha.put("detalhe", getString(R.string.replicacao_pendentes_detalhe, pendente.get("INCLUSOES"), pendente.get("ALTERACOES"), pendente.get("EXCLUSOES")));
            linhas.add(linha);
        }
        ((TextView) getView().findViewById(R.id.ReplicacaoFrag_tvSituacao)).setText(total == 0
                ? getString(R.string.replicacao_sem_pendentes) : getString(R.string.replicacao_total_pendentes, total));
        ((ListView) getView().findViewById(R.id.ReplicacaoFrag_lvRegistros)).setAdapter(new SimpleAdapter(getActivity(), linhas,
                android.R.layout.simple_list_item_2, new String[]{"titulo", "detalhe"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
