package br.com.syrotix.view;

/**
 * Entrega de um pedido enviado por transportadora: a mesma tela da entrega própria (extras "tipo" =
 * TRANSPORTADORA e "id"), ligada à consulta de entregas da transportadora no voltar.
 */
public class PedidoEntregaTranspView extends PedidoEntregaPropriaView {
}
