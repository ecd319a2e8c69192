package genericFutura.replicador.controle;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.InfoUtility;

import genericFutura.model.geral.Parametros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base dos comandos de replicação. A subclasse faz o seu trabalho em executar(servidor), fora da
 * thread principal; execute(Activity) roda o comando com diálogo de progresso e chama o
 * ReplicacaoFinalizada (lido só no fim, na thread principal).
 * O servidor vem dos parâmetros do aparelho (Parametros.getParametrosConfigReplicacao()).
 */
public class ControleReplicacao {
    private static final int TEMPO_CONEXAO = 7500;
    private static final int TEMPO_COMUNICACAO = 60000;

    private ReplicadorSincronoRunnable.OperacaoTipo mTipo;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;

    //region Propriedades
    public ReplicadorSincronoRunnable.OperacaoTipo getTipo() {
        return mTipo;
    }

    public void setTipo(ReplicadorSincronoRunnable.OperacaoTipo tipo) {
        mTipo = tipo;
    }

    public ReplicadorSincronoRunnable.ReplicacaoFinalizada getOnFinalizada() {
        return mOnFinalizada;
    }

    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada) {
        mOnFinalizada = onFinalizada;
    }
    //endregion

    //region Execução
    /** Roda o comando em segundo plano; o resultado chega ao ReplicacaoFinalizada. */
    public void execute(Activity activity) {
        new ReplicadorSincronoRunnable(activity, this).iniciar();
    }

    /** O trabalho do comando no servidor (e no banco local). Roda fora da thread principal. */
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
    }

    /**
     * Executa na thread atual. Com servidor AUTOMATICO tenta o local (se informado) e, se ele não
     * responder, o remoto.
     */
    public void executarSincrono() throws Exception {
        List<DSRESTConnection> conexoes = getConexoes();
        for (int i = 0; i < conexoes.size(); i++) {
            try {
                executar(new DSProxy.TfOtr_ServerMethodsUnit(conexoes.get(i)));
                return;
            } catch (DBXException e) {
                if (i == conexoes.size() - 1 || !(e.getCause() instanceof IOException))
                    throw e;
            } finally {
                conexoes.get(i).CloseSession();
            }
        }
    }

    /** Chamado na thread principal ao fim da execução; erro null = sucesso. */
    public void finalizar(String erro) {
        if (mOnFinalizada == null)
            return;
        if (erro == null)
            mOnFinalizada.OnSucesso();
        else
            mOnFinalizada.OnErro(erro);
    }
    //endregion

    //region Conexão
    public static List<DSRESTConnection> getConexoes() {
        ReplicadorConfig cfg = Parametros.getParametrosConfigReplicacao();
        List<DSRESTConnection> conexoes = new ArrayList<>();
        boolean temLocal = !TextUtils.isEmpty(cfg.IPLocal);
        if (cfg.Preferencial == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL
                || (cfg.Preferencial == ReplicadorConfig.ServidorPreferencial.AUTOMATICO && temLocal))
            conexoes.add(getConexao(cfg, true));
        if (cfg.Preferencial != ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL)
            conexoes.add(getConexao(cfg, false));
        return conexoes;
    }

    /** Usuário "aparelho@usuario" e senha "cliente@senha"; no servidor local com AutenticacaoLocal, só usuário e senha. */
    private static DSRESTConnection getConexao(ReplicadorConfig cfg, boolean local) {
        DSRESTConnection conn = new DSRESTConnection();
        conn.setHost(local ? cfg.IPLocal : cfg.IP);
        conn.setPort(local ? cfg.PortaLocal : cfg.Porta);
        if (local && cfg.AutenticacaoLocal) {
            conn.setUserName(cfg.Usuario);
            conn.setPassword(cfg.Senha);
        } else {
            conn.setUserName(new InfoUtility(ApplicationContext.get()).getDeviceID() + "@" + cfg.Usuario);
            conn.setPassword(cfg.ClienteID + "@" + cfg.Senha);
        }
        conn.setConnectionTimeout(TEMPO_CONEXAO);
        conn.setCommunicationTimeout(TEMPO_COMUNICACAO);
        return conn;
    }
    //endregion

    //region Banco local
    /** Colunas da tabela local (vazio se a tabela não existir no aparelho). */
    public static Set<String> getColunas(SQLiteDatabase db, String tabela) {
        Set<String> colunas = new HashSet<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + tabela + ")", null)) {
            while (c.moveToNext())
                colunas.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.US));
        }
        return colunas;
    }

    /**
     * Grava no aparelho as linhas que o servidor mandou de uma tabela (coluna ID → _id; colunas que a
     * tabela local não tem são ignoradas). Com espelhar, a tabela local fica igual à do servidor:
     * linhas com alteração pendente (tabela change) são mantidas e as que o servidor não tem mais
     * são apagadas; sem espelhar, as linhas recebidas substituem as locais e suas pendências.
     * Devolve o número de linhas recebidas, ou -1 se a tabela não existir no aparelho.
     */
    public static int gravarTabela(String tabela, TJSONArray linhas, boolean espelhar) {
        SQLiteDatabase db = BaseDados.getInstance().getDB();
        String local = tabela.toLowerCase(Locale.US);
        Set<String> colunas = getColunas(db, local);
        if (colunas.isEmpty())
            return -1;

        db.beginTransaction();
        try {
            Set<Long> pendentes = new HashSet<>();
            try (Cursor c = db.rawQuery("select pk_value from change where table_name = ?", new String[]{local})) {
                while (c.moveToNext())
                    pendentes.add(c.getLong(0));
            }
            Set<Long> recebidos = new HashSet<>();
            for (int i = 0; i < linhas.size(); i++) {
                ContentValues cv = new ContentValues();
                for (TJSONPair par : linhas.getAsJsonObject(i).values()) {
                    String coluna = par.name.toLowerCase(Locale.US);
                    if (coluna.equals("id"))
                        coluna = "_id";
                    if (colunas.contains(coluna))
                        putValor(cv, coluna, par.value.getInternalObject());
                }
                Long id = cv.getAsLong("_id");
                recebidos.add(id);
                if (espelhar && pendentes.contains(id))
                    continue;
                String[] args = {String.valueOf(id)};
                if (db.update(local, cv, "_id = ?", args) == 0)
                    db.insertOrThrow(local, null, cv);
                if (!espelhar)
                    db.delete("change", "table_name = ? and pk_value = ?", new String[]{local, String.valueOf(id)});
            }
            if (espelhar) {
                List<Long> excluir = new ArrayList<>();
                try (Cursor c = db.rawQuery("select _id from " + local + " where _id > 0", null)) {
                    while (c.moveToNext())
                        if (!recebidos.contains(c.getLong(0)) && !pendentes.contains(c.getLong(0)))
                            excluir.add(c.getLong(0));
                }
                for (Long id : excluir)
                    db.delete(local, "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return linhas.size();
    }

    private static void putValor(ContentValues cv, String coluna, Object valor) {
        if (valor instanceof Integer || valor instanceof Long)
            cv.put(coluna, ((Number) valor).longValue());
        else if (valor instanceof Number)
            cv.put(coluna, ((Number) valor).doubleValue());
        else if (valor instanceof Boolean)
            cv.put(coluna, (Boolean) valor ? 1 : 0);
        else if (valor instanceof String)
            cv.put(coluna, (String) valor);
        else
            cv.putNull(coluna);
    }
    //endregion
}
