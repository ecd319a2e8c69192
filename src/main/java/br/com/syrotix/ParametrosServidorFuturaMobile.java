package br.com.syrotix;

import genericFutura.model.geral.ParametrosServidor;

/** Configuração mobile do servidor usada pelo Futura Mobile (as colunas de ParametrosServidor). */
public class ParametrosServidorFuturaMobile extends ParametrosServidor {
}
