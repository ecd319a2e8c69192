// Replication server stand-in (test/README program, not app code): base of the server methods that
// list the orders waiting in one step of the sale process (sale-process check, separation, delivery
// check), with the check/separation of each order.
package servidor.comandos.conferencia;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Parâmetros, na ordem em que o aparelho os manda: pedido (0 = todos), empresa (0 = todas),
 * cadastro (0 = todos), nro do pedido (vazio = todos), período (PeriodoTipo: 0 emissão, 1 baixa),
 * data inicial, data final, prioridade (-1 = todas), tipo de entrega (0 = todos, senão
 * TipoEntregaTipo), ordenação (EntregaOrdenacao), usuário; a separação acrescenta o nro da separação.
 * Entram os pedidos na etapa getProcesso() (PROCESSO_ATUAL) ainda não finalizada e não cancelados.
 */
abstract class ConsultaPedidoProcesso implements Comando {
    static final int PEDIDO_CANCELADO = 4;
    static final int PROCESSO_FINALIZADO = 1;

    /** ProcessoPedidoStatus da etapa listada. */
    protected abstract int getProcesso();

    /** Colunas do registro da etapa (apelido X) e a junção que o traz (parâmetros em getJuncaoParametros). */
    protected abstract String getColunasRegistro();

    protected abstract String getJuncaoRegistro();

    protected abstract List<Object> getJuncaoParametros(List<Object> parametros);

    /** Filtro a mais da etapa (ex.: nro da separação), já com " AND ". */
    protected String getFiltroEtapa(List<Object> parametros, List<Object> args) {
        return "";
    }

    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        List<Object> args = new ArrayList<>(getJuncaoParametros(parametros));
        StringBuilder sql = new StringBuilder("SELECT P.ID, P.NRO_PEDIDO, P.DATA_EMISSAO, P.TOTAL_PEDIDO, P.ORIGEM, P.PRIORIDADE_ENTREGA, "
                + "P.FK_EMPRESA LKP_EMPRESA_ID, E.FANTASIA LKP_EMPRESA, P.FK_CADASTRO LKP_CADASTRO_ID, "
                + "C.RAZAO_SOCIAL LKP_CADASTRO_RAZAO, C.FANTASIA LKP_CADASTRO_FANTASIA, " + getColunasRegistro() + ", "
                + "T.DESCRICAO LKP_SYS_CONTROLE_ENTREGA_TIPO, CE.FK_SYS_CONTROLE_ENTREGA_TIPO TIPO_ENTREGA, CAST(NULL AS VARCHAR) COR "
                + "FROM PEDIDO P INNER JOIN CADASTRO E ON (E.ID = P.FK_EMPRESA) INNER JOIN CADASTRO C ON (C.ID = P.FK_CADASTRO) "
                + getJuncaoRegistro()
                + " LEFT JOIN PEDIDO_CONTROLE_ENTREGA CE ON (CE.FK_PEDIDO = P.ID)"
                + " LEFT JOIN SYS_CONTROLE_ENTREGA_TIPO T ON (T.ID = CE.FK_SYS_CONTROLE_ENTREGA_TIPO)"
                + " WHERE P.PROCESSO_ATUAL = ? AND P.PROCESSO_STATUS <> ? AND P.STATUS <> ?");
        args.add(getProcesso());
        args.add(PROCESSO_FINALIZADO);
        args.add(PEDIDO_CANCELADO);

        if (inteiro(parametros.get(0)) != 0) {
            sql.append(" AND P.ID = ?");
            args.add(inteiro(parametros.get(0)));
        }
        if (inteiro(parametros.get(1)) != 0) {
            sql.append(" AND P.FK_EMPRESA = ?");
            args.add(inteiro(parametros.get(1)));
        }
        if (inteiro(parametros.get(2)) != 0) {
            sql.append(" AND P.FK_CADASTRO = ?");
            args.add(inteiro(parametros.get(2)));
        }
        if (!texto(parametros.get(3)).isEmpty()) {
            sql.append(" AND P.NRO_PEDIDO = ?");
            args.add(texto(parametros.get(3)));
        }
        String periodo = inteiro(parametros.get(4)) == 1 ? "P.DATA_BAIXA" : "P.DATA_EMISSAO";
        if (parametros.get(5) != null) {
            sql.append(" AND CAST(").append(periodo).append(" AS DATE) >= CAST(? AS DATE)");
            args.add(Timestamp.valueOf(texto(parametros.get(5))));
        }
        if (parametros.get(6) != null) {
            sql.append(" AND CAST(").append(periodo).append(" AS DATE) <= CAST(? AS DATE)");
            args.add(Timestamp.valueOf(texto(parametros.get(6))));
        }
        if (inteiro(parametros.get(7)) >= 0) {
            sql.append(" AND P.PRIORIDADE_ENTREGA = ?");
            args.add(inteiro(parametros.get(7)));
        }
        if (inteiro(parametros.get(8)) != 0) {
            sql.append(" AND CE.FK_SYS_CONTROLE_ENTREGA_TIPO = ?");
            args.add(inteiro(parametros.get(8)));
        }
        sql.append(getFiltroEtapa(parametros, args));

        switch (inteiro(parametros.get(9))) {
            case 1:
                sql.append(" ORDER BY P.PRIORIDADE_ENTREGA DESC, P.DATA_EMISSAO");
                break;
            case 2:
                sql.append(" ORDER BY P.NRO_PEDIDO");
                break;
            default:
                sql.append(" ORDER BY P.DATA_EMISSAO DESC, P.NRO_PEDIDO DESC");
                break;
        }
        return Banco.consultar(banco, sql.toString(), args.toArray());
    }

    static int inteiro(Object valor) {
        return valor == null ? 0 : ((Number) valor).intValue();
    }

    static String texto(Object valor) {
        return valor == null ? "" : String.valueOf(valor).trim();
    }
}
