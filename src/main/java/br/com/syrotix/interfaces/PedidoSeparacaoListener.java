package br.com.syrotix.interfaces;

import genericFutura.model.pedido.PedidoSeparacao;

/**
 * Implementada pela tela de separação para entregar aos fragmentos a separação em edição.
 */
public interface PedidoSeparacaoListener {
    PedidoSeparacao getPedidoSeparacao();
}
