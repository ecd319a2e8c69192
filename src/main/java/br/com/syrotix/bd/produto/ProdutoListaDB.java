/*
 * Loads, saves and deletes a product list together with its items, through one lazily created
 * instance that uses the shared BaseDados. Save writes the header and its items in one
 * transaction. Delete removes the header, its items and their change rows.
 */
package br.com.syrotix.bd.produto;

import android.database.Cursor;

import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import java.util.ArrayList;

public class ProdutoListaDB {
	
	protected static ProdutoListaDB instance;
	
	protected ProdutoListaDB() {}
	
	public static ProdutoListaDB getInstance() {
		if (instance == null) {
			instance = new ProdutoListaDB();
		}
		return instance;
	}
	
	public void getProdutoLista(Integer pId, ProdutoLista pObj) throws Exception {
		// Items are cleared first, so if the header is not found the object is left with no items.
		pObj.LimpaItens();
		if (pObj.LoadDB(pId)) {
			Cursor lCursor = BaseDados.getInstance().select( "select _id from produto_lista_item where fk_produto_lista = ? order by _id", new String[]{ String.valueOf(pId) });
			try {
				// State is LOADING while items are added and returns to BROWSING in finally, even
				// when an item load throws.
				pObj.setState(BaseCadastro.BaseCadastroState.LOADING);
				if (lCursor != null && lCursor.moveToFirst()) {
					ProdutoListaItem lItem;
					do {
						lItem = new ProdutoListaItem();
						lItem.LoadDB(lCursor.getInt(0));
						pObj.AddItem(lItem);
					} while (lCursor.moveToNext());
				}
			} finally {
				if (lCursor != null) lCursor.close();
				pObj.setState(BaseCadastro.BaseCadastroState.BROWSING);
			}			
		}
	}
	
	public void Save(ProdutoLista pObj) throws Exception {
		BaseDados lBD = BaseDados.getInstance();
		try {
			lBD.StartTransaction();
			// The header is saved first so that getId holds the list key given to each item below.
			pObj.Save();
			
			ArrayList<ProdutoListaItem> lItens = pObj.getProdutoListaItens();
			ProdutoListaItem lItem;
			
			for (int i = 0; i < lItens.size(); i++) {
				lItem = lItens.get(i);
				lItem.setFk_produto_listaInteger(pObj.getId());
				lItem.Save();
			}
			
			lItens = pObj.getProdutoListaItensDeletados();
			for (int i = 0; i < lItens.size(); i++) {
				lItem = lItens.get(i);
				// Id 0 marks an item that was never stored, so there is nothing to delete.
				if (lItem.getId() != 0) {
					lItem.Delete();
				}
			}
			
			lBD.CommitTransaction();
		} catch (Exception ex) {
			// Any failure rolls back header and item changes together and then rethrows.
			lBD.RollbackTransaction();
			throw ex;
		}
	}
	
	public void Delete(Integer id) throws Exception{
		BaseDados lBD = BaseDados.getInstance();
		int lRet = lBD.delete("produto_lista", "_id = ?",new String[]{ String.valueOf(id) });
		// The header delete is checked against the error code; on failure nothing else is removed.
		if(lRet == lBD.getCodigoErro())
			throw new Exception(lBD.getUltimoErro().Menssage);
		lBD.delete("produto_lista_item", "fk_produto_lista = ?", new String[]{ String.valueOf(id) });
		
		// Change rows for the header (by pk_value) and for its items (by pk_master_value) are
		// removed along with them.
		lBD.delete("change", "table_name = ? and pk_value = ?", new String[]{ "produto_lista", String.valueOf(id) });
		lBD.delete("change", "table_name = ? and pk_master_value = ?", new String[]{ "produto_lista_item", String.valueOf(id) });
	}
	
	public void Delete(Integer id, Boolean replicar) throws Exception{
		BaseDados lBD = BaseDados.getInstance();
		Boolean lReplicacao = lBD.getReplicacao();
		try {
			// The replication flag is overridden only for this delete and is restored in finally,
			// even if the delete throws.
			lBD.setReplicacao(replicar);
			Delete(id);
		} finally {
			lBD.setReplicacao(lReplicacao);
		}
	}
	
}
