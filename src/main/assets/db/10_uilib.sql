-- Layouts de impressão escolhidos nas configurações (ConsultaView.ConsultaLayoutFuturaMobile).
-- tipo = ordinal de genericFutura.bluetooth.layout.Layout.LayoutTipo
-- (0 FUTURA_MOBILE, 1 LISTA_ESCOLAR, 2 MOVIMENTACAO_CAIXA_MOBILE).
create table layout_impressao (
    _id integer primary key,
    tipo integer not null,
    descricao text not null
);

insert into layout_impressao (_id, tipo, descricao) values (1, 0, 'Pedido padrão');
insert into layout_impressao (_id, tipo, descricao) values (2, 1, 'Lista escolar padrão');
insert into layout_impressao (_id, tipo, descricao) values (3, 2, 'Movimentação de caixa padrão');
