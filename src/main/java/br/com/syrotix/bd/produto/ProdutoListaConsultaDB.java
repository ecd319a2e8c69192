/*
 * Builds the query used to browse product lists: each row gets a computed send status plus its
 * description, date, price table name and company fantasy name. BaseConsulta calls getSQL,
 * getFiltro, getGroupBy, getHaving and getOrdem, and only the SQL and the filter carry content
 * here. Filter criteria are held in bindroid TrackableFields for id, description, type and
 * company, plus a free search text. The company is kept in a CadastroLoockup that
 * setEmpresaInteger loads and validates and that getEmpresaInteger reads back for the filter.
 */
package br.com.syrotix.bd.produto;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.model.produto.ProdutoLista;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import genericFutura.model.geral.CadastroLoockup;

public class ProdutoListaConsultaDB  extends BaseConsulta {
	
	/**
	 * The codes are the ordinals written into the case expression of getSQL, so reordering the
	 * constants changes the number reported for each state: here ENVIADO is 2 and DADOS_PENDENTE
	 * is 3.
	 */
	public static enum ProdutoListaEnvio {
		PRODUTO_LISTA_PENDENTE,
		PRODUTO_LISTA_ITEM_PENDENTE,
		ENVIADO,
		DADOS_PENDENTE;
	}
	
	protected TrackableField<Integer> Id;
	protected TrackableField<String> Descricao;
	protected TrackableField<ProdutoLista.ProdutoListaTipo> Tipo;
	protected TrackableField<CadastroLoockup> Empresa;
	
	{
		Id = new TrackableField<Integer>(null);
		Descricao = new TrackableField<String>(null);
		// Empresa starts as an empty lookup rather than null, so setEmpresaInteger can call LoadDB
		// on it directly.
		Empresa = new TrackableField<CadastroLoockup>(new CadastroLoockup());
		Tipo = new TrackableField<ProdutoLista.ProdutoListaTipo>(null);
	}

	@Override
	protected String getFiltro() {
		String filtro = new String();
		
		// Each criterion is added only when its field is set, so with nothing set the filter stays
		// an empty string.
		if (getId() != null) {
			filtro = BaseDadosUtil.SetFiltroInteger("p._id", filtro, getId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
		}
		if (getDescricao() != null) {
			filtro = BaseDadosUtil.SetFiltroString("p.descricao", filtro, getDescricao(), BaseDadosUtil.FiltroStringTipo.CONTENDO);
		}
		
		if (getTipo() != null) {
			// The type is matched by its ordinal, so the p.tipo values depend on the constant
			// order of ProdutoListaTipo.
			filtro = BaseDadosUtil.SetFiltroInteger("p.tipo", filtro, getTipo().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
		}
		
		if (getEmpresaInteger() != null) {
			// School lists also match rows without a company: company 5 gives ((p.fk_empresa = 5)
			// or (p.fk_empresa is null)). Every other type requires an exact company match.
			if ((getTipo() != null) && (getTipo() == ProdutoLista.ProdutoListaTipo.LISTAESCOLAR)) {
				filtro = BaseDadosUtil.SetFiltro("((p.fk_empresa = " + getEmpresaInteger() + ") or (p.fk_empresa is null))", filtro);
			} else {
				filtro = BaseDadosUtil.SetFiltroInteger("p.fk_empresa", filtro, getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
			}
		}
		
		// The search text applies on top of the description criterion, and both are substring
		// matches on p.descricao.
		if (!getSearchFiltroView().trim().equals("")) {
			// aspas simples duplicadas para nao quebrar o literal SQL
			filtro = BaseDadosUtil.SetFiltro(" (p.descricao like '%" + mSearchFiltroView.replace("'", "''") + "%')", filtro);
		}
		
		Log.d("CONSULTA", filtro);
		return filtro;
	}

	@Override
	protected String getGroupBy() {
		return null;
	}

	@Override
	protected String getHaving() {
		return null;
	}
	
	/**
	 * Campo para pesquisa
	 */
	private String mSearchFiltroView = "";

	/**
	 * Metodo que indica qual a string sera usada para pesquisar.
	 * @return String pesquisada.
	 */
	public String getSearchFiltroView() {
		return mSearchFiltroView;
	}

	/**
	 * Metodo que indica qual a string sera usada para pesquisar.
	 * @param searchFiltroView - String usada para pesquisar.
	 */
	public void setSearchFiltroView(String searchFiltroView) {
		this.mSearchFiltroView = searchFiltroView;
	}
	
	@Override
	protected String getSQL() {
		// The status cases are checked in order. A negative list _id comes first, then any item
		// with a negative _id, then any change row for the list or for its items (matched through
		// pk_master_value); otherwise the list counts as sent. Left joins keep lists that have no
		// price table or company.
		return 	"select " +
				"(case when (p._id < 0) then " + String.valueOf(ProdutoListaEnvio.PRODUTO_LISTA_PENDENTE.ordinal()) + 
				" \t\twhen exists(select pli._id from produto_lista_item pli where (pli.fk_produto_lista = p._id) and (pli._id < 0)) then " + String.valueOf(ProdutoListaEnvio.PRODUTO_LISTA_ITEM_PENDENTE.ordinal()) + 
				" \t\twhen exists(select ch._id from change ch where ((ch.pk_value = p._id) and (ch.table_name='produto_lista')) or ((ch.pk_master_value = p._id) and (ch.table_name='produto_lista_item' ) ) ) then " + String.valueOf(ProdutoListaEnvio.DADOS_PENDENTE.ordinal()) + 
				" \t\telse " + String.valueOf(ProdutoListaEnvio.ENVIADO.ordinal()) +
				" end)produtolistaenvio, p._id, p.descricao, p.data_hora, (tab.descricao)tabela_preco, (emp.fantasia)empresa_fantasia from produto_lista p left join tabela_preco tab on (tab._id = p.fk_tabela_preco) left join cadastro emp on (emp._id = p.fk_empresa)";
	}

	@Override
	protected String getOrdem() {
		return null;
	}
	
	@Override
	public void limpaFiltro() {
		try {
			setDescricao(null);
			setSearchFiltroView("");
		} catch (Exception e) {
			Log.e("[ProdutoListaCnsDB]", "[limpaFiltro()]", e);
		}
	}
	
	public Integer getId() {
		return Id.get();
	}
	
	public void setId(Integer id) {
		Id.set(id);
	}
	
	public ProdutoLista.ProdutoListaTipo getTipo() {
		return Tipo.get();
	}
	
	public void setTipo(ProdutoLista.ProdutoListaTipo tipo) {
		Tipo.set(tipo);
	}
	
	public Integer getTipoInteger() {
		return Tipo.get().ordinal();
	}
	
	public void setTipoInteger(Integer indice) {
		Tipo.set(ProdutoLista.ProdutoListaTipo.values()[indice]);
	}
	
	public String getDescricao() {
		return Descricao.get();
	}
	
	public void setDescricao(String descricao) {
		Descricao.set(descricao);
	}
	
	public Integer getEmpresaInteger() {
		// A missing lookup and a lookup with id 0 both mean no company, so null is returned and
		// getFiltro skips the company criterion.
		return ((Empresa.get() == null) || (Empresa.get().getId() == 0)) ? null : Empresa.get().getId();
	}
	
	public void setEmpresaInteger(Integer id) throws Exception {
		// A nonzero id must load and must be flagged as a company with ATIVO status; otherwise the
		// lookup is reset with LoadDB(0) and ExceptionRes is thrown. Null or 0 just resets the
		// lookup. Failures are logged and rethrown only when id is not 0.
		try {
			if (id != null && id != 0) {
				if(!Empresa.get().LoadDB(id)) throw new ExceptionRes(R.string.empresa_nao_encontrada);
				if(!Empresa.get().getChk_empresa() || Empresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO){
					Empresa.get().LoadDB(0);
				throw new ExceptionRes(R.string.empresa_nao_encontrada);
				}
			} else {
				Empresa.get().LoadDB(0);
			}
		} catch (Exception ex) {
			Log.e("[PedidoConsultaDB]", "[LoadEmpresa]", ex);
			if(id != 0) throw ex;
		}
	}
	
	public String getEmpresaFantasia() {
		return ((Empresa.get() == null) || (Empresa.get().getId() == 0)) ? null : Empresa.get().getFantasia();
	}
}
