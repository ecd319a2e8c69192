package genericFutura.model.geral;

import br.com.syrotix.R;

/** Tipos dos parâmetros; gravados nas tabelas de parâmetros pelo ordinal. */
public class ParametrosTipos {

    /** Tema do aplicativo; o índice é o id de tema da tela de aparência. */
    public enum TemaTipo {
        FUTURA_BLUE(R.style.AppTheme_Blue),
        FUTURA_LIGHT(R.style.AppTheme_Light),
        FUTURA_DARK(R.style.AppTheme_Dark),
        FUTURA_RED(R.style.AppTheme_Red),
        FUTURA_TEAL(R.style.AppTheme_Teal),
        FUTURA_INDIGO(R.style.AppTheme_Indigo),
        FUTURA_DEEP(R.style.AppTheme_Deep),
        FUTURA_GREEN(R.style.AppTheme_Green);

        private final int mResId;

        TemaTipo(int resId) {
            mResId = resId;
        }

        public int getResId() {
            return mResId;
        }
    }

    /** Aparelho usado na digitação de produtos; no COLETOR o leitor age como teclado. */
    public enum DispositivoTipo {
        SMARTPHONE,
        COLETOR
    }

    /** Código pelo qual o produto é digitado ou lido. */
    public enum ProdutoCodigoTipo {
        CODIGO_BARRA,
        REFERENCIA,
        ID,
        CODIGO_BARRA_REFERENCIA,
        REFERENCIA_CODIGO_BARRA
    }

    /** Leitor de código de barras da câmera. */
    public enum LeitorCodigoBarrasTipo {
        GOOGLE,
        BARCODE
    }

    /** Clientes que o vendedor enxerga. */
    public enum VisualizacaoVendedorTipo {
        SEM_CONTROLE,
        APENAS_VENDEDOR
    }

    /** Vendas que o vendedor enxerga. */
    public enum VisualizacaoVendasVendedorTipo {
        SEM_CONTROLE,
        APENAS_VENDEDOR
    }

    /** De onde vem o vendedor do pedido: do usuário logado ou dos parâmetros. */
    public enum UsuarioVendedorTipo {
        USUARIO,
        PARAMETROS
    }

    public enum PermiteMeiaCaixaTipo {
        NAO,
        SIM
    }

    /** Onde o pedido é baixado (recebido). */
    public enum PedidoBaixaTipo {
        FUTURA_SERVER,
        PDV,
        PDV_CONTROLE_CAIXA,
        PDV_CONTROLE_CAIXA_MULTIDIAS
    }

    /** Tipo da promoção (coluna tipo de pedido_desconto). */
    public enum PedidoDescontoTipo {
        LeveXPagueY,
        PercentualDesconto,
        ValorDesconto,
        AcimaXDescontoY,
        AcimaXtrocaTabela,
        MultiProduto_DescontoXAcimaDeYProdutos
    }
}
