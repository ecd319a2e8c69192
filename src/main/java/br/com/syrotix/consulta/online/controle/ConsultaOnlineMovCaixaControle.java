/*
 * Builds the cash-movement online query. The constructor defaults the filters to today's period
 * and the configured company, and the setters let the filter screen change them. gerar validates
 * the period and turns the filters into a WHERE text. It then puts a Parametros with SQL and
 * columns, the query type and the origin screen into the intent.
 */
package br.com.syrotix.consulta.online.controle;

import android.content.Intent;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.consulta.online.br.ConsultaOnLineUtils;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

import java.util.Date;

/**
 * Filtros da consulta online de movimentação de caixa (período e empresa, por padrão hoje e a
 * empresa dos parâmetros). gerar monta a consulta dos lançamentos de caixa no servidor no intent da
 * tela de resultado.
 */
public class ConsultaOnlineMovCaixaControle extends ConsultaOnlineFiltrosControle {

    public ConsultaOnlineMovCaixaControle() {
        // Both period ends default to today, so an untouched filter shows only today's movements.
        mDataFim = FuncoesUteis.getCurrentDate();
        mEmpresaInteger = Parametros.getInstace().getEmpresaInteger();
    }

    /** Coloca no intent os parâmetros da consulta; pOrigem é a tela para onde o voltar do resultado leva. */
    public void gerar(Intent pIntent, Class pOrigem) throws Exception {
        // Both dates are required here; the check compares their getDateStr texts and rejects a
        // start after the end.
        if (mDataIni == null || mDataFim == null || ConsultaOnLineUtils.getDateStr(mDataIni).compareTo(ConsultaOnLineUtils.getDateStr(mDataFim)) > 0)
            throw new ExceptionRes(R.string.vendas_data_inicial_maior_final);

        String filtro = "";
        // A null or 0 company means every company.
        if (mEmpresaInteger != null && mEmpresaInteger != 0)
            filtro = BaseDadosUtil.SetFiltroInteger("M.FK_EMPRESA", filtro, mEmpresaInteger, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        // The CAST drops the time of DATA_HORA, so both ends are whole inclusive days: a movement
        // late on the final day still matches.
        filtro = BaseDadosUtil.SetFiltro("CAST(M.DATA_HORA AS DATE) >= " + ConsultaOnLineUtils.getDateStr(mDataIni), filtro);
        filtro = BaseDadosUtil.SetFiltro("CAST(M.DATA_HORA AS DATE) <= " + ConsultaOnLineUtils.getDateStr(mDataFim), filtro);

        // ID is the first column and there is no setItem call, so rows of this query have no
        // detail list.
        ConsultaOnLineView.Parametros parametros = new ConsultaOnLineView.Parametros(
                pOrigem.getName(),
                R.string.menu_titulo_consulta_online_mov_caixa,
                "SELECT M.ID, M.DATA_HORA, M.HISTORICO, M.TIPO, M.VALOR, (U.NOME) AS USUARIO "
                        + "FROM CAIXA_MOVIMENTO M LEFT JOIN SYS_USUARIO U ON (U.ID = M.FK_SYS_USUARIO)",
                filtro,
                "M.DATA_HORA, M.ID")
                .addCampo(new ConsultaOnLineView.Campo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER, R.string.vendas_campo_id))
                .addCampo(new ConsultaOnLineView.Campo("DATA_HORA", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_hora))
                .addCampo(new ConsultaOnLineView.Campo("HISTORICO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_historico))
                .addCampo(new ConsultaOnLineView.Campo("TIPO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_tipo))
                .addCampo(new ConsultaOnLineView.Campo("VALOR", ReplicadorBaseCmd.FormatTipo.FLOAT, R.string.vendas_campo_valor))
                .addCampo(new ConsultaOnLineView.Campo("USUARIO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_usuario));

        pIntent.putExtra(ConsultaOnLineView.PARAMETROS, parametros);
        // Any query type already in the intent is overwritten with CONTAS_MOV_CAIXA.
        pIntent.putExtra("consulta_cliente", ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_MOV_CAIXA);
        pIntent.putExtra("consulta_activity", pOrigem.getName());
    }
}
