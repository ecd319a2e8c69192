/*
 * Queries the server for the distinct schools that have product-list entries, optionally
 * restricted to one company. The constructor declares the two result columns and asks for a
 * formatted JSON query. The BaseConsultaServidor hooks supply the SELECT, the filter, and null
 * ordering, grouping and having parts. The company filter is kept in a TrackableField and reset by
 * limparFiltro.
 */
package br.com.syrotix.view;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

public class EscolaConsultaServidor extends BaseConsultaServidor {
    private TrackableField<Integer> mEmpresa = new TrackableField<>(null);

    public EscolaConsultaServidor() {
        // The column names match the aliases in getSQL, and each is registered with the format its
        // value is read in.
        addCampo("ID_ESCOLA", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("LKP_ESCOLA", ReplicadorBaseCmd.FormatTipo.STRING);

        mConsulta.setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected String getFiltro() {
        // With no company set, the filter stays an empty string. With company 5, the condition
        // "((L.FK_EMPRESA = 5) or (L.FK_EMPRESA is null))" keeps list entries of that company and
        // those with no company.
        String filtro = "";
        if(getEmpresa() != null)
            filtro = BaseDadosUtil.SetFiltro("((L.FK_EMPRESA = "+getEmpresa()+") or (L.FK_EMPRESA is null))", filtro);

        return filtro;
    }

    @Override
    protected String getSQL() {
        // The inner join lists a school once per product-list entry. DISTINCT collapses those rows
        // to one per school.
        return "" +
                "    SELECT DISTINCT " +
                "      E.ID            ID_ESCOLA, " +
                "      E.DESCRICAO     LKP_ESCOLA " +
                "  FROM CADASTRO_ESCOLA E " +
                "  inner join PRODUTO_LISTA L on L.FK_CADASTRO_ESCOLA = E.ID";

    }

    @Override
    protected String getOrdem() {
        return null;
    }

    @Override
    protected String getGroupBy() {
        return null;
    }

    @Override
    protected String getHaving() {
        return null;
    }

    @Override
    public void limparFiltro() {
        setEmpresa(null);
    }

    public Integer getEmpresa() {
        return mEmpresa.get();
    }

    public void setEmpresa(Integer empresa) {
        mEmpresa.set(empresa);
    }
}
