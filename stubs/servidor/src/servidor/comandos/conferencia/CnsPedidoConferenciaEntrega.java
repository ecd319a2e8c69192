// Replication server stand-in (test/README program, not app code): server method
// CnsPedidoConferenciaEntrega: orders waiting for the delivery check, with their last check.
package servidor.comandos.conferencia;

public class CnsPedidoConferenciaEntrega extends CnsPedidoConferenciaVenda {
    static final int PROCESSO_CONFERENCIA_ENTREGA = 3;

    @Override
    public String getNome() {
        return "CnsPedidoConferenciaEntrega";
    }

    @Override
    protected int getProcesso() {
        return PROCESSO_CONFERENCIA_ENTREGA;
    }

    @Override
    protected int getTipoConferencia() {
        return GerarPedidoConferencia.TIPO_ENTREGA;
    }
}
