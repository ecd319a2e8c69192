-- Replication server stand-in: data of the sales-order actions, loaded after seed.sql.

-- Pagamentos e documentos fiscais vão ao aparelho junto com o pedido.
INSERT INTO REPLICACAO_TABELA (TABELA, TIPO, ORDEM, TABELA_MASTER, CAMPO_MASTER) VALUES
    ('PEDIDO_PGTO', 1, 30, 'PEDIDO', 'FK_PEDIDO'), ('NOTA_FISCAL', 1, 40, 'PEDIDO', 'FK_PEDIDO');

UPDATE CADASTRO SET IE = '1234567890', ENDERECO = 'Rua das Flores', NUMERO = '100', BAIRRO = 'Centro' WHERE ID = 1;

INSERT INTO IMPRESSORA (NOME, DESCRICAO) VALUES ('CAIXA01', 'Impressora do caixa 1'), ('BALCAO', 'Impressora do balcão');

-- MODELO 1 = NFC-e, 2 = SAT
INSERT INTO FILA_DOC_FISCAL_CONFIG (ID, FK_EMPRESA, MODELO, DESCRICAO, SERIE, ULTIMO_NUMERO, IMPRESSORA, TP_AMB, ID_CSC, CSC, URL_CONSULTA) VALUES
    (1, 1, 1, 'NFC-e loja', 1, 0, 'CAIXA01', 2, 1, 'CSC0000000000000000000000000000000000', 'http://nfce.sefaz.example/consulta'),
    (2, 1, 2, 'SAT caixa 1', 900000001, 0, 'CAIXA01', 2, NULL, NULL, NULL);
