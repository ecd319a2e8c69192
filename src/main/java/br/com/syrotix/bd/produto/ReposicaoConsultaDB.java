/*
 * Builds the query used to browse reposicao records, with their company fantasy name, requester
 * name, date, status and a computed send status. BaseConsulta calls getSQL, getFiltro and
 * getOrdem; group by and having return null. Filters come from trackable fields for id, company
 * and a date range. The company is held in a CadastroLoockup that setEmpresaInteger loads and
 * validates before getEmpresaInteger exposes its id, and limpaFiltro resets the company and the
 * dates.
 */
package br.com.syrotix.bd.produto;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import genericFutura.model.geral.CadastroLoockup;

import java.util.Date;

public class ReposicaoConsultaDB extends BaseConsulta {
	
	/**
	 * The ordinals are written into the case expression of getSQL. Unlike the product list enum,
	 * DADOS_PENDENTE is 2 and ENVIADO is 3 here, so reordering the constants changes the reported
	 * codes.
	 */
	public static enum ReposicaoEnvio {
		REPOSICAO_PENDENTE,
		REPOSICAO_ITEM_PENDENTE,
		DADOS_PENDENTE,
		ENVIADO;
	}
	
	protected TrackableField<Integer> Id;
	protected TrackableField<CadastroLoockup> Empresa;
	protected TrackableField<Date> DataIni;
	protected TrackableField<Date> DataFim;
	
	{
		Id = new TrackableField<Integer>(null);
		// Empresa starts as an empty lookup so setEmpresaInteger can load into it without a null
		// check.
		Empresa = new TrackableField<CadastroLoockup>(new CadastroLoockup());
		DataIni = new TrackableField<Date>(null);
		DataFim = new TrackableField<Date>(null);	
	}
	
	@Override
	protected String getFiltro() {
		String filtro = new String();
		
		if(getId() != null){
			filtro = BaseDadosUtil.SetFiltroInteger("r._id", filtro, getId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
		}
		
		if(getEmpresaInteger() != null){
			filtro = BaseDadosUtil.SetFiltroInteger("r.fk_empresa", filtro, getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
		}
		
		// Both bounds are inclusive and independent. Setting only DataIni gives everything from
		// that date onward, and setting only DataFim gives everything up to it.
		if(getDataIni() != null)
			filtro = BaseDadosUtil.SetFiltroData("r.data_hora", filtro, getDataIni(), BaseDadosUtil.FiltroDataTipo.MAIOR_OU_IGUAL);
		if(getDataFim() != null)
			filtro = BaseDadosUtil.SetFiltroData("r.data_hora", filtro, getDataFim(), BaseDadosUtil.FiltroDataTipo.MENOR_OU_IGUAL);
		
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

	@Override
	protected String getOrdem() {
		// Rows with a negative _id come first, then the rest from the newest data_hora down.
		return "(case when r._id < 0 then 0 else 1 end), r.data_hora desc";
	}

	@Override
	protected String getSQL() {
		// The status cases are checked in order: a negative _id, then an item with a negative _id,
		// then a change row for the record or its items; otherwise the record counts as sent.
		// Inner joins drop rows whose company or requester is missing.
		return 	"select " +
					"(case when (r._id < 0) then " + String.valueOf(ReposicaoEnvio.REPOSICAO_PENDENTE.ordinal()) + 
						" \t\twhen exists(select ri._id from reposicao_item ri where (ri.fk_reposicao = r._id) and (ri._id < 0) ) then " + String.valueOf(ReposicaoEnvio.REPOSICAO_ITEM_PENDENTE.ordinal()) + 
						" \t\twhen exists(select ch._id from change ch where ( (ch.pk_value = r._id) and (ch.table_name='reposicao' ) ) or  ( (ch.pk_master_value = r._id) and (ch.table_name='reposicao_item' ) ) ) then " + String.valueOf(ReposicaoEnvio.DADOS_PENDENTE.ordinal()) + 
						" \t\telse " + String.valueOf(ReposicaoEnvio.ENVIADO.ordinal()) +
					" end)reposicaoenvio," +
					"\tr._id, (e.fantasia)fantasia_empresa, (s.nome)solicitador, r.data_hora, r.status " +  
					" from " +
					"reposicao r inner join cadastro e on (e._id = r.fk_empresa)" +
					" inner join sys_usuario s on (s._id = r.fk_solicitador)" ;
	}
	
	@Override
	public void limpaFiltro() {
		try {
			// Passing 0 resets the company lookup, so getEmpresaInteger then returns null; the id
			// filter is not cleared.
			setEmpresaInteger(0);
			setDataIni(null);
			setDataFim(null);
		} catch (Exception e) {
			Log.e("[ReposicaoConsultaDB]", "[limpaFiltro()]", e);
		}
	}
	
	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer pId) {
		Id.set(pId);
	}
	
	public Integer getEmpresaInteger() {
		// Id 0 means no company is selected and maps to null, so getFiltro adds no company
		// criterion.
		return ((Empresa.get() == null) || (Empresa.get().getId() == 0)) ? null : Empresa.get().getId();
	}
	
	public void setEmpresaInteger(Integer id) throws Exception {
		// A nonzero id must load and must be a company with ATIVO status; otherwise the lookup is
		// reset and ExceptionRes is thrown. Errors are logged and rethrown unless id is 0.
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
			Log.e("[ReposicaoConsultaDB]", "[LoadEmpresa]", ex);
			if(id != 0) throw ex;
		}
	}
	
	public String getEmpresaFantasia() {
		return ((Empresa.get() == null) || (Empresa.get().getId() == 0)) ? null : Empresa.get().getFantasia();
	}
	
	public Date getDataIni() {
		return DataIni.get();
	}
	
	public void setDataIni(Date dataIni) {
		DataIni.set(dataIni);
	}
	
	public Date getDataFim() {
		return DataFim.get();
	}
	
	public void setDataFim(Date dataFim) {
		DataFim.set(dataFim);
	}
}
