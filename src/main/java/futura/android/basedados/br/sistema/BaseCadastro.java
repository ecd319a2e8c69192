/*
 * Base class for records of one local table. Subclasses register each column through addCampo,
 * which links a TrackableField to the column name, its Java type and its initial value. LoadDB
 * reads the row by _id with ler(), and Save writes the fields with gravar(): it inserts with a new
 * negative local id or updates and logs the edit through BaseDados.registrarAlteracao. The state
 * field both selects insert or update and silences change listeners while fields are filled in
 * bulk.
 */
package futura.android.basedados.br.sistema;

import android.content.ContentValues;
import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registro de uma tabela local. Cada coluna é um TrackableField registrado com addCampo; LoadDB lê
 * a linha pelo _id e Save grava. Registros novos recebem _id negativo (pendente de envio); a
 * alteração ou exclusão de um registro vindo do servidor fica na tabela change.
 */
public abstract class BaseCadastro {
    /**
     * While the state is LOADING, field trackers do not notify the FieldOnChangeListeners.
     */
    public enum BaseCadastroState {
        BROWSING, INSERTING, EDITING, LOADING
    }

    public interface FieldOnChangeListener {
        void onChange(String campo, Object valor);
    }

    public static final int OPERACAO_ALTERACAO = 1;
    public static final int OPERACAO_EXCLUSAO = 2;

    public static final String FORMATO_DATA_HORA = "yyyy-MM-dd HH:mm:ss";

    /**
     * mTipo picks the Cursor getter in ler(); mPadrao is the value the field held when registered,
     * which limparCampos restores.
     */
    private static class Campo {
        TrackableField<Object> mField;
        Class<?> mTipo;
        Object mPadrao;
    }

    /**
     * Keeps registration order. Registering the same column twice replaces the map entry, but the
     * first field's tracker stays attached.
     */
    private final Map<String, Campo> mCampos = new LinkedHashMap<>();
    private final List<FieldOnChangeListener> mListeners = new ArrayList<>();
    private BaseCadastroState mState = BaseCadastroState.BROWSING;

    /**
     * Runs after mCampos and mListeners are initialized because it is declared after them; moved
     * above them, addCampo would hit null collections. Subclass fields register later, after this
     * constructor returns.
     */
    protected TrackableField<Integer> Id = addCampo("_id", new TrackableField<Integer>(0), Integer.class);

    protected abstract String getTabela();

    /** Coluna que liga o registro ao seu mestre (ex.: fk_pedido de um item), ou null. */
    protected String getCampoMaster() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T> TrackableField<T> addCampo(final String coluna, TrackableField<T> field, Class<T> tipo) {
        Campo campo = new Campo();
        campo.mField = (TrackableField<Object>) field;
        campo.mTipo = tipo;
        campo.mPadrao = field.get();
        mCampos.put(coluna, campo);
        // The listener list is copied on each change so that a listener can remove itself during
        // notification.
        field.addTracker(() -> {
            if (mState != BaseCadastroState.LOADING)
                for (FieldOnChangeListener l : new ArrayList<>(mListeners))
                    l.onChange(coluna, campo.mField.get());
        });
        return field;
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public BaseCadastroState getState() {
        return mState;
    }

    public void setState(BaseCadastroState state) {
        mState = state;
    }

    public void addFieldOnChangeListener(FieldOnChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeFieldOnChangeListener(FieldOnChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Volta todos os campos ao valor inicial e prepara a inclusão. */
    public void Novo() throws Exception {
        limparCampos();
        mState = BaseCadastroState.INSERTING;
    }

    protected void limparCampos() {
        // Restores the caller's state afterwards, so LoadDB, which sets LOADING itself, keeps it
        // through the reset.
        BaseCadastroState anterior = mState;
        mState = BaseCadastroState.LOADING;
        try {
            for (Campo campo : mCampos.values())
                campo.mField.set(campo.mPadrao);
        } finally {
            mState = anterior;
        }
    }

    /** Carrega o registro; id nulo, 0 ou inexistente limpa os campos e devolve false. */
    public boolean LoadDB(Integer id) throws Exception {
        // Every exit, including "not found" and exceptions, leaves the state at BROWSING, even if
        // it was INSERTING before.
        mState = BaseCadastroState.LOADING;
        try {
            limparCampos();
            if (id == null || id == 0)
                return false;
            try (Cursor c = BaseDados.getInstance().select("select * from " + getTabela() + " where _id = ?", new String[]{String.valueOf(id)})) {
                if (!c.moveToFirst())
                    return false;
                for (Map.Entry<String, Campo> e : mCampos.entrySet()) {
                    int idx = c.getColumnIndex(e.getKey());
                    // Registered fields with no matching column in the row keep the initial value
                    // from limparCampos.
                    if (idx >= 0)
                        e.getValue().mField.set(ler(c, idx, e.getValue().mTipo));
                }
                return true;
            }
        } finally {
            mState = BaseCadastroState.BROWSING;
        }
    }

    public void Validar() throws Exception {
    }

    public void Save() throws Exception {
        Validar();
        BaseDados bd = BaseDados.getInstance();
        ContentValues cv = new ContentValues();
        // _id is left out so that an update never rewrites the key; on insert it is added below.
        for (Map.Entry<String, Campo> e : mCampos.entrySet())
            if (!e.getKey().equals("_id"))
                gravar(cv, e.getKey(), e.getValue().mField.get());

        // Insert when the state is INSERTING or the id is null or 0. An insert adds no change row,
        // since its negative id marks it as pending.
        if (mState == BaseCadastroState.INSERTING || getId() == null || getId() == 0) {
            int id = proximoIdLocal();
            cv.put("_id", id);
            if (bd.insert(getTabela(), cv) == bd.getCodigoErro())
                throw new Exception(bd.getUltimoErro().Menssage);
            Id.set(id);
        } else {
            if (bd.update(getTabela(), cv, "_id = ?", new String[]{String.valueOf(getId())}) == bd.getCodigoErro())
                throw new Exception(bd.getUltimoErro().Menssage);
            // For a record with a negative id, registrarAlteracao records nothing.
            bd.registrarAlteracao(getTabela(), getId(), getValorMaster(), OPERACAO_ALTERACAO);
        }
        mState = BaseCadastroState.BROWSING;
    }

    public void Delete() throws Exception {
        BaseDados bd = BaseDados.getInstance();
        // The field values and the state are kept after a successful delete.
        if (bd.delete(getTabela(), "_id = ?", new String[]{String.valueOf(getId())}) == bd.getCodigoErro())
            throw new Exception(bd.getUltimoErro().Menssage);
        bd.registrarAlteracao(getTabela(), getId(), getValorMaster(), OPERACAO_EXCLUSAO);
    }

    private Integer getValorMaster() {
        Campo master = getCampoMaster() == null ? null : mCampos.get(getCampoMaster());
        // The master column must be registered as Integer; any other type makes this cast throw
        // ClassCastException.
        return master == null ? null : (Integer) master.mField.get();
    }

    /**
     * Registros criados no aparelho têm _id negativo: o menor existente menos 1, a partir de -2
     * (insert devolve o rowid, e -1 é o seu código de erro).
     */
    private int proximoIdLocal() {
        // Empty table: min is null, menor is 0, and min(0, -1) - 1 = -2. If the smallest id is 5
        // the result is also -2; if it is -2 the result is -3.
        try (Cursor c = BaseDados.getInstance().select("select min(_id) from " + getTabela(), null)) {
            int menor = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
            return Math.min(menor, -1) - 1;
        }
    }

    /**
     * Booleans are read as integer not equal to 0. Text longer than 10 characters is parsed with
     * time of day, shorter text as a date only, in the device time zone.
     */
    private static Object ler(Cursor c, int idx, Class<?> tipo) throws ParseException {
        if (c.isNull(idx))
            return null;
        if (tipo == Integer.class)
            return c.getInt(idx);
        if (tipo == Long.class)
            return c.getLong(idx);
        if (tipo == Float.class)
            return c.getFloat(idx);
        if (tipo == Double.class)
            return c.getDouble(idx);
        if (tipo == Boolean.class)
            return c.getInt(idx) != 0;
        if (tipo == Date.class) {
            String texto = c.getString(idx);
            return new SimpleDateFormat(texto.length() > 10 ? FORMATO_DATA_HORA : "yyyy-MM-dd", Locale.US).parse(texto);
        }
        return c.getString(idx);
    }

    /**
     * The reverse of ler(): Boolean is stored as 1 or 0, Date as FORMATO_DATA_HORA text, any other
     * type as toString().
     */
    private static void gravar(ContentValues cv, String coluna, Object valor) {
        if (valor == null)
            cv.putNull(coluna);
        else if (valor instanceof Integer)
            cv.put(coluna, (Integer) valor);
        else if (valor instanceof Long)
            cv.put(coluna, (Long) valor);
        else if (valor instanceof Float)
            cv.put(coluna, (Float) valor);
        else if (valor instanceof Double)
            cv.put(coluna, (Double) valor);
        else if (valor instanceof Boolean)
            cv.put(coluna, (Boolean) valor ? 1 : 0);
        else if (valor instanceof Date)
            cv.put(coluna, new SimpleDateFormat(FORMATO_DATA_HORA, Locale.US).format((Date) valor));
        else
            cv.put(coluna, valor.toString());
    }
}
