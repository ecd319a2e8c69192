-- Replication server stand-in (test/README data, not app code): listas de produtos e reposições (área I10).
-- As tabelas PRODUTO_LISTA(_ITEM) e REPOSICAO(_ITEM) são do schema.sql; aqui só o usuário que fez a lista,
-- que o aparelho envia em produto_lista.fk_usuario.
ALTER TABLE PRODUTO_LISTA ADD COLUMN IF NOT EXISTS FK_USUARIO INTEGER;
