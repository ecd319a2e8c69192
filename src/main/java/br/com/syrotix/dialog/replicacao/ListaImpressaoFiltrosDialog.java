/*
 * Filter dialog for product lists, built on FiltrosDialog. onCarregarCampos copies the company and
 * description from the ProdutoListaConsultaDB into Campos under fixed keys. onViewCriada hides the
 * description row in balance mode and wires the company lookup. onAplicarCampos writes the values
 * back into the same consulta object that was passed to the constructor.
 */
package br.com.syrotix.dialog.replicacao;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ProdutoListaConsultaDB;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.view.ConsultaView;

/**
 * Filtros das listas de produtos: empresa e parte da descrição (o balanço não mostra a descrição
 * na lista e não a filtra).
 */
public class ListaImpressaoFiltrosDialog extends FiltrosDialog {
    /**
     * The company key with the "_descricao" suffix carries the company's fantasy name next to its
     * id.
     */
    private static final String CAMPO_EMPRESA = "ListaImpressaoFiltros_getlookupEmpresa";
    private static final String CAMPO_DESCRICAO = "ListaImpressaoFiltros_edDescricao";

    private final ProdutoListaConsultaDB mConsulta;
    private final boolean mBalanco;

    public ListaImpressaoFiltrosDialog(Activity activity, FiltrosDialogListener listener, ProdutoListaConsultaDB consulta, View anchor, boolean balanco) {
        super(activity, listener, anchor);
        mConsulta = consulta;
        mBalanco = balanco;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lista_impressao_filtros;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        campos.put(CAMPO_EMPRESA, mConsulta.getEmpresaInteger());
        campos.put(CAMPO_EMPRESA + "_descricao", mConsulta.getEmpresaFantasia());
        campos.put(CAMPO_DESCRICAO, mConsulta.getDescricao());
    }

    @Override
    protected void onViewCriada(View view) {
        view.findViewById(R.id.ListaImpressaoFiltros_lyDescricao).setVisibility(mBalanco ? View.GONE : View.VISIBLE);
        // The company picked in the lookup is handed to setCampoCadastro.
        view.findViewById(R.id.ListaImpressaoFiltros_getlookupEmpresa).setOnClickListener(v -> ConsultaView.ConsultaEmpresa(v, getActivity(), this::setCampoCadastro));
    }

    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        mConsulta.setEmpresaInteger((Integer) campos.get(CAMPO_EMPRESA));
        String descricao = (String) campos.get(CAMPO_DESCRICAO);
        // In balance mode the description filter is always null; otherwise blank text becomes null
        // and other text is trimmed, so "  caneta " is stored as "caneta".
        mConsulta.setDescricao(mBalanco || descricao == null || descricao.trim().isEmpty() ? null : descricao.trim());
    }
}
