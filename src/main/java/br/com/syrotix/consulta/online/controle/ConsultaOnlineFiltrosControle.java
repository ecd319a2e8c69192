/*
 * Holds the period and company filters shared by the online query controllers, whose gerar methods
 * read them.
 */
package br.com.syrotix.consulta.online.controle;

import futura.android.util.br.FuncoesUteis;

import java.util.Date;

/** Filtros comuns das consultas online: período (a partir de hoje) e empresa. */
abstract class ConsultaOnlineFiltrosControle {
    /**
     * Set to today at construction; the final date and company stay null unless a subclass or
     * caller sets them.
     */
    protected Date mDataIni = FuncoesUteis.getCurrentDate();
    protected Date mDataFim;
    protected Integer mEmpresaInteger;

    //region Filtros
    public Date getDataIni() {
        return mDataIni;
    }

    public void setDataIni(Date pDataIni) {
        mDataIni = pDataIni;
    }

    public Date getDataFim() {
        return mDataFim;
    }

    public void setDataFim(Date pDataFim) {
        mDataFim = pDataFim;
    }

    public Integer getEmpresaInteger() {
        return mEmpresaInteger;
    }

    public void setEmpresaInteger(Integer pEmpresaInteger) {
        mEmpresaInteger = pEmpresaInteger;
    }
    //endregion
}
