package br.com.syrotix.lixeira.model;

import br.com.syrotix.lixeira.controle.LixeiraControle;

/**
 * Um módulo da lixeira: a tabela (e o alias, único entre os módulos) com seus joins, filtros e
 * campos mostrados no card, a tabela de itens usada no status de envio, as views do card e a
 * exclusão de um registro.
 */
public abstract class LixeiraModelBase {

    private final String mTabelaNome;
    private final String mTabelaAlias;
    private final String mJoins;
    private final String mTabelaDetalheNome;
    private final String mTabelaDetalheFK;
    private final int mMainLayoutID;
    private final int mStatusEnvioViewID;
    private final LixeiraControle.CampoDef[] mCamposDef;
    private final LixeiraControle.FiltroDef[] mFiltrosDef;

    /**
     * @param joins joins após o "from tabela alias", com espaços nas pontas
     * @param mainLayoutID id da raiz do card do módulo (define o ícone)
     */
    protected LixeiraModelBase(String tabelaNome, String tabelaAlias, String joins, String tabelaDetalheNome, String tabelaDetalheFK,
                               int mainLayoutID, int statusEnvioViewID, LixeiraControle.CampoDef[] camposDef, LixeiraControle.FiltroDef[] filtrosDef) {
        mTabelaNome = tabelaNome;
        mTabelaAlias = tabelaAlias;
        mJoins = joins;
        mTabelaDetalheNome = tabelaDetalheNome;
        mTabelaDetalheFK = tabelaDetalheFK;
        mMainLayoutID = mainLayoutID;
        mStatusEnvioViewID = statusEnvioViewID;
        mCamposDef = camposDef;
        mFiltrosDef = filtrosDef;
    }

    public String getTabelaNome() {
        return mTabelaNome;
    }

    public String getTabelaAlias() {
        return mTabelaAlias;
    }

    public String getCampoID() {
        return "_id";
    }

    public String getJoins() {
        return mJoins;
    }

    /** Vai ao fim do select do módulo, dentro da união: vazio. */
    public String getOrderBy() {
        return "";
    }

    /** Condição fixa do módulo (ou null). */
    public String getFiltrosDefault() {
        return null;
    }

    public LixeiraControle.FiltroDef[] getFiltrosDef() {
        return mFiltrosDef;
    }

    public LixeiraControle.CampoDef[] getCamposDef() {
        return mCamposDef;
    }

    public String getTabelaDetalheNome() {
        return mTabelaDetalheNome;
    }

    public String getTabelaDetalheFK() {
        return mTabelaDetalheFK;
    }

    public int getStatusEnvioViewID() {
        return mStatusEnvioViewID;
    }

    public int getMainLayoutID() {
        return mMainLayoutID;
    }

    /** Exclui o registro só no aparelho (sem anotar alteração para envio). */
    public abstract void excluir(int registroId) throws Exception;
}
