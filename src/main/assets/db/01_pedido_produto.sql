-- Tabelas locais de produtos, preços, pedidos, conferências, separações, listas e reposições.
-- Datas ficam como texto "yyyy-MM-dd HH:mm:ss". Colunas com ordinais de enums estão indicadas.

-- status: ProdutoLoockup.ProdutoStatus. fator_conversao_tipo: Produto.TipoFatorConversao.
create table produto (
    _id integer primary key,
    descricao text,
    referencia text,
    status integer default 0,
    unidade1 text,
    unidade2 text,
    fator_conversao real,
    fator_conversao_tipo integer default 0,
    itens_caixa real,
    lancamento integer default 0,
    fk_produto_grade integer,
    fk_produto_cor integer,
    fk_produto_tamanho integer,
    fk_produto_especificacao integer
);
create index produto_referencia on produto (referencia);

create table produto_grade (_id integer primary key, descricao text, referencia text);
create table produto_cor (_id integer primary key, descricao text);
create table produto_tamanho (_id integer primary key, descricao text);
create table produto_especificacao (_id integer primary key, descricao text);

-- Códigos de caixa também são linhas daqui (fk_produto pode ficar vazio).
create table produto_codigo_barra (_id integer primary key, fk_produto integer, codigo_barra text);
create index produto_codigo_barra_codigo on produto_codigo_barra (codigo_barra);
create index produto_codigo_barra_produto on produto_codigo_barra (fk_produto);

-- operacao: Produto.TipoFatorConversao.
create table produto_codigo_caixa (
    _id integer primary key,
    fk_cod_bar_caixa integer,
    fk_cod_bar_produto integer,
    operacao integer default 0,
    fator_conversao real default 1
);
create index produto_codigo_caixa_caixa on produto_codigo_caixa (fk_cod_bar_caixa);

-- foto: caminho de arquivo do aparelho ou endereço http.
create table produto_imagem (_id integer primary key, fk_produto integer, foto text, foto_low text);
create index produto_imagem_produto on produto_imagem (fk_produto);

create table produto_estoque (_id integer primary key, fk_produto integer, fk_empresa integer, quantidade real default 0);

create table tabela_preco (_id integer primary key, descricao text, status integer default 0);
create table tabela_preco_item (_id integer primary key, fk_tabela_preco integer, fk_produto integer, valor real default 0);
create index tabela_preco_item_produto on tabela_preco_item (fk_produto, fk_tabela_preco);

-- tipo: TiposPedido.TipoPedidoTipo.
create table tipo_pedido (_id integer primary key, descricao text, tipo integer default 0);

-- status: TiposComum.PedidoStatus. origem: TiposPedido.PedidoOrigem. situacao: TiposPedido.PedidoSituacao.
-- processo_status: status de processo gravado pelas conferências e separações.
create table pedido (
    _id integer primary key,
    nro_pedido text,
    fk_empresa integer,
    fk_cadastro integer,
    fk_tipo_pedido integer,
    fk_tabela_preco integer,
    fk_vendedor integer,
    fk_vendedor_externo integer,
    fk_usuario integer,
    data_emissao text,
    data_baixa text,
    total_pedido real default 0,
    status integer default 0,
    origem integer default 0,
    situacao integer default 0,
    processo_status integer default 0,
    prioridade_entrega integer default 0,
    qtd_volume integer,
    especie text,
    observacao text
);

create table pedido_item (
    _id integer primary key,
    fk_pedido integer,
    sequencia integer default 0,
    fk_produto integer,
    fk_codigo_barra integer,
    quantidade real default 0,
    valor_unitario real default 0,
    quantidade_conferida real default 0,
    quantidade_conf_entrega real default 0
);
create index pedido_item_pedido on pedido_item (fk_pedido);

-- status: TiposComum.PedidoConferenciaVendaStatus.
create table pedido_conferencia (
    _id integer primary key,
    fk_pedido integer,
    fk_usuario integer,
    data_hora_inicio text,
    data_hora_fim text,
    status integer default 0,
    quantidade_volume integer,
    especie text
);
create table pedido_conferencia_item (
    _id integer primary key,
    fk_pedido_conferencia integer,
    fk_produto integer,
    quantidade real default 0,
    quantidade_conferida real default 0
);
create index pedido_conferencia_item_conferencia on pedido_conferencia_item (fk_pedido_conferencia);

-- status: TiposComum.PedidoSeparacaoStatus.
create table pedido_separacao (
    _id integer primary key,
    fk_pedido integer,
    fk_usuario integer,
    data_hora_inicio text,
    data_hora_fim text,
    status integer default 0
);
create table pedido_separacao_item (
    _id integer primary key,
    fk_pedido_separacao integer,
    fk_produto integer,
    quantidade real default 0,
    quantidade_separada real default 0
);
create index pedido_separacao_item_separacao on pedido_separacao_item (fk_pedido_separacao);

-- tipo: ProdutoLista.ProdutoListaTipo.
create table produto_lista (
    _id integer primary key,
    descricao text,
    tipo integer default 0,
    data_hora text,
    fk_empresa integer,
    fk_tabela_preco integer,
    fk_usuario integer,
    fk_cadastro_escola integer
);
create table produto_lista_item (
    _id integer primary key,
    fk_produto_lista integer,
    fk_produto integer,
    quantidade real default 0,
    valor real default 0
);
create index produto_lista_item_lista on produto_lista_item (fk_produto_lista);

-- status: Reposicao.ReposicaoStatus.
create table reposicao (
    _id integer primary key,
    fk_empresa integer,
    fk_solicitador integer,
    data_hora text,
    status integer default 0
);
create table reposicao_item (
    _id integer primary key,
    fk_reposicao integer,
    fk_produto integer,
    quantidade real default 0
);
create index reposicao_item_reposicao on reposicao_item (fk_reposicao);
