-- Replication server stand-in, vendas (I8): order log of the seeded orders and today's cash movements.
INSERT INTO PEDIDO_LOG (ID, FK_PEDIDO, DATA_HORA, FK_USUARIO, DESCRICAO) VALUES
    (1, 1, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 1, 'Pedido incluído'),
    (2, 1, DATEADD(HOUR, -30, CURRENT_TIMESTAMP), 1, 'Item Caneta azul incluído'),
    (3, 2, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 1, 'Pedido incluído'),
    (4, 3, DATEADD(DAY, -3, CURRENT_TIMESTAMP), 1, 'Pedido incluído'),
    (5, 3, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 1, 'Pedido cancelado');
INSERT INTO CAIXA_MOVIMENTO (ID, FK_EMPRESA, FK_SYS_USUARIO, DATA_HORA, TIPO, HISTORICO, VALOR) VALUES
    (1, 1, 1, DATEADD(HOUR, 8, CAST(CURRENT_DATE AS TIMESTAMP)), 'Entrada', 'Suprimento de abertura', 100.00),
    (2, 1, 1, DATEADD(HOUR, 10, CAST(CURRENT_DATE AS TIMESTAMP)), 'Entrada', 'Venda pedido 1001', 29.00),
    (3, 1, 1, DATEADD(HOUR, 15, CAST(CURRENT_DATE AS TIMESTAMP)), 'Saída', 'Sangria', 50.00),
    (4, 1, 1, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 'Entrada', 'Venda pedido 1002', 89.90);
