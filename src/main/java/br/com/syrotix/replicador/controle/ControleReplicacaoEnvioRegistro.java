package br.com.syrotix.replicador.controle;

/**
 * Envio de registros pendentes com as seleções próprias do aplicativo (listas de produtos,
 * reposições, uma conferência); o envio em si é o do ControleReplicacaoEnvioRegistro genérico.
 */
public class ControleReplicacaoEnvioRegistro extends genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro {

    /** A conferência simples fica no próprio pedido (situação e quantidade conferida dos itens). */
    public void BuscaPedidoConferencia(int pedidoId) {
        Busca("pedido", pedidoId);
    }

    public void BuscaProdutoLista(int produtoListaId) {
        Busca("produto_lista", produtoListaId);
    }

    public void BuscaReposicao(int reposicaoId) {
        Busca("reposicao", reposicaoId);
    }
}
