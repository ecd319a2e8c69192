-- Ações do pedido de venda: pagamentos da baixa e documentos fiscais do pedido, recebidos do
-- servidor junto com o pedido. tipo_pgto: TiposComum.TipoPgto. modelo: TiposComum.NotaFiscalModelo.
-- status da nota: 0 = emitida, 1 = cancelada.
create table pedido_pgto (
    _id integer primary key,
    fk_pedido integer,
    tipo_pgto integer default 0,
    valor real default 0
);
create index pedido_pgto_pedido on pedido_pgto (fk_pedido);

create table nota_fiscal (
    _id integer primary key,
    fk_pedido integer,
    modelo integer default 0,
    numero integer,
    serie integer,
    chave text,
    status integer default 0
);
create index nota_fiscal_pedido on nota_fiscal (fk_pedido);
