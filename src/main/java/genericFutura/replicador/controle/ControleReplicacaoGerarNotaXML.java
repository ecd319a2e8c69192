package genericFutura.replicador.controle;

/**
 * Geração do documento fiscal cujo XML é impresso no aparelho (impressora bluetooth): o mesmo
 * comando de ControleReplicacaoGerarNota, lido por getXml().
 */
public class ControleReplicacaoGerarNotaXML extends ControleReplicacaoGerarNota {
}
