package br.com.syrotix.bd.creator;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/** Banco local do Futura Mobile; as tabelas estão em assets/db. */
public class DataBaseFuturaMobile extends BaseDadosConstantes {
    @Override
    public String getNomeBanco() {
        return "futura_mobile.db";
    }

    @Override
    public int getVersao() {
        return 1;
    }
}
