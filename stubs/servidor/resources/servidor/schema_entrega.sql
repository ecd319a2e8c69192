-- Replication server stand-in: delivery control of the orders (store pickup, own fleet, carrier),
-- loaded after schema.sql.

-- Chave de acesso da NF-e (leitura do código da nota) e data de baixa (período das consultas); também
-- em schema_conferencia.sql.
ALTER TABLE PEDIDO ADD COLUMN IF NOT EXISTS CHAVE_ACESSO VARCHAR(44);
ALTER TABLE PEDIDO ADD COLUMN IF NOT EXISTS DATA_BAIXA TIMESTAMP;

-- Tipos de entrega: ID = TiposPedido.TipoEntregaTipo (0 retira, 1 entrega própria, 2 transportadora).
CREATE TABLE IF NOT EXISTS SYS_CONTROLE_ENTREGA_TIPO (ID INTEGER PRIMARY KEY, DESCRICAO VARCHAR(60));

-- Controle de entrega, um por pedido: FK_SYS_CONTROLE_ENTREGA_TIPO = TipoEntregaTipo, STATUS =
-- TiposPedido.PedidoEntregaStatus (0 sem entrega, 1 parcial entregue, 2 entregue, 3 enviado,
-- 4 parcial enviado, 5 aguardando coleta). Na transportadora: FK_TRANSPORTADORA, DATA_PREVISAO e
-- NRO_ENVIO do envio. DATA_ENVIO / DATA_ENTREGA, USUARIO_ENTREGA e ASSINATURA (JPEG em base64 de quem
-- recebeu) são gravados por GravarEntregas. Cada mudança de status fica também em PEDIDO_ENTREGA.
CREATE TABLE IF NOT EXISTS PEDIDO_CONTROLE_ENTREGA (ID INTEGER PRIMARY KEY, FK_PEDIDO INTEGER NOT NULL UNIQUE,
    FK_SYS_CONTROLE_ENTREGA_TIPO INTEGER NOT NULL, STATUS INTEGER DEFAULT 0 NOT NULL, FK_TRANSPORTADORA INTEGER,
    DATA_PREVISAO DATE, NRO_ENVIO VARCHAR(40), DATA_ENVIO TIMESTAMP, DATA_ENTREGA TIMESTAMP, USUARIO_ENTREGA VARCHAR(60),
    ASSINATURA CLOB);
