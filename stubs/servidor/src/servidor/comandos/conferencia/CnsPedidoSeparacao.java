// Replication server stand-in (test/README program, not app code): server method CnsPedidoSeparacao:
// orders waiting for separation, with the calling user's last separation of each.
package servidor.comandos.conferencia;

import java.util.Collections;
import java.util.List;

public class CnsPedidoSeparacao extends ConsultaPedidoProcesso {
    static final int PROCESSO_SEPARACAO = 2;

    @Override
    public String getNome() {
        return "CnsPedidoSeparacao";
    }

    @Override
    protected int getProcesso() {
        return PROCESSO_SEPARACAO;
    }

    @Override
    protected String getColunasRegistro() {
        return "X.ID SEPARACAO_ID, X.DATA_HORA_INICIO, X.DATA_HORA_FIM, X.STATUS LKP_SEP_STATUS";
    }

    /** Cada usuário separa o pedido na sua própria separação. */
    @Override
    protected String getJuncaoRegistro() {
        return "LEFT JOIN PEDIDO_SEPARACAO X ON (X.ID = (SELECT MAX(PS.ID) FROM PEDIDO_SEPARACAO PS WHERE PS.FK_PEDIDO = P.ID AND PS.FK_USUARIO = ?))";
    }

    @Override
    protected List<Object> getJuncaoParametros(List<Object> parametros) {
        return Collections.singletonList((Object) inteiro(parametros.get(10)));
    }

    /** 12º parâmetro: o nro (id) de uma separação do pedido. */
    @Override
    protected String getFiltroEtapa(List<Object> parametros, List<Object> args) {
        if (parametros.size() < 12 || texto(parametros.get(11)).isEmpty())
            return "";
        args.add(Integer.valueOf(texto(parametros.get(11))));
        return " AND EXISTS (SELECT 1 FROM PEDIDO_SEPARACAO S WHERE S.FK_PEDIDO = P.ID AND S.ID = ?)";
    }
}
