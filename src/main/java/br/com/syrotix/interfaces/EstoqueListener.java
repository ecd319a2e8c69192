package br.com.syrotix.interfaces;

import genericFutura.model.pedido.Estoque;

/**
 * Tela de estoque que hospeda os fragments das abas: entrega a consulta de estoque (o produto
 * escolhido) que as abas mostram.
 */
public interface EstoqueListener {
    Estoque getEstoque();
}
