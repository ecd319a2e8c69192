/*
 * Calls the server's GetImpressoras and copies the NOME and DESCRICAO of each row into a list of
 * maps.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Busca as impressoras do servidor; getImpressoras() traz uma linha por impressora (NOME, DESCRICAO).
 */
public class ControleReplicacaoGetImpressoras extends ControleReplicacao {
    /**
     * Empty until the first successful call.
     */
    private ArrayList<HashMap<String, String>> mImpressoras = new ArrayList<>();

    public ArrayList<HashMap<String, String>> getImpressoras() {
        return mImpressoras;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        // The first element of the reply is the array of printer rows.
        TJSONArray linhas = (TJSONArray) servidor.executar("GetImpressoras").get(0);
        ArrayList<HashMap<String, String>> impressoras = new ArrayList<>();
        for (int i = 0; i < linhas.size(); i++) {
            TJSONObject linha = linhas.getAsJsonObject(i);
            HashMap<String, String> impressora = new HashMap<>();
            impressora.put("NOME", linha.getString("NOME"));
            impressora.put("DESCRICAO", linha.getString("DESCRICAO"));
            impressoras.add(impressora);
        }
        // The list is built aside and assigned only at the end, so a failure part-way leaves the
        // previous list in place.
        mImpressoras = impressoras;
    }
}
