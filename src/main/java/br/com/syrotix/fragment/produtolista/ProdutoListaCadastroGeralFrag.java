/*
 * Shows the general tab of a product list form, whose host activity must implement
 * ListaEtiquetaCadastroListener because onAttach casts the context to it. When the view is
 * created, the description field is bound two-way and the header texts one-way to the ProdutoLista
 * the host returns. The enabled state can be set before the view exists: setEnabled stores it, and
 * onViewCreated applies it, or uses the host's getEnabled() if nothing was stored.
 */
package br.com.syrotix.fragment.produtolista;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.ListaEtiquetaCadastroListener;

import futura.android.util.br.Formatadores;

/**
 * Aba "Geral" do cadastro de lista de produtos: descrição (editável) e os dados fixos do cabeçalho
 * (empresa, usuário, data, tabela de preço).
 */
public class ProdutoListaCadastroGeralFrag extends Fragment {

    private ListaEtiquetaCadastroListener mListener;
    // null enquanto a tela não informou; aí vale o getEnabled() dela
    private Boolean mEnabled;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host does not implement the listener, and
        // every binding below relies on mListener.
        mListener = (ListaEtiquetaCadastroListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_produto_lista_cadastro_geral, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TWO_WAY makes typing write to the list's Descricao property, and the field also shows
        // changes made to that property.
        UiBinder.bind(new EditTextTextPropertyString((EditText) view.findViewById(R.id.ProdutoListaCadastroGeral_edDescricao)),
                mListener.getProdutoLista(), "Descricao", BindingMode.TWO_WAY);
        UiBinder.bind(view, R.id.ProdutoListaCadastroGeral_tvEmpresa, "Text", mListener.getProdutoLista(), "EmpresaFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(view, R.id.ProdutoListaCadastroGeral_tvUsuario, "Text", mListener.getProdutoLista(), "UsuarioNome", BindingMode.ONE_WAY);
        // The converter turns DataHora into text with the date, hours and minutes formatter, not
        // the default toString.
        UiBinder.bind(view, R.id.ProdutoListaCadastroGeral_tvDataHora, "Text", mListener.getProdutoLista(), "DataHora", BindingMode.ONE_WAY,
                new ToStringConverter(Formatadores.getInstance().formatadorDataHoraMinuto()));
        UiBinder.bind(view, R.id.ProdutoListaCadastroGeral_tvTabela, "Text", mListener.getProdutoLista(), "TabelaPrecoDescricao", BindingMode.ONE_WAY);

        // A value stored by an earlier setEnabled call takes priority over the host's default, and
        // it is kept when the view is created again.
        if (mEnabled == null)
            mEnabled = mListener.getEnabled();
        setEnabled(mEnabled);
    }

    /**
     * This can be called at any time. Without a view, only mEnabled changes and onViewCreated
     * applies it. Only the description is toggled, because the header texts are never editable.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() != null)
            getView().findViewById(R.id.ProdutoListaCadastroGeral_edDescricao).setEnabled(enabled);
    }
}
