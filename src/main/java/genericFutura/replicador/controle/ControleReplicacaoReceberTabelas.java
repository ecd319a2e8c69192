package genericFutura.replicador.controle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.basedados.br.BaseDados;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Recebe do servidor as tabelas replicadas para o aparelho (ReceberTabelas) e deixa as tabelas
 * locais iguais a elas, preservando o que aguarda envio. Cada tabela recebida fica anotada em
 * replicacao_recebimento (tabela, registros, data_hora), que o monitor de replicação mostra.
 */
public class ControleReplicacaoReceberTabelas extends ControleReplicacao {

    public ControleReplicacaoReceberTabelas() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_TABELAS);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        SQLiteDatabase db = BaseDados.getInstance().getDB();
        for (TJSONPair par : servidor.ReceberTabelas().values()) {
            int registros = gravarTabela(par.name, (TJSONArray) par.value, true);
            if (registros < 0)
                continue;
            String tabela = par.name.toLowerCase(Locale.US);
            ContentValues cv = new ContentValues();
            cv.put("tabela", tabela);
            cv.put("registros", registros);
            cv.put("data_hora", agora);
            if (db.update("replicacao_recebimento", cv, "tabela = ?", new String[]{tabela}) == 0)
                db.insert("replicacao_recebimento", null, cv);
        }
    }
}
