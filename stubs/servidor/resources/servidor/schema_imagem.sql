-- Replication server stand-in: product photos uploaded by the app's photo screen
-- (ControleReplicacaoProdutoCameraImagem -> EnviarProdutoImagem), loaded after schema.sql.

-- Uma linha por foto: IMAGEM guarda o arquivo enviado, ARQUIVO o nome que ele tinha no aparelho.
-- Não entra em REPLICACAO_TABELA: o aparelho que tirou a foto continua com o seu arquivo.
CREATE TABLE IF NOT EXISTS PRODUTO_IMAGEM (ID INTEGER PRIMARY KEY, FK_PRODUTO INTEGER NOT NULL, ARQUIVO VARCHAR(255),
    IMAGEM BLOB NOT NULL, DATA_HORA TIMESTAMP);
