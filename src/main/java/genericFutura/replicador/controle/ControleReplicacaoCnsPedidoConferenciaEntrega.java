/*
 * Command that asks the server for pedidos awaiting delivery checking. The caller sets the filter
 * fields with the setters and then runs the command. executar passes all of them to the server
 * routine CnsPedidoConferenciaEntrega in one fixed order and keeps the first returned value as the
 * result array, read through getpRetorno.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.Date;

/**
 * Consulta no servidor (CnsPedidoConferenciaEntrega) os pedidos aguardando a conferência de entrega,
 * com a conferência de cada um. getpRetorno() traz as linhas (objetos coluna → valor).
 */
public class ControleReplicacaoCnsPedidoConferenciaEntrega extends ControleReplicacao {
    /**
     * Each field is sent unchanged as a server argument. Unset ints go as 0, and an unset String
     * or Date goes as null.
     */
    private int pPedidoID;
    private int pEmpresaId;
    private int pCadastroId;
    private String pNroPedido;
    private int pPeriodo;
    private Date pPeriodoInicial;
    private Date pPeriodoFinal;
    private int pPrioridade;
    private int pTipoEntrega;
    private int pOrdenacao;
    private int pUsuarioID;
    private TJSONArray pRetorno;

    public ControleReplicacaoCnsPedidoConferenciaEntrega() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        // The argument order must match the parameter list of the server routine. The first
        // returned element is expected to be a TJSONArray.
        pRetorno = (TJSONArray) servidor.executar("CnsPedidoConferenciaEntrega", pPedidoID, pEmpresaId, pCadastroId, pNroPedido, pPeriodo,
                pPeriodoInicial, pPeriodoFinal, pPrioridade, pTipoEntrega, pOrdenacao, pUsuarioID).get(0);
    }

    /**
     * null until a run succeeds. Because the field is only assigned when the server call returns,
     * it keeps the last successful result; read it from OnSucesso.
     */
    public TJSONArray getpRetorno() {
        return pRetorno;
    }

    public void setpPedidoID(int pPedidoID) {
        this.pPedidoID = pPedidoID;
    }

    public void setpEmpresaId(int pEmpresaId) {
        this.pEmpresaId = pEmpresaId;
    }

    public void setpCadastroId(int pCadastroId) {
        this.pCadastroId = pCadastroId;
    }

    public void setpNroPedido(String pNroPedido) {
        this.pNroPedido = pNroPedido;
    }

    public void setpPeriodo(int pPeriodo) {
        this.pPeriodo = pPeriodo;
    }

    public void setpPeriodoInicial(Date pPeriodoInicial) {
        this.pPeriodoInicial = pPeriodoInicial;
    }

    public void setpPeriodoFinal(Date pPeriodoFinal) {
        this.pPeriodoFinal = pPeriodoFinal;
    }

    public void setpPrioridade(int pPrioridade) {
        this.pPrioridade = pPrioridade;
    }

    public void setpTipoEntrega(int pTipoEntrega) {
        this.pTipoEntrega = pTipoEntrega;
    }

    public void setpOrdenacao(int pOrdenacao) {
        this.pOrdenacao = pOrdenacao;
    }

    public void setpUsuarioID(int pUsuarioID) {
        this.pUsuarioID = pUsuarioID;
    }
}
