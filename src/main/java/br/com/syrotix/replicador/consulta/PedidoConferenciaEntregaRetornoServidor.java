package br.com.syrotix.replicador.consulta;

/**
 * Abre no servidor a conferência de entrega de um pedido (a mesma conferência do processo de venda,
 * com o tipo ENTREGA) e a grava no aparelho.
 */
public class PedidoConferenciaEntregaRetornoServidor extends PedidoConferenciaRetornoServidor {

    @Override
    protected ConferenciaTipo getConferenciaTipo() {
        return ConferenciaTipo.ENTREGA;
    }
}
