package br.com.syrotix.lixeira.model;

import br.com.syrotix.lixeira.controle.LixeiraControle;

/**
 * Um módulo da lixeira: a tabela (e o alias, único entre os módulos) com seus joins, filtros e
 * campos mostrados no card, a tabela de itens usada no status de envio, as views do card e a
 * exclusão de um registro.
 */
public abstract class LixeiraModelBase {

    public abstract String getTabelaNome();

    public abstract String getTabelaAlias();

    public String getCampoID() {
        return "_id";
    }

    /** Joins após o "from tabela alias", com espaços nas pontas. */
    public abstract String getJoins();

    /** Vai ao fim do select do módulo, dentro da união: vazio. */
    public String getOrderBy() {
        return "";
    }

    /** Condição fixa do módulo (ou null). */
    public String getFiltrosDefault() {
        return null;
    }

    public abstract LixeiraControle.FiltroDef[] getFiltrosDef();

    public abstract LixeiraControle.CampoDef[] getCamposDef();

    public abstract String getTabelaDetalheNome();

    public abstract String getTabelaDetalheFK();

    public abstract int getStatusEnvioViewID();

    /** Id da raiz do card do módulo (define o ícone). */
    public abstract int getMainLayoutID();

    /** Exclui o registro só no aparelho (sem anotar alteração para envio). */
    public abstract void excluir(int registroId) throws Exception;
}
