package genericFutura.bluetooth.layout;

/**
 * Layouts de impressão (tabela layout_impressao); a coluna tipo guarda o ordinal de LayoutTipo.
 */
public class Layout
{
    public enum LayoutTipo
    {
        FUTURA_MOBILE,
        LISTA_ESCOLAR,
        MOVIMENTACAO_CAIXA_MOBILE
    }
}
