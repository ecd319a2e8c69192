package br.com.syrotix.lib.tipo;

/**
 * Tipos comuns aos módulos. Os valores são gravados e enviados ao servidor pelo ordinal, então a
 * ordem das constantes é fixa.
 */
public class TiposComum {

    /** Status do pedido (coluna status). */
    public enum PedidoStatus {
        DIGITACAO,
        ABERTO,
        BAIXADO,
        FATURADO,
        CANCELADO
    }

    /** Status da conferência do processo de venda e da conferência de entrega. */
    public enum PedidoConferenciaVendaStatus {
        INICIADO,
        FINALIZADO
    }

    /** Status da separação; FINALIZADO também vai para processo_status do pedido. */
    public enum PedidoSeparacaoStatus {
        INICIADO,
        FINALIZADO
    }

    /** Situação da etapa do processo gravada em processo_status do pedido (mesmos índices de PedidoSeparacaoStatus). */
    public enum ProcessoPedidoSituacao {
        INICIADO,
        FINALIZADO,
        EMERRO
    }

    /** Etapa atual do pedido no processo de venda. */
    public enum ProcessoPedidoStatus {
        PROCESSO_INICIAL,
        CONFERENCIA,
        SEPARACAO,
        CONFERENCIA_ENTREGA,
        ENTREGA,
        PROCESSO_FINALIZADO
    }

    /** Formas de pagamento. */
    public enum TipoPgto {
        DINHEIRO,
        CHEQUE,
        CARTAO_CREDITO,
        CARTAO_DEBITO,
        CREDIARIO,
        TEF,
        TEF_DEBITO,
        TEF_CREDITO,
        TEF_CARTEIRA_DIGITAL,
        PIX,
        PIXESTATICO,
        CREDITOENCOMENDA
    }

    /** Modelo do documento fiscal. */
    public enum NotaFiscalModelo {
        NOTA_FISCAL_ELETRONICA,
        NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL,
        CUPOM_FISCAL_ELETRONICO
    }

    /** XML de documento fiscal pedido ao servidor. */
    public enum NfeXmlTipo {
        NFE_EMISSAO_PROPRIA,
        NFE_EMISSAO_PROPRIA_CANCELADO,
        SAT_EMISSAO_PROPRIA,
        SAT_EMISSAO_PROPRIA_CANCELADO
    }
}
