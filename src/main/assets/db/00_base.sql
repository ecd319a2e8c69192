-- Tabelas locais de parâmetros, cadastros, usuários, caixa e promoções.
-- Datas ficam como texto "yyyy-MM-dd HH:mm:ss". Colunas com ordinais de enums estão indicadas.
-- Colunas chk_* e booleanas guardam 0/1.

-- Configurações mobile vindas do servidor (uma linha por configuração).
-- controla_processo_venda: Tipos.ControlaProcessoVenda. usuario_vendedor: ParametrosTipos.UsuarioVendedorTipo.
-- vendedor_visualiza_clientes: ParametrosTipos.VisualizacaoVendedorTipo.
-- vendedor_visualiza_vendas: ParametrosTipos.VisualizacaoVendasVendedorTipo.
-- produto_codigo_tipo: ParametrosTipos.ProdutoCodigoTipo. produto_digitacao_tipo: ParametrosTipos.DispositivoTipo.
-- tipo_leitor_codigo_barras: ParametrosTipos.LeitorCodigoBarrasTipo. permite_meia_caixa: ParametrosTipos.PermiteMeiaCaixaTipo.
-- tipo_pedido_baixa: ParametrosTipos.PedidoBaixaTipo. tipo_pedido_baixa_automatica: Tipos.PedidoBaixaAutomaticaTipo.
-- tipo_lista_padrao: Tipos.TipoLista. ordem_lista_padrao: Tipos.OrdemLista.
-- impressora_bluetooth_tipo: BluetoothPrinterBuilder.BluetoothPrinterType. fk_layout_*: layout_impressao.
-- fk_usuario_padrao: sys_usuario atual com controle de usuário desligado (ControleAcesso.getUser_current).
create table parametros_servidor (
    _id integer primary key,
    descricao text,
    fk_empresa integer,
    fk_tabela_preco integer,
    fk_tipo_pedido integer,
    fk_cliente integer,
    fk_vendedor integer,
    fk_vendedor_externo integer,
    fk_terminal integer,
    fk_usuario_padrao integer,
    controla_usuario integer default 0,
    controla_processo_venda integer default 0,
    usuario_vendedor integer default 0,
    vendedor_visualiza_clientes integer default 0,
    vendedor_visualiza_vendas integer default 0,
    produto_codigo_tipo integer default 0,
    produto_digitacao_tipo integer default 0,
    tipo_leitor_codigo_barras integer default 0,
    utiliza_produto_codigo_caixa integer default 0,
    conferencia_quantidade_digita integer default 0,
    venda_quantidade_digita integer default 0,
    venda_valor_digita integer default 0,
    avisa_item_repetido_balanco integer default 0,
    permite_meia_caixa integer default 0,
    casas_decimais_valor integer default 2,
    casas_decimais_quantidade integer default 2,
    pedido_baixa_utiliza integer default 0,
    tipo_pedido_baixa integer default 0,
    tipo_pedido_baixa_automatica integer default 0,
    pedido_baixa_nro_caixa integer,
    imprime_doc_auxiliar integer default 0,
    tipo_lista_padrao integer default 0,
    ordem_lista_padrao integer default 0,
    utiliza_impressora_bluetooth integer default 0,
    impressora_bluetooth_tipo integer default 0,
    impressora_bluetooth integer,
    impressora_bluetooth_nome text,
    fk_layout_futura_mobile integer,
    fk_layout_lista_escolar integer,
    fk_layout_movimentacao_caixa integer
);

-- Parâmetros do aparelho: linha única _id = 1, com as colunas de parametros_servidor (valores do
-- aparelho, usados quando usa_config_servidor = 0) e as do aparelho.
-- tema: ParametrosTipos.TemaTipo. servidor_preferencial: ReplicadorConfig.ServidorPreferencial.
-- O aparelho está ativado quando a linha existe com servidor_id_cliente preenchido.
create table parametros_dispositivo (
    _id integer primary key,
    descricao text,
    fk_empresa integer,
    fk_tabela_preco integer,
    fk_tipo_pedido integer,
    fk_cliente integer,
    fk_vendedor integer,
    fk_vendedor_externo integer,
    fk_terminal integer,
    fk_usuario_padrao integer,
    controla_usuario integer default 0,
    controla_processo_venda integer default 0,
    usuario_vendedor integer default 0,
    vendedor_visualiza_clientes integer default 0,
    vendedor_visualiza_vendas integer default 0,
    produto_codigo_tipo integer default 0,
    produto_digitacao_tipo integer default 0,
    tipo_leitor_codigo_barras integer default 0,
    utiliza_produto_codigo_caixa integer default 0,
    conferencia_quantidade_digita integer default 0,
    venda_quantidade_digita integer default 0,
    venda_valor_digita integer default 0,
    avisa_item_repetido_balanco integer default 0,
    permite_meia_caixa integer default 0,
    casas_decimais_valor integer default 2,
    casas_decimais_quantidade integer default 2,
    pedido_baixa_utiliza integer default 0,
    tipo_pedido_baixa integer default 0,
    tipo_pedido_baixa_automatica integer default 0,
    pedido_baixa_nro_caixa integer,
    imprime_doc_auxiliar integer default 0,
    tipo_lista_padrao integer default 0,
    ordem_lista_padrao integer default 0,
    utiliza_impressora_bluetooth integer default 0,
    impressora_bluetooth_tipo integer default 0,
    impressora_bluetooth integer,
    impressora_bluetooth_nome text,
    fk_layout_futura_mobile integer,
    fk_layout_lista_escolar integer,
    fk_layout_movimentacao_caixa integer,
    tema integer default 0,
    servidor_ip text,
    servidor_porta integer,
    servidor_iplocal text,
    servidor_portalocal integer,
    servidor_usuario text,
    servidor_senha text,
    servidor_preferencial integer default 0,
    servidor_id_cliente integer,
    autenticacao_local integer default 0,
    fk_configuracao_mobile integer,
    usa_config_servidor integer default 0
);

-- Cadastros (empresas, clientes, fornecedores, vendedores, transportadoras).
-- status: TiposCadastro.CadastroStatus.
create table cadastro (
    _id integer primary key,
    fantasia text,
    e_mail text,
    chk_empresa integer default 0,
    chk_cliente integer default 0,
    chk_fornecedor integer default 0,
    chk_vendedor integer default 0,
    chk_transportadora integer default 0,
    negativado integer default 0,
    status integer default 0
);

-- tipo_endereco: CadastroEndereco.CadastroEnderecoTipo.
create table cadastro_endereco (
    _id integer primary key,
    fk_cadastro integer,
    tipo_endereco integer default 0,
    descricao text,
    cep text,
    logradouro text,
    numero text,
    complemento text,
    bairro text,
    cidade text,
    uf text
);
create index cadastro_endereco_cadastro on cadastro_endereco (fk_cadastro);

-- Usuários e seus módulos permitidos (modulo = ModuloAcesso.getId()).
create table sys_usuario (
    _id integer primary key,
    nome text,
    senha text,
    fk_funcionario integer
);

create table sys_usuario_permissao (
    _id integer primary key,
    fk_sys_usuario integer,
    modulo integer
);
create index sys_usuario_permissao_usuario on sys_usuario_permissao (fk_sys_usuario, modulo);

-- Controle de caixa: terminais e caixas abertos (fechamento_data_hora nulo) ou fechados.
create table terminal (
    _id integer primary key,
    cod_terminal integer
);

create table caixa (
    _id integer primary key,
    fk_terminal integer,
    fk_sys_usuario integer,
    abertura_data_hora text,
    fechamento_data_hora text
);

-- Promoções de venda. tipo: ParametrosTipos.PedidoDescontoTipo.
-- abrangencia: PedidoDescontoVendaDB.PedidoDescontoAbrangencia. data_inicio/data_fim: vigência (nulas = sem limite).
create table pedido_desconto (
    _id integer primary key,
    fk_empresa integer,
    fk_produto integer,
    abrangencia integer default 0,
    tipo integer default 0,
    produto_desconto real default 0,
    levex_quant_leve real default 0,
    levex_quant_pague real default 0,
    acimax_quantidade real default 0,
    acimax_desconto real default 0,
    trtb_quantidade real default 0,
    multi_quantidade real default 0,
    multi_desconto_variavel real default 0,
    data_inicio text,
    data_fim text
);

-- Produtos de uma promoção multiproduto.
create table pedido_desconto_item (
    _id integer primary key,
    fk_pedido_desconto integer,
    fk_produto integer
);
create index pedido_desconto_item_desconto on pedido_desconto_item (fk_pedido_desconto);
