package br.com.syrotix.interfaces;

import genericFutura.model.pedido.PedidoVendaConferencia;

/**
 * Implementada pelas telas de conferência (processo de venda e entrega) para entregar aos
 * fragmentos a conferência em edição.
 */
public interface PedidoConferenciaVendaListener {
    PedidoVendaConferencia getPedidoVendaConferencia();
}
