// Replication server stand-in (test/README program, not app code): server method
// CnsPedidoControleEntrega: the orders of the delivery lists (store pickup, own fleet, carrier), to be
// dispatched or waiting for delivery.
package servidor.comandos.entrega;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class CnsPedidoControleEntrega implements Comando {
    /** PedidoVendaLogConsultaServidor.PedidoEntregaStatus: 0 pendente (enviado, não entregue), 1 sem entrega. */
    static final int FILTRO_PENDENTE = 0;

    @Override
    public String getNome() {
        return "CnsPedidoControleEntrega";
    }

    /**
     * Parâmetros: empresa (null/0 = todas), nro do pedido (null = todos), período (PeriodoTipo: 0
     * emissão, 1 baixa), data inicial, data final (null = sem limite), ordenação (EntregaOrdenacao),
     * tipo de entrega (ControleEntregaTipo), prioridade (-1 = todas), enviando, status (filtro acima).
     * Enviando lista só os pedidos sem entrega; senão o filtro de status decide. Cancelados não entram.
     */
    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        int tipo = EntregaSql.inteiro(parametros.get(6));
        boolean enviando = Boolean.TRUE.equals(parametros.get(8));
        boolean pendente = !enviando && EntregaSql.inteiro(parametros.get(9)) == FILTRO_PENDENTE;

        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(EntregaSql.SELECT)
                .append(" WHERE CE.FK_SYS_CONTROLE_ENTREGA_TIPO = ? AND P.STATUS <> ? AND CE.STATUS IN ")
                .append(pendente ? EntregaSql.PENDENTE_ENTREGA : EntregaSql.PENDENTE_ENVIO);
        args.add(tipo);
        args.add(EntregaSql.PEDIDO_CANCELADO);

        if (EntregaSql.inteiro(parametros.get(0)) != 0) {
            sql.append(" AND P.FK_EMPRESA = ?");
            args.add(EntregaSql.inteiro(parametros.get(0)));
        }
        if (!EntregaSql.texto(parametros.get(1)).isEmpty()) {
            sql.append(" AND P.NRO_PEDIDO = ?");
            args.add(EntregaSql.texto(parametros.get(1)));
        }
        String periodo = EntregaSql.inteiro(parametros.get(2)) == 1 ? "P.DATA_BAIXA" : "P.DATA_EMISSAO";
        if (parametros.get(3) != null) {
            sql.append(" AND CAST(").append(periodo).append(" AS DATE) >= CAST(? AS DATE)");
            args.add(Timestamp.valueOf(EntregaSql.texto(parametros.get(3))));
        }
        if (parametros.get(4) != null) {
            sql.append(" AND CAST(").append(periodo).append(" AS DATE) <= CAST(? AS DATE)");
            args.add(Timestamp.valueOf(EntregaSql.texto(parametros.get(4))));
        }
        if (EntregaSql.inteiro(parametros.get(7)) >= 0) {
            sql.append(" AND COALESCE(P.PRIORIDADE_ENTREGA, 0) = ?");
            args.add(EntregaSql.inteiro(parametros.get(7)));
        }

        switch (EntregaSql.inteiro(parametros.get(5))) {
            case 1:
                sql.append(" ORDER BY COALESCE(P.PRIORIDADE_ENTREGA, 0) DESC, P.DATA_EMISSAO");
                break;
            case 2:
                sql.append(" ORDER BY P.NRO_PEDIDO");
                break;
            default:
                sql.append(" ORDER BY P.DATA_EMISSAO, P.ID");
                break;
        }
        return Banco.consultar(banco, sql.toString(), args.toArray());
    }
}
