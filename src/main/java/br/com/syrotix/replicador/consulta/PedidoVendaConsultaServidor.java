/*
 * Supplies the SELECT, WHERE and ORDER BY pieces that BaseConsultaServidor runs on the server, all
 * driven by the PedidoVendaConsultaDB given to setPedidoConsultaDB. That object must be set before
 * the query or limparFiltro runs, since getSQL, getFiltro, getOrdem and limparFiltro read it
 * without a null check. Its period picks the date column used in the select, the date filters and
 * the ordering, and each of its non-null filter values narrows the query.
 */
package br.com.syrotix.replicador.consulta;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.consulta.online.br.ConsultaOnLineUtils;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * Pedidos de venda consultados no servidor, com os mesmos filtros da consulta do aparelho
 * (PedidoVendaConsultaDB, compartilhada com a tela): id, empresa, cliente, vendedor e período.
 */
public class PedidoVendaConsultaServidor extends BaseConsultaServidor {

    private PedidoVendaConsultaDB mPedidoConsultaDB;

    public PedidoVendaConsultaServidor() {
        super();

        // Field names match the SELECT columns and aliases, including DATA, the date-cast alias of
        // the period column.
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FANTASIA_CADASTRO", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("DATA", ReplicadorBaseCmd.FormatTipo.DATE);
        addCampo("NRO_PEDIDO", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("TOTAL_PEDIDO", ReplicadorBaseCmd.FormatTipo.FLOAT);
        addCampo("FANTASIA_EMPRESA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("ORIGEM", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FK_EMPRESA", ReplicadorBaseCmd.FormatTipo.INTEGER);
    }

    public void setPedidoConsultaDB(PedidoVendaConsultaDB pPedidoConsultaDB) {
        mPedidoConsultaDB = pPedidoConsultaDB;
    }

    @Override
    protected String getSQL() {
        return "SELECT "
                + "P.ID, "
                + "P.NRO_PEDIDO, "
                + "(E.FANTASIA) AS FANTASIA_EMPRESA, "
                + "(C.FANTASIA) AS FANTASIA_CADASTRO, "
                + "P.TOTAL_PEDIDO, "
                + "CAST(P." + getCampoData() + " AS DATE) AS DATA, "
                + "P.STATUS, "
                + "P.ORIGEM, "
                + "P.FK_EMPRESA "
                + "FROM PEDIDO P "
                + "LEFT JOIN CADASTRO C ON (C.ID = P.FK_CADASTRO) "
                + "LEFT JOIN CADASTRO E ON (E.ID = P.FK_EMPRESA)";
    }

    @Override
    protected String getFiltro() {
        String filtro = "";

        // Each condition is added to the filter built so far. A null value adds nothing, so with
        // every filter null the filter stays an empty string.
        if (mPedidoConsultaDB.getId() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("P.ID", filtro, mPedidoConsultaDB.getId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (mPedidoConsultaDB.getEmpresaInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("P.FK_EMPRESA", filtro, mPedidoConsultaDB.getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (mPedidoConsultaDB.getCadastroInteger() != null)
            filtro = BaseDadosUtil.SetFiltroInteger("P.FK_CADASTRO", filtro, mPedidoConsultaDB.getCadastroInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        // vendedor interno ou externo
        if (mPedidoConsultaDB.getVendedorInteger() != null)
            filtro = BaseDadosUtil.SetFiltro(BaseDadosUtil.SetFiltroInteger("P.FK_VENDEDOR_EXTERNO", BaseDadosUtil.SetFiltroInteger("P.FK_VENDEDOR", "", mPedidoConsultaDB.getVendedorInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL, true), mPedidoConsultaDB.getVendedorInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL, true), filtro);

        // As datas do servidor têm hora: compara-se só o dia.
        if (mPedidoConsultaDB.getDataIni() != null)
            filtro = BaseDadosUtil.SetFiltro("CAST(P." + getCampoData() + " AS DATE) >= " + ConsultaOnLineUtils.getDateStr(mPedidoConsultaDB.getDataIni()), filtro);

        // Both bounds are inclusive on whole days: with start and end on the same day, every order
        // whose date column falls anywhere in that day is returned.
        if (mPedidoConsultaDB.getDataFim() != null)
            filtro = BaseDadosUtil.SetFiltro("CAST(P." + getCampoData() + " AS DATE) <= " + ConsultaOnLineUtils.getDateStr(mPedidoConsultaDB.getDataFim()), filtro);

        return filtro;
    }

    @Override
    protected String getOrdem() {
        // Newest first by the period's date column; orders with equal dates fall back to the
        // highest ID first.
        return "P." + getCampoData() + " DESC, P.ID DESC";
    }

    @Override
    public void limparFiltro() {
        // Clears the shared object itself, so the screen holding the same instance also loses its
        // filters.
        mPedidoConsultaDB.limpaFiltro();
    }

    private String getCampoData() {
        // The column name comes from the chosen period and is concatenated straight into the SQL.
        return mPedidoConsultaDB.getPeriodo().getCampo();
    }
}
