/*
 * Describes the sales trash module over pedido, alias ped, joined to client, company and order
 * type. The card shows number, client, issue date, company and total. Filters cover the order
 * type's tipo column, company, client and the issue-date range. Deletion talks to BaseDados
 * directly, removing the order, its items and their queued change rows in one transaction.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.controle.LixeiraControle.CampoDef;
import br.com.syrotix.lixeira.controle.LixeiraControle.CampoTipo;
import br.com.syrotix.lixeira.controle.LixeiraControle.FiltroDef;
import br.com.syrotix.lixeira.controle.LixeiraControle.FiltroTipo;

import futura.android.basedados.br.BaseDados;

/** Vendas e orçamentos de venda (pedido com seus itens). */
public class LixeiraModelVenda extends LixeiraModelBase {

    public LixeiraModelVenda() {
        super("pedido", "ped",
                " left join cadastro ped_cli on (ped_cli._id = ped.fk_cadastro)"
                        + " left join cadastro ped_emp on (ped_emp._id = ped.fk_empresa)"
                        + " left join tipo_pedido ped_tp on (ped_tp._id = ped.fk_tipo_pedido) ",
                "pedido_item", "fk_pedido", R.id.LixeiraItem_Pedido_lyMain, R.id.LixeiraItem_Pedido_tvStatusEnvio,
                new CampoDef[]{
                        new CampoDef("ped", "_id", "ID", R.id.LixeiraItem_Pedido_tvID, CampoTipo.ID),
                        new CampoDef("ped", "nro_pedido", "NRO_PEDIDO", R.id.LixeiraItem_Pedido_tvNroPedido, CampoTipo.STRING),
                        new CampoDef("ped_cli", "fantasia", "CLIENTE", R.id.LixeiraItem_Pedido_tvCliente, CampoTipo.STRING),
                        new CampoDef("ped", "data_emissao", "EMISSAO", R.id.LixeiraItem_Pedido_tvDtEmissao, CampoTipo.DATE),
                        new CampoDef("ped_emp", "fantasia", "EMPRESA", R.id.LixeiraItem_Pedido_tvEmpresa, CampoTipo.STRING),
                        new CampoDef("ped", "total_pedido", "TOTAL", R.id.LixeiraItem_Pedido_tvValorTotal, CampoTipo.FLOAT)},
                new FiltroDef[]{
                        new FiltroDef(FiltroTipo.PEDIDO_ORIGEM, "ped_tp.tipo"),
                        new FiltroDef(FiltroTipo.EMPRESA, "ped.fk_empresa"),
                        new FiltroDef(FiltroTipo.CLIENTE, "ped.fk_cadastro"),
                        new FiltroDef(FiltroTipo.DATA_INI, "ped.data_emissao"),
                        new FiltroDef(FiltroTipo.DATA_FIM, "ped.data_emissao")});
    }

    /** O pedido, seus itens e as alterações pendentes de ambos, numa transação. */
    @Override
    public void excluir(int registroId) throws Exception {
        BaseDados lBD = BaseDados.getInstance();
        // One bind array serves both deletes, and id[0] is reused for the change rows.
        String[] id = {String.valueOf(registroId)};
        try {
            lBD.StartTransaction();
            // Items are deleted before the order. Because || short-circuits, a failed item delete
            // skips the order delete, and either failure throws with the database's last error
            // message. That exception is caught below and triggers the rollback.
            if (lBD.delete("pedido_item", "fk_pedido = ?", id) == lBD.getCodigoErro()
                    || lBD.delete("pedido", "_id = ?", id) == lBD.getCodigoErro())
                throw new Exception(lBD.getUltimoErro().Menssage);
            // Queued changes for the order match on pk_value, and those for its items match on
            // pk_master_value under table name pedido_item.
            lBD.delete("change", "table_name = ? and pk_value = ?", new String[]{"pedido", id[0]});
            lBD.delete("change", "table_name = ? and pk_master_value = ?", new String[]{"pedido_item", id[0]});
            lBD.CommitTransaction();
        } catch (Exception ex) {
            // Any exception, including the one thrown above, undoes every delete in the
            // transaction and is rethrown to the caller.
            lBD.RollbackTransaction();
            throw ex;
        }
    }
}
