package br.com.syrotix.interfaces;

import br.com.syrotix.view.PedidoEntregaTranspEnvioView;

import java.util.ArrayList;

/**
 * Implementada pela tela de envio por transportadora: a lista de pedidos do envio e a edição dos
 * dados de entrega de um deles.
 */
public interface PedidoEntregaTranspListener {
    ArrayList<PedidoEntregaTranspEnvioView.ControleEntrega> getPedidos();

    void editarPedido(PedidoEntregaTranspEnvioView.ControleEntrega pedido);
}
