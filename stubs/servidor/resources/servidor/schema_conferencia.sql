-- Replication server stand-in: tables and columns of order checking, separation and store pickup
-- (conferência, separação, retira loja), loaded after schema.sql.

-- Chave de acesso (44 dígitos) da NF-e do pedido, lida do QR code/código de barras da nota.
ALTER TABLE PEDIDO ADD COLUMN IF NOT EXISTS CHAVE_ACESSO VARCHAR(44);
-- Período BAIXA das consultas (PedidoConsultaDB.PeriodoTipo.BAIXA = coluna data_baixa).
ALTER TABLE PEDIDO ADD COLUMN IF NOT EXISTS DATA_BAIXA TIMESTAMP;
-- Quantidade conferida na conferência de entrega, distribuída pelos itens do pedido.
ALTER TABLE PEDIDO_ITEM ADD COLUMN IF NOT EXISTS QUANTIDADE_CONF_ENTREGA DECIMAL(15,4) DEFAULT 0;

-- TIPO = PedidoConferenciaRetornoServidor.ConferenciaTipo (0 processo de venda, 1 entrega);
-- STATUS = TiposComum.PedidoConferenciaVendaStatus; volumes e espécie informados ao finalizar.
ALTER TABLE PEDIDO_CONFERENCIA ADD COLUMN IF NOT EXISTS TIPO INTEGER DEFAULT 0;
ALTER TABLE PEDIDO_CONFERENCIA ADD COLUMN IF NOT EXISTS QUANTIDADE_VOLUME INTEGER;
ALTER TABLE PEDIDO_CONFERENCIA ADD COLUMN IF NOT EXISTS ESPECIE VARCHAR(30);

-- Códigos de caixa: o código de barras da caixa (FK_COD_BAR_CAIXA) vale FATOR_CONVERSAO unidades do
-- código do produto (FK_COD_BAR_PRODUTO); OPERACAO = Produto.TipoFatorConversao (0 multiplicação, 1 divisão).
CREATE TABLE IF NOT EXISTS PRODUTO_CODIGO_CAIXA (ID INTEGER PRIMARY KEY, FK_COD_BAR_CAIXA INTEGER NOT NULL,
    FK_COD_BAR_PRODUTO INTEGER NOT NULL, OPERACAO INTEGER DEFAULT 0, FATOR_CONVERSAO DECIMAL(15,4) DEFAULT 1);

-- Grade de produtos (ProdutoGradeDialog): os produtos de uma grade (referência da grade) diferem por
-- cor e tamanho.
CREATE TABLE IF NOT EXISTS PRODUTO_GRADE (ID INTEGER PRIMARY KEY, DESCRICAO VARCHAR(120), REFERENCIA VARCHAR(40));
CREATE TABLE IF NOT EXISTS PRODUTO_COR (ID INTEGER PRIMARY KEY, DESCRICAO VARCHAR(60));
CREATE TABLE IF NOT EXISTS PRODUTO_TAMANHO (ID INTEGER PRIMARY KEY, DESCRICAO VARCHAR(60));
ALTER TABLE PRODUTO ADD COLUMN IF NOT EXISTS FK_PRODUTO_GRADE INTEGER;
ALTER TABLE PRODUTO ADD COLUMN IF NOT EXISTS FK_PRODUTO_COR INTEGER;
ALTER TABLE PRODUTO ADD COLUMN IF NOT EXISTS FK_PRODUTO_TAMANHO INTEGER;
