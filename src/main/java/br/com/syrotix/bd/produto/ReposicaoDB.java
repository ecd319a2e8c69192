/*
 * Loads, saves and deletes a reposicao with its items, through one lazily created instance that
 * uses the shared BaseDados. Save runs inside a transaction. Delete removes the header, its items
 * and their change rows, and an overload runs it with the replication flag temporarily replaced.
 */
package br.com.syrotix.bd.produto;

import android.database.Cursor;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.FuncoesUteis;

public class ReposicaoDB {
	
	protected static ReposicaoDB instance;
	
	private ReposicaoDB(){}
	
	public static ReposicaoDB getInstance(){
		if(instance == null){
			instance = new ReposicaoDB();
		}
		return instance;
	}
	
	public void getReposicao(Integer pId, Reposicao pObj) throws Exception {
		// Items are cleared before loading, so an unknown id leaves an empty item list.
		pObj.LimpaItens();
		if (pObj.LoadDB(pId)) {
			BaseDados lBD = BaseDados.getInstance();
			Cursor lCursor = lBD.select("select _id from reposicao_item where fk_reposicao = ? order by _id", new String[]{ String.valueOf(pId) });
			try {
				// State is LOADING while items are added and is reset to BROWSING in finally,
				// after the cursor is closed.
				pObj.setState(BaseCadastro.BaseCadastroState.LOADING);
				if (lCursor != null && lCursor.moveToFirst()) {
					ReposicaoItem lItem;
					do {
						lItem = new ReposicaoItem();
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
	
	public void Delete(Integer id) throws Exception{
		BaseDados lBD = BaseDados.getInstance();
		int lRet = lBD.delete("reposicao", "_id = ?",new String[]{ String.valueOf(id) });
		// On the error code, the database message is joined to the resource text and the items are
		// left in place.
		if(lRet == lBD.getCodigoErro())
				throw new Exception(FuncoesUteis.formatDoisPontos(R.string.erro_deletar_reposicao, lBD.getUltimoErro().Menssage));
		lBD.delete("reposicao_item", "fk_reposicao = ?", new String[]{ String.valueOf(id) });
		
		// Change rows for the header, and for its items through pk_master_value, are removed as
		// well.
		lBD.delete("change", "table_name = ? and pk_value = ?", new String[]{ "reposicao", String.valueOf(id) });
		lBD.delete("change", "table_name = ? and pk_master_value = ?", new String[]{ "reposicao_item", String.valueOf(id) });
	}
	
	public void Delete(Integer id, Boolean replicar) throws Exception{
		BaseDados lBD = BaseDados.getInstance();
		Boolean lReplicacao = lBD.getReplicacao();
		try {
			// The flag is restored in finally, so a failed delete does not leave replication
			// changed.
			lBD.setReplicacao(replicar);
			Delete(id);
		} finally {
			lBD.setReplicacao(lReplicacao);
		}
	}
	
	public void Save(Reposicao obj) throws Exception {
		BaseDados lBD = BaseDados.getInstance();
		try {
			lBD.StartTransaction();
			// The header is saved first so that each item receives the saved header id as its key.
			obj.Save();
			
			for(ReposicaoItem lItem: obj.getReposicaoItens()){
				lItem.setReposicaoInteger(obj.getId());
				lItem.Save();
			}
			
			for(ReposicaoItem lItem: obj.getReposicaoItensDeletados()){
				// Items with id 0 were never stored and are skipped.
				if (lItem.getId() != 0) {
					lItem.Delete();
				}
			}
			lBD.CommitTransaction();
			
		}catch(Exception ex){
			// The rollback undoes header and item writes alike before the exception is rethrown.
			lBD.RollbackTransaction();
			throw ex;
		}
	}
}
