/*
 * Wraps one SQLiteOpenHelper in a static singleton that BaseCadastro, BaseConsulta and the dynamic
 * lookup dialog reach through getInstance(). getInstance(context, constantes) must be called
 * first, and each such call replaces the instance. Write calls catch any exception, store its
 * message in a shared Erro and return -1 instead of throwing, so callers compare the result with
 * getCodigoErro(). registrarAlteracao logs edits and deletions of server records in the change
 * table that criarBanco creates.
 */
package futura.android.basedados.br;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * Banco SQLite local do aplicativo. Os métodos de escrita devolvem getCodigoErro() quando falham e
 * guardam a mensagem em getUltimoErro(). Enquanto getReplicacao() é verdadeiro, as alterações de
 * cadastro ficam registradas na tabela change para envio ao servidor.
 */
public class BaseDados {
    /**
     * One shared object: each failure overwrites Menssage, and a later success does not clear it.
     */
    public static class Erro {
        public String Menssage;
    }

    /**
     * The same value insert() returns on failure, so a row deliberately inserted with _id -1 could
     * not be told apart from an error; BaseCadastro starts local ids at -2 for this reason.
     */
    private static final int CODIGO_ERRO = -1;
    private static BaseDados instance;

    private final SQLiteOpenHelper mHelper;
    private final Erro mUltimoErro = new Erro();
    private Boolean mReplicacao = true;

    private BaseDados(final Context context, final BaseDadosConstantes constantes) {
        // Creating the helper does not open the file; the first getDB() does, and onCreate runs
        // then only if the database does not exist yet.
        mHelper = new SQLiteOpenHelper(context, constantes.getNomeBanco(), null, constantes.getVersao()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    constantes.criarBanco(context, db);
                } catch (Exception e) {
                    // onCreate cannot throw checked exceptions, so a failure in criarBanco (a
                    // missing asset, bad SQL) is rethrown unchecked and reaches the first getDB()
                    // call.
                    throw new IllegalStateException("Erro ao criar o banco de dados", e);
                }
            }

            // With an empty upgrade, raising getVersao() leaves an existing database as it was
            // first created; criarBanco is not rerun.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Every call closes the previous helper and builds a new instance, even with the same
     * constants. The application context is kept so that no Activity is retained.
     */
    public static BaseDados getInstance(Context context, BaseDadosConstantes constantes) {
        if (instance != null)
            instance.mHelper.close();
        instance = new BaseDados(context.getApplicationContext(), constantes);
        return instance;
    }

    /**
     * Null until the two-argument overload has run at least once.
     */
    public static BaseDados getInstance() {
        return instance;
    }

    public SQLiteDatabase getDB() {
        return mHelper.getWritableDatabase();
    }

    public Cursor select(String sql, String[] args) {
        return getDB().rawQuery(sql, args);
    }

    /** Valor de resultField da primeira linha em que keyField = value (e extraWhere, se houver); null se não houver. */
    public String getLoockup(String value, String table, String keyField, String resultField, String extraWhere) {
        // Only value is bound as a parameter; table, keyField, resultField and extraWhere go into
        // the SQL text as written. For example, value "10", table cliente, keyField _id,
        // resultField nome and extraWhere "ativo = 1" give "select nome from cliente where _id = ?
        // and (ativo = 1) limit 1". The parentheses keep an "or" in extraWhere from widening the
        // key match.
        String sql = "select " + resultField + " from " + table + " where " + keyField + " = ?";
        if (extraWhere != null && !extraWhere.trim().isEmpty())
            sql += " and (" + extraWhere + ")";
        try (Cursor c = select(sql + " limit 1", new String[]{value})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Mesma busca, devolvendo os valores de várias colunas; null se não houver linha. */
    public String[] getLoockup(String value, String table, String keyField, String[] resultFields, String extraWhere) {
        String sql = "select " + String.join(", ", resultFields) + " from " + table + " where " + keyField + " = ?";
        if (extraWhere != null && !extraWhere.trim().isEmpty())
            sql += " and (" + extraWhere + ")";
        try (Cursor c = select(sql + " limit 1", new String[]{value})) {
            if (!c.moveToFirst())
                return null;
            String[] valores = new String[resultFields.length];
            for (int i = 0; i < valores.length; i++)
                valores[i] = c.getString(i);
            return valores;
        }
    }

    /**
     * insertOrThrow turns constraint failures into exceptions that erro() can catch. The int -1
     * widens to long, so callers still compare the result with getCodigoErro().
     */
    public long insert(String table, ContentValues values) {
        try {
            return getDB().insertOrThrow(table, null, values);
        } catch (Exception e) {
            return erro(e);
        }
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        try {
            return getDB().update(table, values, where, args);
        } catch (Exception e) {
            return erro(e);
        }
    }

    public int delete(String table, String where, String[] args) {
        try {
            return getDB().delete(table, where, args);
        } catch (Exception e) {
            return erro(e);
        }
    }

    /**
     * Logs the full stack trace, keeps only the message for callers and returns the shared error
     * code.
     */
    private int erro(Exception e) {
        Log.e("BaseDados", "erro", e);
        mUltimoErro.Menssage = e.getMessage();
        return CODIGO_ERRO;
    }

    public int getCodigoErro() {
        return CODIGO_ERRO;
    }

    public Erro getUltimoErro() {
        return mUltimoErro;
    }

    public Boolean getReplicacao() {
        return mReplicacao;
    }

    public void setReplicacao(Boolean replicacao) {
        mReplicacao = replicacao;
    }

    /** Registra a alteração de um registro vindo do servidor (id positivo) para ser enviada. */
    public void registrarAlteracao(String table, Integer pk, Integer pkMaster, int operacao) {
        // Records are skipped when replication is off and when pk is null or not positive, which
        // covers the negative ids of rows created on the device.
        if (!mReplicacao || pk == null || pk <= 0)
            return;
        // Removing the earlier entry first leaves at most one row per table, pk and operation,
        // holding the latest time. An edit and a deletion of the same pk stay as two separate
        // rows.
        getDB().delete("change", "table_name = ? and pk_value = ? and operacao = ?",
                new String[]{table, String.valueOf(pk), String.valueOf(operacao)});
        ContentValues cv = new ContentValues();
        cv.put("table_name", table);
        cv.put("pk_value", pk);
        cv.put("pk_master_value", pkMaster);
        cv.put("operacao", operacao);
        // Local time, in the same text format as BaseCadastro.FORMATO_DATA_HORA.
        cv.put("data_hora", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        getDB().insert("change", null, cv);
    }

    public void StartTransaction() {
        getDB().beginTransaction();
    }

    public void CommitTransaction() {
        // Marks the transaction successful before ending it; without the mark, endTransaction
        // would roll it back. Call it only after StartTransaction on the same thread.
        getDB().setTransactionSuccessful();
        getDB().endTransaction();
    }

    public void RollbackTransaction() {
        // Ending without setTransactionSuccessful discards the changes. The inTransaction check
        // makes a call with no open transaction do nothing.
        if (getDB().inTransaction())
            getDB().endTransaction();
    }
}
