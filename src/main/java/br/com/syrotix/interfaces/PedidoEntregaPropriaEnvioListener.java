package br.com.syrotix.interfaces;

import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;

import java.util.HashMap;

/**
 * Implementada pela consulta de envio da entrega própria: os fragmentos leem a consulta e a
 * seleção do Controle e marcam/desmarcam pedidos por addRemoveLista.
 */
public interface PedidoEntregaPropriaEnvioListener {
    PedidoEntregaPropriaEnvioConsultaView.Controle getControle();

    void addRemoveLista(HashMap<String, String> pedido);
}
