-- Conferência, separação e retira (I5/I6): o item da separação guarda o item do pedido que ele
-- separa (vem do servidor), para os lotes do item (NroLoteDialog).
alter table pedido_separacao_item add column fk_pedido_item integer;
