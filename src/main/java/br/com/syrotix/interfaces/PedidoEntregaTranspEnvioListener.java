package br.com.syrotix.interfaces;

import br.com.syrotix.view.PedidoEntregaTranspEnvioConsultaView;

import java.util.HashMap;

/**
 * Implementada pela consulta de envio por transportadora: os fragmentos leem a consulta e a
 * seleção do Controle e marcam/desmarcam pedidos por addRemoveLista.
 */
public interface PedidoEntregaTranspEnvioListener {
    PedidoEntregaTranspEnvioConsultaView.Controle getControle();

    void addRemoveLista(HashMap<String, String> pedido);
}
