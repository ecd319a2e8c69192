-- Monitor de replicação: última carga de cada tabela recebida do servidor
create table replicacao_recebimento (_id integer primary key autoincrement, tabela text not null unique, registros integer, data_hora text);
