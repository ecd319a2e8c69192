// Replication server stand-in (test/README program, not app code): server method
// CnsPedidoConferenciaVenda: orders waiting for the sale-process check, with their last check.
package servidor.comandos.conferencia;

import java.util.Collections;
import java.util.List;

public class CnsPedidoConferenciaVenda extends ConsultaPedidoProcesso {
    static final int PROCESSO_CONFERENCIA = 1;

    @Override
    public String getNome() {
        return "CnsPedidoConferenciaVenda";
    }

    @Override
    protected int getProcesso() {
        return PROCESSO_CONFERENCIA;
    }

    /** A conferência mais recente do pedido e do tipo, de qualquer usuário. */
    protected int getTipoConferencia() {
        return GerarPedidoConferencia.TIPO_VENDA;
    }

    @Override
    protected String getColunasRegistro() {
        return "X.ID CONFERENCIA_ID, X.DATA_HORA_INICIO, X.DATA_HORA_FIM, X.STATUS STATUS_CONF";
    }

    @Override
    protected String getJuncaoRegistro() {
        return "LEFT JOIN PEDIDO_CONFERENCIA X ON (X.ID = (SELECT MAX(PC.ID) FROM PEDIDO_CONFERENCIA PC WHERE PC.FK_PEDIDO = P.ID AND PC.TIPO = ?))";
    }

    @Override
    protected List<Object> getJuncaoParametros(List<Object> parametros) {
        return Collections.singletonList((Object) getTipoConferencia());
    }
}
