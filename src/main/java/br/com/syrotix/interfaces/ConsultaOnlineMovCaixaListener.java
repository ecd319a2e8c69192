package br.com.syrotix.interfaces;

import br.com.syrotix.consulta.online.controle.ConsultaOnlineMovCaixaControle;

/**
 * Dá acesso aos filtros da consulta online de movimentação de caixa à tela e aos fragments que os
 * editam.
 */
public interface ConsultaOnlineMovCaixaListener {
    ConsultaOnlineMovCaixaControle getControle();
}
