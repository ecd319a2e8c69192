/*
 * Describes the replenishment trash module over reposicao, alias rep. The card shows the id, the
 * requesting user's name, the date and the company. Filters cover the company and a date range on
 * data_hora, and send status uses reposicao_item through fk_reposicao. Deleting a record goes
 * through ReposicaoDB.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ReposicaoDB;
import br.com.syrotix.lixeira.controle.LixeiraControle.CampoDef;
import br.com.syrotix.lixeira.controle.LixeiraControle.CampoTipo;
import br.com.syrotix.lixeira.controle.LixeiraControle.FiltroDef;
import br.com.syrotix.lixeira.controle.LixeiraControle.FiltroTipo;

/** Reposições; a descrição do card é o nome do solicitante. */
public class LixeiraModelReposicao extends LixeiraModelBase {

    public LixeiraModelReposicao() {
        // Both joins are left joins, so a request with no company or no requester still appears,
        // with those card fields null. The aliases rep_emp and rep_sol must match the table
        // aliases used in the CampoDef entries.
        super("reposicao", "rep",
                " left join cadastro rep_emp on (rep_emp._id = rep.fk_empresa)"
                        + " left join sys_usuario rep_sol on (rep_sol._id = rep.fk_solicitador) ",
                "reposicao_item", "fk_reposicao", R.id.LixeiraItem_Reposicao_lyMain, R.id.LixeiraItem_Reposicao_tvStatusEnvio,
                new CampoDef[]{
                        new CampoDef("rep", "_id", "ID", R.id.LixeiraItem_Reposicao_tvID, CampoTipo.ID),
                        new CampoDef("rep_sol", "nome", "SOLICITADOR", R.id.LixeiraItem_Reposicao_tvDescricao, CampoTipo.STRING),
                        new CampoDef("rep", "data_hora", "DATA_HORA", R.id.LixeiraItem_Reposicao_tvDtCadastro, CampoTipo.DATE_TIME),
                        new CampoDef("rep_emp", "fantasia", "EMPRESA", R.id.LixeiraItem_Reposicao_tvEmpresa, CampoTipo.STRING)},
                new FiltroDef[]{
                        new FiltroDef(FiltroTipo.EMPRESA, "rep.fk_empresa"),
                        new FiltroDef(FiltroTipo.DATA_INI, "rep.data_hora"),
                        new FiltroDef(FiltroTipo.DATA_FIM, "rep.data_hora")});
    }

    @Override
    public void excluir(int registroId) throws Exception {
        ReposicaoDB.getInstance().Delete(registroId, false);
    }
}
