package br.com.syrotix.lib.tipo;

import br.com.syrotix.R;

import futura.android.application.br.ApplicationContext;

/**
 * Tipos dos pedidos. Os valores são gravados e enviados ao servidor pelo ordinal, então a ordem das
 * constantes é fixa.
 */
public class TiposPedido {

    /** Situação da conferência simples do pedido (coluna situacao). */
    public enum PedidoSituacao {
        NAO_CONFERIDO,
        CONFERIDO
    }

    /** Origem do pedido (coluna origem); o título aparece nos cartões das listas. */
    public enum PedidoOrigem {
        RETAGUARDA(R.string.pedido_origem_retaguarda),
        FUTURA_MOBILE(R.string.pedido_origem_futura_mobile),
        PDV(R.string.pedido_origem_pdv),
        ECOMMERCE(R.string.pedido_origem_ecommerce);

        private final int mTitulo;

        PedidoOrigem(int titulo) {
            mTitulo = titulo;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mTitulo);
        }
    }

    /** Tipo do tipo de pedido (coluna tipo de tipo_pedido). */
    public enum TipoPedidoTipo {
        VENDA,
        ORCAMENTO_VENDA,
        COMPRA,
        DEVOLUCAO_VENDA
    }

    /** Prioridade de entrega (coluna prioridade_entrega), da menor para a maior. */
    public enum PrioridadeEntregaTipo {
        BAIXA,
        MEDIA,
        ALTA,
        URGENTE;

        /** The column as text; an empty or out-of-range value is BAIXA, the server's default. */
        public static PrioridadeEntregaTipo deTexto(String pValor) {
            int prioridade = "".equals(pValor) ? 0 : Integer.valueOf(pValor);
            return (prioridade < 0 || prioridade >= values().length) ? BAIXA : values()[prioridade];
        }
    }

    /** Status da conferência do processo de venda; o título aparece nos cartões. */
    public enum ConferenciaStatusTipo {
        INICIADO(R.string.conferencia_status_iniciado),
        FINALIZADO(R.string.conferencia_status_finalizado);

        private final int mTitulo;

        ConferenciaStatusTipo(int titulo) {
            mTitulo = titulo;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mTitulo);
        }
    }

    /** Status da separação, no mesmo índice de ConferenciaStatusTipo (que dá a cor). */
    public enum SeparacaoStatusTipo {
        INICIADO(R.string.separacao_status_iniciado),
        FINALIZADO(R.string.separacao_status_finalizado);

        private final int mTitulo;

        SeparacaoStatusTipo(int titulo) {
            mTitulo = titulo;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mTitulo);
        }
    }

    /** Ordenação das consultas de pedidos do processo de venda. */
    public enum EntregaOrdenacao {
        DATA_EMISSAO,
        PRIORIDADE,
        NRO_PEDIDO
    }

    /** Tipo de entrega do pedido; mesma ordem de ControleEntregaTipo. */
    public enum TipoEntregaTipo {
        RETIRA,
        ENTREGAPROPRIA,
        TRANSPORTADORA
    }

    /** Tipo de controle de entrega usado nos filtros das consultas; mesma ordem de TipoEntregaTipo. */
    public enum ControleEntregaTipo {
        RETIRA,
        ENTREGA_PROPRIA,
        TRANSPORTADORA
    }

    /** Status de entrega do pedido (coluna status das consultas de entrega). */
    public enum PedidoEntregaStatus {
        SEM_ENTREGA,
        PARCIAL_ENTREGUE,
        ENTREGUE,
        ENVIADO,
        PARCIAL_ENVIADO,
        AGUARDANDO_COLETA
    }
}
