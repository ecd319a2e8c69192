package br.com.syrotix.fragment.movimentacao.interfaces;

import br.com.syrotix.replicador.consulta.PedidoVendaEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ligação entre as abas de log/entregas do pedido e a tela que guarda as consultas e os
 * resultados (PedidoVendaLogView).
 */
public interface IPedidoVendaLogs {
    /** Pede à tela que execute as consultas no servidor (log e, em seguida, entregas). */
    void onActivityExecutarServidor();

    void saveLog(ArrayList<HashMap<String, String>> pConsultaValues);

    void saveEntrega(ArrayList<HashMap<String, String>> pConsultaValues);

    ArrayList<HashMap<String, String>> getLog();

    ArrayList<HashMap<String, String>> getEntrega();

    PedidoVendaLogConsultaServidor getConsultaLog();

    PedidoVendaEntregaConsultaServidor getConsultaEntrega();
}
