package genericFutura.model.pedido;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import genericFutura.bd.produto.ProdutoDB;

import java.util.ArrayList;

/**
 * Cabeçalho com itens numa tabela filha (pedido/pedido_item, ...). Os itens são lidos em ordem de
 * _id; itens removidos ficam guardados até a gravação, que exclui os que já estavam no banco.
 */
public abstract class BaseCadastroItens<I extends BaseCadastro> extends BaseCadastro {

    private final ArrayList<I> mItens = new ArrayList<>();
    private final ArrayList<I> mItensDeletados = new ArrayList<>();

    protected abstract String getTabelaItem();

    /** Coluna do item que guarda o _id do cabeçalho. */
    protected abstract String getCampoMestreItem();

    protected abstract I novoItem();

    protected abstract void setMestre(I pItem, Integer pId);

    public void LimpaItens() {
        mItens.clear();
        mItensDeletados.clear();
    }

    public void AddItem(I pItem) throws Exception {
        mItens.add(pItem);
    }

    public void RemoveItem(I pItem) {
        if (mItens.remove(pItem) && pItem.getId() != null && pItem.getId() != 0)
            mItensDeletados.add(pItem);
    }

    public int getItemCount() {
        return mItens.size();
    }

    public I getItem(int pIndice) {
        return mItens.get(pIndice);
    }

    public int indexOfItem(I pItem) {
        return mItens.indexOf(pItem);
    }

    protected ArrayList<I> getItens() {
        return mItens;
    }

    protected ArrayList<I> getItensDeletados() {
        return mItensDeletados;
    }

    /** Lê os itens do cabeçalho já carregado; o estado fica LOADING enquanto são incluídos. */
    public void carregarItens() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            for (Integer lId : ProdutoDB.getIds("select _id from " + getTabelaItem() + " where " + getCampoMestreItem() + " = ? order by _id",
                    String.valueOf(getId()))) {
                I lItem = novoItem();
                lItem.LoadDB(lId);
                AddItem(lItem);
            }
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
    }

    /**
     * Cabeçalho, itens e exclusões numa transação: o cabeçalho é gravado primeiro para os itens
     * receberem o seu _id. Qualquer erro desfaz tudo.
     */
    public void SaveComItens() throws Exception {
        BaseDados lBD = BaseDados.getInstance();
        try {
            lBD.StartTransaction();
            Save();
            for (I lItem : mItens) {
                setMestre(lItem, getId());
                lItem.Save();
            }
            for (I lItem : mItensDeletados)
                if (lItem.getId() != 0)
                    lItem.Delete();
            lBD.CommitTransaction();
            mItensDeletados.clear();
        } catch (Exception ex) {
            lBD.RollbackTransaction();
            throw ex;
        }
    }
}
