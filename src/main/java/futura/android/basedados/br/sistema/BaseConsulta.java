package futura.android.basedados.br.sistema;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/** Consulta ao banco local: getSQL() mais filtro, agrupamento e ordem que a subclasse define. */
public abstract class BaseConsulta {
    private Cursor mCnsCursor;

    protected abstract String getSQL();

    protected abstract String getFiltro();

    protected abstract String getOrdem();

    /** Sem agrupamento, salvo na subclasse que o define. */
    protected String getGroupBy() {
        return null;
    }

    protected String getHaving() {
        return null;
    }

    public abstract void limpaFiltro();

    public String getSQLCompleto() {
        return montarSQL(getSQL(), getFiltro(), getGroupBy(), getHaving(), getOrdem());
    }

    /** O select com where (filtro não vazio), group by, having e order by (os não nulos). */
    public static String montarSQL(String select, String filtro, String groupBy, String having, String ordem) {
        StringBuilder sql = new StringBuilder(select);
        if (filtro != null && !filtro.trim().isEmpty())
            sql.append(" where ").append(filtro);
        if (groupBy != null)
            sql.append(" group by ").append(groupBy);
        if (having != null)
            sql.append(" having ").append(having);
        if (ordem != null)
            sql.append(" order by ").append(ordem);
        return sql.toString();
    }

    /** Executa a consulta e deixa o cursor na primeira linha; sem linhas devolve null. */
    public Cursor Consulta() {
        mCnsCursor = BaseDados.getInstance().select(getSQLCompleto(), null);
        if (!mCnsCursor.moveToFirst()) {
            mCnsCursor.close();
            mCnsCursor = null;
        }
        return mCnsCursor;
    }

    public Cursor getCnsCursor() {
        return mCnsCursor;
    }
}
