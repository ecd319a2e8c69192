/*
 * Holds the filters shared by the server order queries and the result they leave behind. Callers
 * set the protected fields through the setters, then call consultar(), which hands the run to
 * ControleReplicacao.execute as a CONSULTA_FORMATADA_JSON operation. Each subclass reads these
 * fields when it builds its server call and assigns mResultado in finalizar. getResultado()
 * returns whatever was last assigned.
 */
package br.com.syrotix.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.DBXException;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Base das consultas de pedidos no servidor filtradas por nro, período (tipo e datas), prioridade e
 * ordenação. A subclasse preenche mResultado ao fim de uma consulta sem erro.
 */
abstract class PedidoFiltroConsultaServidor extends ControleReplicacao {

    //region Atributos
    protected Date pPeriodoInicial;
    protected Date pPeriodoFinal;
    protected String pNroPedido;
    protected int pPeriodo;
    protected int pOrdenacao;
    /**
     * Starts at -1 rather than 0, so a query whose priority was never set is not restricted by
     * priority.
     */
    protected int pPrioridade = -1;

    /**
     * Subclasses assign it as a whole list, and getResultado() hands out this same list, not a
     * copy.
     */
    protected ArrayList<HashMap<String, String>> mResultado;
    //endregion

    PedidoFiltroConsultaServidor() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    public void consultar(Activity context) throws DBXException {
        // The filter setters must run before this call, because the subclass reads the fields only
        // when the operation executes.
        execute(context);
    }

    public ArrayList<HashMap<String, String>> getResultado() {
        return mResultado;
    }

    //region Propriedades
    public Date getpPeriodoInicial() {
        return pPeriodoInicial;
    }

    public void setpPeriodoInicial(Date pPeriodoInicial) {
        this.pPeriodoInicial = pPeriodoInicial;
    }

    public Date getpPeriodoFinal() {
        return pPeriodoFinal;
    }

    public void setpPeriodoFinal(Date pPeriodoFinal) {
        this.pPeriodoFinal = pPeriodoFinal;
    }

    public String getpNroPedido() {
        return pNroPedido;
    }

    public void setpNroPedido(String pNroPedido) {
        this.pNroPedido = pNroPedido;
    }

    public int getpPeriodo() {
        return pPeriodo;
    }

    public void setpPeriodo(int pPeriodo) {
        this.pPeriodo = pPeriodo;
    }

    public int getpOrdenacao() {
        return pOrdenacao;
    }

    public void setpOrdenacao(int pOrdenacao) {
        this.pOrdenacao = pOrdenacao;
    }

    /** -1 = todas as prioridades. */
    public int getpPrioridade() {
        return pPrioridade;
    }

    public void setpPrioridade(int pPrioridade) {
        this.pPrioridade = pPrioridade;
    }
    //endregion
}
