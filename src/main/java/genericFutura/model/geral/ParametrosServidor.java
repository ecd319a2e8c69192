/*
 * Maps one row of parametros_servidor, a mobile configuration received from the server, onto
 * tracked fields registered with addCampo, each paired with its column and value class. The fields
 * are package-private so Parametros reads them directly when getConfig picks this row.
 * ParametrosDispositivo subclasses this class and redirects the same columns to the device table.
 * Enum-valued settings hold ordinals, and the initial values act as the defaults of a new object.
 */
package genericFutura.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Configuração mobile vinda do servidor (tabela parametros_servidor, uma linha por configuração).
 * O aparelho grava as mesmas colunas em parametros_dispositivo; Parametros lê desta quando o
 * aparelho usa a configuração do servidor. Tipos guardados como ordinal.
 */
public class ParametrosServidor extends BaseCadastro {
    TrackableField<String> Descricao = addCampo("descricao", new TrackableField<String>(null), String.class);

    //region Padrões da venda
    TrackableField<Integer> Empresa = addCampo("fk_empresa", new TrackableField<Integer>(null), Integer.class);
    /**
     * Foreign keys start null, meaning no default is chosen; Parametros returns them as Integer
     * without replacing null.
     */
    TrackableField<Integer> TabelaPrecoPadrao = addCampo("fk_tabela_preco", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> TipoPedido = addCampo("fk_tipo_pedido", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> Cliente = addCampo("fk_cliente", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> Vendedor = addCampo("fk_vendedor", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> VendedorExterno = addCampo("fk_vendedor_externo", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> Terminal = addCampo("fk_terminal", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> UsuarioPadrao = addCampo("fk_usuario_padrao", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Boolean> ControlaUsuario = addCampo("controla_usuario", new TrackableField<Boolean>(false), Boolean.class);
    /**
     * Ordinal of Tipos.ControlaProcessoVenda; 0 picks its first constant.
     */
    TrackableField<Integer> ControlaProcessoVenda = addCampo("controla_processo_venda", new TrackableField<Integer>(0), Integer.class);
    /**
     * Ordinal of ParametrosTipos.UsuarioVendedorTipo: 0 takes the vendor from the logged user, 1
     * from these parameters.
     */
    TrackableField<Integer> UsuarioVendedor = addCampo("usuario_vendedor", new TrackableField<Integer>(0), Integer.class);
    TrackableField<Integer> VendedorVisualizaClientes = addCampo("vendedor_visualiza_clientes", new TrackableField<Integer>(0), Integer.class);
    TrackableField<Integer> VendedorVisualizaVendas = addCampo("vendedor_visualiza_vendas", new TrackableField<Integer>(0), Integer.class);
    //endregion

    //region Digitação de produtos
    TrackableField<Integer> ProdutoCodigoTipo = addCampo("produto_codigo_tipo", new TrackableField<Integer>(0), Integer.class);
    /**
     * Ordinal of ParametrosTipos.DispositivoTipo; 0 is SMARTPHONE.
     */
    TrackableField<Integer> ProdutoDigitacaoTipo = addCampo("produto_digitacao_tipo", new TrackableField<Integer>(0), Integer.class);
    /**
     * Ordinal of ParametrosTipos.LeitorCodigoBarrasTipo; 0 is GOOGLE.
     */
    TrackableField<Integer> TipoLeitorCodigoBarras = addCampo("tipo_leitor_codigo_barras", new TrackableField<Integer>(0), Integer.class);
    TrackableField<Boolean> UtilizaProdutoCodigoCaixa = addCampo("utiliza_produto_codigo_caixa", new TrackableField<Boolean>(false), Boolean.class);
    TrackableField<Boolean> ConferenciaQuantidadeDigita = addCampo("conferencia_quantidade_digita", new TrackableField<Boolean>(false), Boolean.class);
    TrackableField<Boolean> VendaQuantidadeDigita = addCampo("venda_quantidade_digita", new TrackableField<Boolean>(false), Boolean.class);
    TrackableField<Boolean> VendaValorDigita = addCampo("venda_valor_digita", new TrackableField<Boolean>(false), Boolean.class);
    TrackableField<Boolean> AvisaItemRepetidoBalanco = addCampo("avisa_item_repetido_balanco", new TrackableField<Boolean>(false), Boolean.class);
    /**
     * Ordinal of PermiteMeiaCaixaTipo rather than a boolean column, so 0 means NAO and 1 means
     * SIM.
     */
    TrackableField<Integer> PermiteMeiaCaixa = addCampo("permite_meia_caixa", new TrackableField<Integer>(0), Integer.class);
    /**
     * Number of decimal places for values; the default 2 gives the mask "#,##0.00" in Parametros.
     */
    TrackableField<Integer> CasasDecimaisValor = addCampo("casas_decimais_valor", new TrackableField<Integer>(2), Integer.class);
    /**
     * Decimal places for quantities, read as an int by Parametros, with null becoming 0 and so a
     * mask with no decimals.
     */
    TrackableField<Integer> CasasDecimaisQuantidade = addCampo("casas_decimais_quantidade", new TrackableField<Integer>(2), Integer.class);
    //endregion

    //region Baixa do pedido
    TrackableField<Boolean> PedidoBaixaUtiliza = addCampo("pedido_baixa_utiliza", new TrackableField<Boolean>(false), Boolean.class);
    /**
     * Ordinal of PedidoBaixaTipo; 0 is FUTURA_SERVER.
     */
    TrackableField<Integer> TipoPedidoBaixa = addCampo("tipo_pedido_baixa", new TrackableField<Integer>(0), Integer.class);
    /**
     * Ordinal of Tipos.PedidoBaixaAutomaticaTipo, default 0.
     */
    TrackableField<Integer> TipoPedidoBaixaAutomatica = addCampo("tipo_pedido_baixa_automatica", new TrackableField<Integer>(0), Integer.class);
    TrackableField<Integer> PedidoBaixaNroCaixa = addCampo("pedido_baixa_nro_caixa", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Boolean> ImprimeDocAuxiliar = addCampo("imprime_doc_auxiliar", new TrackableField<Boolean>(false), Boolean.class);
    //endregion

    //region Listas
    TrackableField<Integer> TipoListaPadrao = addCampo("tipo_lista_padrao", new TrackableField<Integer>(0), Integer.class);
    TrackableField<Integer> OrdemListaPadrao = addCampo("ordem_lista_padrao", new TrackableField<Integer>(0), Integer.class);
    //endregion

    //region Impressora bluetooth
    TrackableField<Boolean> UtilizaImpressoraBluetooth = addCampo("utiliza_impressora_bluetooth", new TrackableField<Boolean>(false), Boolean.class);
    /**
     * Ordinal of BluetoothPrinterBuilder.BluetoothPrinterType; Parametros maps null to the first
     * type.
     */
    TrackableField<Integer> ImpressoraBluetoothTipo = addCampo("impressora_bluetooth_tipo", new TrackableField<Integer>(0), Integer.class);
    TrackableField<Integer> ImpressoraBluetooth = addCampo("impressora_bluetooth", new TrackableField<Integer>(null), Integer.class);
    TrackableField<String> ImpressoraBluetoothNome = addCampo("impressora_bluetooth_nome", new TrackableField<String>(null), String.class);
    /**
     * Layout ids from layout_impressao; Parametros turns a null FuturaMobile layout into 0 but
     * leaves the other two layouts null.
     */
    TrackableField<Integer> LayoutFuturaMobile = addCampo("fk_layout_futura_mobile", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> LayoutListaEscolar = addCampo("fk_layout_lista_escolar", new TrackableField<Integer>(null), Integer.class);
    TrackableField<Integer> LayoutMovimentacaoCaixa = addCampo("fk_layout_movimentacao_caixa", new TrackableField<Integer>(null), Integer.class);
    //endregion

    @Override
    protected String getTabela() {
        // Overridden by ParametrosDispositivo, which reuses every column above in
        // parametros_dispositivo.
        return "parametros_servidor";
    }
}
