/*
 * Gathers the device's pending records into an ordered, de-duplicated queue, sends them to the
 * server in one call, and then brings local ids into line with the server's answer. The Busca*
 * methods only add to mRegistros and mRecalculo, and executar leaves both as they are, so callers
 * empty them through the clear* methods. Each row's contents are read at send time, so edits made
 * after selection go out with their latest values. Table structure is read from sqlite_master and
 * cached per database object. Parent-child links come only from columns named fk_<table>.
 */
package genericFutura.replicador.controle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Envio dos registros pendentes do aparelho: linhas com _id negativo (incluídas no aparelho) e as
 * alterações/exclusões de registros do servidor anotadas na tabela change. Os Busca* juntam os
 * registros (com os das tabelas filhas, ligadas por fk_<tabela>); execute envia tudo de uma vez
 * (EnviarRegistros). O servidor devolve os ids definitivos: o aparelho troca os negativos (também
 * nas fk das filhas) e apaga as linhas de change enviadas. getResultado() traz uma linha por
 * registro gravado no servidor (TABELA, ID_LOCAL, ID, OPERACAO).
 */
public class ControleReplicacaoEnvioRegistro extends ControleReplicacao {
    /**
     * Zero marks an inclusion both in the queued items and in the server's reply; the other
     * operation codes come from BaseCadastro.
     */
    public static final int OPERACAO_INCLUSAO = 0;

    /**
     * Tabelas do aparelho que não são replicadas aqui (as fotos de produto vão com o arquivo, em
     * ControleReplicacaoProdutoCameraImagem).
     */
    private static final Set<String> TABELAS_INTERNAS = new HashSet<>(java.util.Arrays.asList(
            "change", "android_metadata", "sqlite_sequence", "replicacao_recebimento", "produto_imagem"));

    /**
     * One queued item. changeId is null for rows found by a negative _id, and otherwise holds the
     * _id of the change row that executar deletes after sending.
     */
    private static class Registro {
        String tabela;
        long id;
        int operacao;
        Long changeId;
    }

    /**
     * Keyed by "table:id:operation", for example "pedido:-3:0", so a row reached by several paths
     * is queued once; insertion order becomes the send order.
     */
    private final LinkedHashMap<String, Registro> mRegistros = new LinkedHashMap<>();
    /**
     * Ids of pedidos whose totals the server must recompute; they go out as RECALCULO even when no
     * record is pending.
     */
    private final ArrayList<Integer> mRecalculo = new ArrayList<>();
    /**
     * A new list is created at the start of each executar, so a reference taken earlier keeps the
     * previous result.
     */
    private ArrayList<HashMap<String, String>> mResultado = new ArrayList<>();

    public ControleReplicacaoEnvioRegistro() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_REGISTROS);
    }

    //region Seleção dos registros
    public void clearRegistros() {
        mRegistros.clear();
    }

    public void clearRegistrosRecalculo() {
        mRecalculo.clear();
    }

    /** Todos os registros pendentes do aparelho; false se não houver nenhum. */
    public boolean BuscaRegistroPendente() {
        // Each top-level table gets a new visited set, so child tables are walked again under
        // every parent; adicionar absorbs the repeats.
        for (String tabela : getTabelas(getDB()))
            BuscaTabela(tabela, new HashSet<String>());
        return !mRegistros.isEmpty();
    }

    public void BuscaPedidos(Integer pedidoId) {
        Busca("pedido", pedidoId);
    }

    /** Envia o pedido e pede ao servidor que recalcule seus totais. */
    public void BuscaPedidosRecalculo(int pedidoId) {
        BuscaPedidos(pedidoId);
        // The id is kept even if the pedido has nothing pending, because executar still calls the
        // server while mRecalculo is not empty.
        mRecalculo.add(pedidoId);
    }

    public void BuscaPedidoConferencia() {
        BuscaTabela("pedido_conferencia", new HashSet<String>());
    }

    public void BuscaPedidoSeparacao() {
        BuscaTabela("pedido_separacao", new HashSet<String>());
    }

    /** O registro (se pendente) e as pendências das tabelas filhas ligadas a ele. */
    protected void Busca(String tabela, Integer id) {
        if (id == null)
            return;
        SQLiteDatabase db = getDB();
        // A negative id is a row created on the device and is queued as an inclusion. A positive
        // id is a server row whose pending changes come from the change table through pk_value.
        if (id < 0)
            adicionar(tabela, id, OPERACAO_INCLUSAO, null);
        else
            adicionarAlteracoes(db, tabela, "pk_value = ?", id);

        // For each child table, the change rows recorded against this parent (pk_master_value) are
        // queued. Every child row whose fk_<tabela> points at the parent is then searched
        // recursively, which also brings in grandchildren.
        for (String filha : getFilhas(db, tabela)) {
            adicionarAlteracoes(db, filha, "pk_master_value = ?", id);
            for (Long idFilha : getIds(db, "select _id from " + filha + " where fk_" + tabela + " = ?", String.valueOf(id)))
                Busca(filha, idFilha.intValue());
        }
    }

    /** Todas as pendências da tabela e das suas filhas. */
    protected void BuscaTabela(String tabela, Set<String> visitadas) {
        SQLiteDatabase db = getDB();
        // The visited check stops endless recursion when tables reference each other. Tables
        // missing from the cached structure, whether internal or without _id, are ignored.
        if (!visitadas.add(tabela) || !getEstrutura(db).containsKey(tabela))
            return;
        // Negative ids in descending order, so -1 comes before -2 and -3.
        for (Long id : getIds(db, "select _id from " + tabela + " where _id < 0 order by _id desc"))
            adicionar(tabela, id, OPERACAO_INCLUSAO, null);
        // A null condition takes every change row of the table; the 0 is never bound.
        adicionarAlteracoes(db, tabela, null, 0);
        for (String filha : getFilhas(db, tabela))
            BuscaTabela(filha, visitadas);
    }

    private void adicionarAlteracoes(SQLiteDatabase db, String tabela, String condicao, long valor) {
        // Sorting by _id keeps change rows in the order they were recorded.
        String sql = "select _id, pk_value, operacao from change where table_name = ?" + (condicao != null ? " and " + condicao : "") + " order by _id";
        String[] args = condicao != null ? new String[]{tabela, String.valueOf(valor)} : new String[]{tabela};
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext())
                adicionar(tabela, c.getLong(1), c.getInt(2), c.getLong(0));
        }
    }

    private void adicionar(String tabela, long id, int operacao, Long changeId) {
        String chave = tabela + ":" + id + ":" + operacao;
        // The first occurrence wins, so a second change row with the same table, id and operation
        // is dropped here along with its changeId.
        if (mRegistros.containsKey(chave))
            return;
        Registro r = new Registro();
        r.tabela = tabela;
        r.id = id;
        r.operacao = operacao;
        r.changeId = changeId;
        mRegistros.put(chave, r);
    }
    //endregion

    //region Envio
    public ArrayList<HashMap<String, String>> getResultado() {
        return mResultado;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        // Each run starts with an empty result list.
        mResultado = new ArrayList<>();
        SQLiteDatabase db = getDB();
        JSONArray registros = new JSONArray();
        List<Long> changes = new ArrayList<>();
        // Every queued item becomes {TABELA, OPERACAO, ID}; every operation except exclusion also
        // carries DADOS, which is the full current row.
        for (Registro r : new ArrayList<>(mRegistros.values())) {
            JSONObject registro = new JSONObject();
            registro.put("TABELA", r.tabela);
            registro.put("OPERACAO", r.operacao);
            registro.put("ID", r.id);
            if (r.operacao != BaseCadastro.OPERACAO_EXCLUSAO) {
                JSONObject dados = lerLinha(db, r.tabela, r.id);
                // An inclusion whose row no longer exists has no changeId, so it is simply
                // dropped.
                if (dados == null) {
                    // alterado e depois excluído: a exclusão vai em outra linha de change
                    if (r.changeId != null)
                        changes.add(r.changeId);
                    continue;
                }
                registro.put("DADOS", dados);
            }
            registros.put(registro);
            if (r.changeId != null)
                changes.add(r.changeId);
        }
        // With nothing to send and no recompute, the server is not called, but change rows of
        // vanished records are still deleted.
        if (registros.length() == 0 && mRecalculo.isEmpty()) {
            apagarChanges(db, changes);
            return;
        }

        JSONObject envio = new JSONObject();
        envio.put("REGISTROS", registros);
        envio.put("RECALCULO", new JSONArray(mRecalculo));
        // The reply holds one object per record the server saved.
        TJSONArray resposta = servidor.EnviarRegistros(new TJSONObject(envio));

        // Id rewrites and change deletions share one transaction. If parsing or an update throws,
        // endTransaction without success rolls all of them back, and the change rows stay for the
        // next send.
        db.beginTransaction();
        try {
            for (int i = 0; i < resposta.size(); i++) {
                TJSONObject linha = resposta.getAsJsonObject(i);
                HashMap<String, String> item = new HashMap<>();
                // Every pair of the reply object is copied as text, so fields beyond the four used
                // here also reach getResultado.
                for (TJSONPair par : linha.values())
                    item.put(par.name, linha.getString(par.name));
                mResultado.add(item);
                long idLocal = Long.parseLong(item.get("ID_LOCAL"));
                long id = Long.parseLong(item.get("ID"));
                // Only inclusions whose id changed are rewritten. For example, ID_LOCAL -3 with ID
                // 1042 moves row -3 of that table to 1042. Server table names are lowercased here.
                if (Integer.parseInt(item.get("OPERACAO")) == OPERACAO_INCLUSAO && idLocal != id)
                    trocarId(db, item.get("TABELA").toLowerCase(Locale.US), idLocal, id);
            }
            // Change rows are deleted only after the reply has been applied, in the same
            // transaction.
            apagarChanges(db, changes);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void apagarChanges(SQLiteDatabase db, List<Long> changes) {
        for (Long id : changes)
            db.delete("change", "_id = ?", new String[]{String.valueOf(id)});
    }

    /** O registro local recebe o id do servidor, e as fk das tabelas filhas acompanham. */
    private static void trocarId(SQLiteDatabase db, String tabela, long idLocal, long id) {
        // The new id is bound first and the local id second, matching "set ... = ? where ... = ?"
        // in the three statements below.
        String[] args = {String.valueOf(id), String.valueOf(idLocal)};
        db.execSQL("update " + tabela + " set _id = ? where _id = ?", args);
        // Child rows that point at the old id through fk_<tabela> move to the new id, so the links
        // survive.
        for (String filha : getFilhas(db, tabela))
            db.execSQL("update " + filha + " set fk_" + tabela + " = ? where fk_" + tabela + " = ?", args);
        // Pending changes of child rows recorded against the old parent id follow it. listaSql
        // keeps the in-list valid when there are no child tables.
        db.execSQL("update change set pk_master_value = ? where pk_master_value = ? and table_name in (" + listaSql(getFilhas(db, tabela)) + ")", args);
    }

    private static JSONObject lerLinha(SQLiteDatabase db, String tabela, long id) throws Exception {
        try (Cursor c = db.rawQuery("select * from " + tabela + " where _id = ?", new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst())
                return null;
            JSONObject dados = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // _id is sent as ID, and the other columns keep their SQLite names.
                String coluna = c.getColumnName(i).equals("_id") ? "ID" : c.getColumnName(i);
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        dados.put(coluna, c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        dados.put(coluna, c.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        dados.put(coluna, c.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        dados.put(coluna, JSONObject.NULL);
                        break;
                    // BLOB columns fall here and are left out of DADOS.
                    default:
                        break;
                }
            }
            return dados;
        }
    }
    //endregion

    //region Tabelas locais
    private static SQLiteDatabase getDB() {
        return BaseDados.getInstance().getDB();
    }

    /**
     * sEstrutura is valid only for the database object in sEstruturaDb. The two are compared by
     * identity, so a reopened database rebuilds the cache, but schema changes on the same object
     * are not picked up.
     */
    private static SQLiteDatabase sEstruturaDb;
    private static Map<String, Set<String>> sEstrutura;

    /** Tabelas replicadas do aparelho (as que têm _id) e suas colunas; lidas uma vez por banco aberto. */
    private static synchronized Map<String, Set<String>> getEstrutura(SQLiteDatabase db) {
        if (sEstrutura == null || sEstruturaDb != db) {
            Map<String, Set<String>> estrutura = new LinkedHashMap<>();
            // Sorting by name makes getTabelas and getFilhas return tables in alphabetical order.
            try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' order by name", null)) {
                while (c.moveToNext()) {
                    Set<String> colunas = getColunas(db, c.getString(0));
                    // A table is kept only if it has an _id column and is not in TABELAS_INTERNAS.
                    if (!TABELAS_INTERNAS.contains(c.getString(0)) && colunas.contains("_id"))
                        estrutura.put(c.getString(0), colunas);
                }
            }
            sEstrutura = estrutura;
            sEstruturaDb = db;
        }
        return sEstrutura;
    }

    public static List<String> getTabelas(SQLiteDatabase db) {
        // Returns a copy, so callers cannot alter the cached key set.
        return new ArrayList<>(getEstrutura(db).keySet());
    }

    /** Tabelas com a coluna fk_<tabela>. */
    private static List<String> getFilhas(SQLiteDatabase db, String tabela) {
        List<String> filhas = new ArrayList<>();
        for (Map.Entry<String, Set<String>> t : getEstrutura(db).entrySet())
            if (!t.getKey().equals(tabela) && t.getValue().contains("fk_" + tabela))
                filhas.add(t.getKey());
        return filhas;
    }

    private static List<Long> getIds(SQLiteDatabase db, String sql, String... args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext())
                ids.add(c.getLong(0));
        }
        return ids;
    }

    private static String listaSql(List<String> nomes) {
        // The leading '' keeps the list non-empty. For example, ["a","b"] yields '','a','b' and []
        // yields ''.
        StringBuilder sb = new StringBuilder("''");
        for (String n : nomes)
            sb.append(",'").append(n).append("'");
        return sb.toString();
    }

    /** Quantos registros de cada tabela aguardam envio: TABELA, INCLUSOES, ALTERACOES, EXCLUSOES. */
    public static ArrayList<HashMap<String, String>> getPendentes() {
        SQLiteDatabase db = getDB();
        ArrayList<HashMap<String, String>> pendentes = new ArrayList<>();
        for (String tabela : getTabelas(db)) {
            // Inclusions are counted by negative _id, while alterations and exclusions are counted
            // from change rows.
            long inclusoes = contar(db, "select count(*) from " + tabela + " where _id < 0");
            long alteracoes = contar(db, "select count(*) from change where table_name = ? and operacao = " + BaseCadastro.OPERACAO_ALTERACAO, tabela);
            long exclusoes = contar(db, "select count(*) from change where table_name = ? and operacao = " + BaseCadastro.OPERACAO_EXCLUSAO, tabela);
            // Tables with nothing pending are left out of the list.
            if (inclusoes + alteracoes + exclusoes == 0)
                continue;
            HashMap<String, String> linha = new HashMap<>();
            linha.put("TABELA", tabela);
            linha.put("INCLUSOES", String.valueOf(inclusoes));
            linha.put("ALTERACOES", String.valueOf(alteracoes));
            linha.put("EXCLUSOES", String.valueOf(exclusoes));
            pendentes.add(linha);
        }
        return pendentes;
    }

    private static long contar(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // An empty cursor counts as 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
    //endregion
}
