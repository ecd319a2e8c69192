-- Largura em colunas de cada layout de impressão (48 na bobina de 80 mm, 32 na de 58 mm),
-- usada pelo comprovante do pedido na impressora bluetooth.
alter table layout_impressao add column colunas integer not null default 48;

insert into layout_impressao (_id, tipo, descricao, colunas) values (4, 0, 'Pedido bobina 58 mm', 32);
