package br.com.syrotix.replicador.core;

import android.app.Activity;

import genericFutura.replicador.controle.ControleReplicacao;

/**
 * Nome do aplicativo para o ReplicadorSincronoRunnable genérico: herda dele, de modo que
 * ReplicacaoFinalizada e OperacaoTipo são os mesmos tipos nos dois pacotes.
 */
public class ReplicadorSincronoRunnable extends genericFutura.replicador.core.ReplicadorSincronoRunnable {
    public ReplicadorSincronoRunnable(Activity activity, ControleReplicacao controle) {
        super(activity, controle);
    }
}
