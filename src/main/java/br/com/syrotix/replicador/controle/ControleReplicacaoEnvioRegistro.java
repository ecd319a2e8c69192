package br.com.syrotix.replicador.controle;

/**
 * Envio de registros pendentes com as seleções próprias do aplicativo (listas de produtos,
 * reposições, uma conferência); o envio em si é o do ControleReplicacaoEnvioRegistro genérico.
 */
public class ControleReplicacaoEnvioRegistro extends genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro {

    public void BuscaPedidoConferencia(int pedidoConferenciaId) {
        Busca("pedido_conferencia", pedidoConferenciaId);
    }

    public void BuscaProdutoLista(int produtoListaId) {
        Busca("produto_lista", produtoListaId);
    }

    public void BuscaReposicao(int reposicaoId) {
        Busca("reposicao", reposicaoId);
    }
}
