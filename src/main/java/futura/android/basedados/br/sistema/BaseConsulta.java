package futura.android.basedados.br.sistema;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/** Consulta ao banco local: getSQL() mais filtro, agrupamento e ordem que a subclasse define. */
public abstract class BaseConsulta {
    private Cursor mCnsCursor;

    protected abstract String getSQL();

    protected abstract String getFiltro();

    protected abstract String getOrdem();

    protected abstract String getGroupBy();

    protected abstract String getHaving();

    public abstract void limpaFiltro();

    public String getSQLCompleto() {
        StringBuilder sql = new StringBuilder(getSQL());
        String filtro = getFiltro();
        if (filtro != null && !filtro.trim().isEmpty())
            sql.append(" where ").append(filtro);
        if (getGroupBy() != null)
            sql.append(" group by ").append(getGroupBy());
        if (getHaving() != null)
            sql.append(" having ").append(getHaving());
        if (getOrdem() != null)
            sql.append(" order by ").append(getOrdem());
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
