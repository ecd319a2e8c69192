/*
 * Builds the sales online query from the period, customer and company filters. gerar fills a
 * missing final date with today and validates the period. It chains the filters into a WHERE text
 * and builds a Parametros with the order columns and a detail query for the order's items. It also
 * sets the query type unless the caller already chose one. getNomeClasse turns the origin screen
 * text into a plain class name.
 */
package br.com.syrotix.consulta.online.controle;

import android.content.Intent;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.consulta.online.br.ConsultaOnLineUtils;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import java.util.Date;

/**
 * Filtros da consulta online de vendas (período de emissão, cliente e empresa). gerar monta a
 * consulta dos pedidos no servidor, com os itens de cada pedido como detalhe, no intent da tela de
 * resultado.
 */
public class ConsultaOnlineVendasControle extends ConsultaOnlineFiltrosControle {
    /**
     * Customer filter; null or 0 leaves all customers.
     */
    private Integer mClienteInteger;

    public Integer getClienteInteger() {
        return mClienteInteger;
    }

    public void setClienteInteger(Integer pClienteInteger) {
        mClienteInteger = pClienteInteger;
    }

    /**
     * Coloca no intent os parâmetros da consulta. pCnsActivity é a tela para onde o voltar do
     * resultado leva (nome da classe, aceito também no formato de Class.toString()). Sem data
     * final, vale até hoje.
     */
    public void gerar(Intent pIntent, String pCnsActivity) throws Exception {
        // A missing final date means today, for this call only; mDataFim stays null.
        Date dataFim = mDataFim == null ? FuncoesUteis.getCurrentDate() : mDataFim;
        // Without an initial date there is no lower bound and no check; with one, a start after
        // the end is rejected.
        if (mDataIni != null && ConsultaOnLineUtils.getDateStr(mDataIni).compareTo(ConsultaOnLineUtils.getDateStr(dataFim)) > 0)
            throw new ExceptionRes(R.string.vendas_data_inicial_maior_final);

        // Each SetFiltro call receives the text built so far and returns it with the new
        // condition, so company and customer are added only when set.
        String filtro = "";
        if (mEmpresaInteger != null && mEmpresaInteger != 0)
            filtro = BaseDadosUtil.SetFiltroInteger("P.FK_EMPRESA", filtro, mEmpresaInteger, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        if (mClienteInteger != null && mClienteInteger != 0)
            filtro = BaseDadosUtil.SetFiltroInteger("P.FK_CADASTRO", filtro, mClienteInteger, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        if (mDataIni != null)
            filtro = BaseDadosUtil.SetFiltro("CAST(P.DATA_EMISSAO AS DATE) >= " + ConsultaOnLineUtils.getDateStr(mDataIni), filtro);
        filtro = BaseDadosUtil.SetFiltro("CAST(P.DATA_EMISSAO AS DATE) <= " + ConsultaOnLineUtils.getDateStr(dataFim), filtro);

        // Newest orders first. ID must stay the first column because criarConsultaItem takes its
        // value for the detail filter, e.g. a row with ID 42 gives PI.FK_PEDIDO = 42. STATUS holds
        // an ordinal shown as the PedidoStatus constant name.
        ConsultaOnLineView.Parametros parametros = new ConsultaOnLineView.Parametros(
                getNomeClasse(pCnsActivity),
                R.string.menu_titulo_consulta_online_vendas,
                "SELECT P.ID, P.NRO_PEDIDO, CAST(P.DATA_EMISSAO AS DATE) AS DATA_EMISSAO, (C.FANTASIA) AS CLIENTE, P.TOTAL_PEDIDO, P.STATUS "
                        + "FROM PEDIDO P LEFT JOIN CADASTRO C ON (C.ID = P.FK_CADASTRO)",
                filtro,
                "P.DATA_EMISSAO DESC, P.ID DESC")
                .addCampo(new ConsultaOnLineView.Campo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER, R.string.vendas_campo_id))
                .addCampo(new ConsultaOnLineView.Campo("NRO_PEDIDO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_nro_pedido))
                .addCampo(new ConsultaOnLineView.Campo("DATA_EMISSAO", ReplicadorBaseCmd.FormatTipo.DATE, R.string.vendas_campo_data_emissao))
                .addCampo(new ConsultaOnLineView.Campo("CLIENTE", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_cliente))
                .addCampo(new ConsultaOnLineView.Campo("TOTAL_PEDIDO", ReplicadorBaseCmd.FormatTipo.FLOAT, R.string.vendas_campo_total))
                .addCampo(new ConsultaOnLineView.Campo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER, R.string.vendas_campo_status, TiposComum.PedidoStatus.class))
                .setItem("SELECT PI.ID, (PR.DESCRICAO) AS PRODUTO, PI.QUANTIDADE, PI.VALOR_UNITARIO, PI.VALOR_TOTAL "
                                + "FROM PEDIDO_ITEM PI LEFT JOIN PRODUTO PR ON (PR.ID = PI.FK_PRODUTO)",
                        "PI.FK_PEDIDO",
                        "PI.SEQUENCIA, PI.ID")
                .addCampoItem(new ConsultaOnLineView.Campo("PRODUTO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_produto))
                .addCampoItem(new ConsultaOnLineView.Campo("QUANTIDADE", ReplicadorBaseCmd.FormatTipo.FLOAT, R.string.vendas_campo_quantidade))
                .addCampoItem(new ConsultaOnLineView.Campo("VALOR_UNITARIO", ReplicadorBaseCmd.FormatTipo.FLOAT, R.string.vendas_campo_valor_unitario))
                .addCampoItem(new ConsultaOnLineView.Campo("VALOR_TOTAL", ReplicadorBaseCmd.FormatTipo.FLOAT, R.string.vendas_campo_total));

        pIntent.putExtra(ConsultaOnLineView.PARAMETROS, parametros);
        // A query type already set by the caller is kept; VENDAS is only the default.
        if (pIntent.getSerializableExtra("consulta_cliente") == null)
            pIntent.putExtra("consulta_cliente", ConsultaOnLineView.ConsultaOnlineTipo.VENDAS);
    }

    /** "class br.com.X" (Class.toString) → "br.com.X"; null fica vazio. */
    static String getNomeClasse(String pCnsActivity) {
        // 6 is the length of the "class " prefix; text without that prefix comes back unchanged.
        String nome = FuncoesUteis.coalesce(pCnsActivity);
        return nome.startsWith("class ") ? nome.substring(6) : nome;
    }
}
