package br.com.syrotix.interfaces;

import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

/**
 * Implementada pela tela do endereço de entrega: o cliente e o endereço em edição.
 */
public interface ClientesCadastroEnderecoEntregaListener {
    Cadastro getCadastro();

    CadastroEndereco getCadastroEndereco();
}
