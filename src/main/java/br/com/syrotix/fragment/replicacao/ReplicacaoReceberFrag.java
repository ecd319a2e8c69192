/*
 * Lists the last load received from the server for each table, with its record count and time. The
 * status line reports the last error or whether anything was received.
 */
package br.com.syrotix.fragment.replicacao;

import br.com.syrotix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Aba "recebidos" do monitor de replicação: a última carga de cada tabela vinda do servidor. */
public class ReplicacaoReceberFrag extends ReplicacaoListaFrag {

    public ReplicacaoReceberFrag() {
    }

    @Override
    protected String carregar(List<Map<String, String>> linhas) {
        for (HashMap<String, String> tabela : mInterface.getTabelasRecebidas())
            addLinha(linhas, tabela.get("TABELA"), getString(R.string.replicacao_recebida_detalhe, tabela.get("REGISTROS"), tabela.get("DATA_HORA")));
        // A stored last error takes priority over both other messages. The received rows are still
        // listed beneath it.
        if (mInterface.getUltimoErro() != null)
            return getString(R.string.replicacao_ultimo_erro, mInterface.getUltimoErro());
        // With no error, an empty row list gives the nothing-received text, and any rows give the
        // success text.
        return getString(linhas.isEmpty() ? R.string.replicacao_sem_recebimento : R.string.replicacao_recebimento_ok);
    }
}
