package br.com.syrotix.view;

/**
 * Mais informações do produto aberta pela tela de fotos (extras produto_id e produto_imagem_id, a
 * foto tocada). Classe própria para o voltar retornar à tela de fotos.
 */
public class ProdutoImagemCameraMaisInfoView extends ProdutoMaisInfoView {
}
