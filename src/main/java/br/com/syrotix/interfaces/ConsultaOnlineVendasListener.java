package br.com.syrotix.interfaces;

import br.com.syrotix.consulta.online.controle.ConsultaOnlineVendasControle;

/**
 * Dá acesso aos filtros da consulta online de vendas à tela e aos fragments que os editam.
 */
public interface ConsultaOnlineVendasListener {
    ConsultaOnlineVendasControle getControle();
}
