/*
 * Lists, for each table, the records waiting to be sent, counted as inclusions, alterations and
 * exclusions. The status line is the sum of all three counts over every table.
 */
package br.com.syrotix.fragment.replicacao;

import br.com.syrotix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Aba "aguardando envio" do monitor de replicação: registros pendentes de cada tabela. */
public class ReplicacaoOutrasAguardandoEnvioInfoFrag extends ReplicacaoListaFrag {

    public ReplicacaoOutrasAguardandoEnvioInfoFrag() {
    }

    @Override
    protected String carregar(List<Map<String, String>> linhas) {
        long total = 0;
        for (HashMap<String, String> pendente : mInterface.getRegistrosAguardandoEnvio()) {
            // Long.parseLong throws NumberFormatException for a missing or non-numeric count. For
            // example, tables with 2/1/0 and 3/0/0 give a total of 6.
            total += Long.parseLong(pendente.get("INCLUSOES")) + Long.parseLong(pendente.get("ALTERACOES")) + Long.parseLong(pendente.get("EXCLUSOES"));
            addLinha(linhas, pendente.get("TABELA"), getString(R.string.replicacao_pendentes_detalhe, pendente.get("INCLUSOES"), pendente.get("ALTERACOES"), pendente.get("EXCLUSOES")));
        }
        // A total of zero gives the no-pending text even when rows with all-zero counts are
        // listed.
        return total == 0 ? getString(R.string.replicacao_sem_pendentes) : getString(R.string.replicacao_total_pendentes, total);
    }
}
