/*
 * Binds the delivery-address form fields two-way to the CadastroEndereco supplied by the host
 * activity, after pointing that address at the activity's customer. Binding happens in
 * onActivityCreated, once both the view and the activity exist; ligar looks each EditText up in
 * the inflated view and binds it to a named property. The state set through setEnabled is stored
 * in mEnabled and applied to every item either at once or at the end of onActivityCreated.
 */
package br.com.syrotix.fragment.clientes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.ClientesCadastroEnderecoEntregaListener;

import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.CadastroEndereco;

/**
 * Campos do endereço de entrega, ligados ao CadastroEndereco da tela
 * (ClientesCadastroEnderecoEntregaListener), que passa a ser do cliente da tela. setEnabled pode vir
 * antes da view existir: o valor fica guardado e é aplicado quando ela é criada.
 */
public class ClientesCadastroEnderecoEntregaCadastroFrag extends Fragment {
    /**
     * Defaults to false, so the fields start disabled until setEnabled(true) is called.
     */
    private boolean mEnabled;

    public ClientesCadastroEnderecoEntregaCadastroFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clientes_cadastro_endereco_entrega_cadastro, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the listener interface nothing is bound, but the enabled state below is still
        // applied.
        if (getActivity() instanceof ClientesCadastroEnderecoEntregaListener) {
            ClientesCadastroEnderecoEntregaListener listener = (ClientesCadastroEnderecoEntregaListener) getActivity();
            CadastroEndereco endereco = listener.getCadastroEndereco();
            // A null address leaves the fields unbound and the customer link unset.
            if (endereco != null) {
                // o endereço é do cliente da tela
                if (listener.getCadastro() != null)
                    endereco.setFk_cadastro(listener.getCadastro().getId());
                // TWO_WAY: typing updates the address property and a property change updates the
                // field; the string is the property name on CadastroEndereco.
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edDescricao, endereco, "Descricao");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edCep, endereco, "Cep");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edLogradouro, endereco, "Logradouro");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edNumero, endereco, "Numero");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edComplemento, endereco, "Complemento");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edBairro, endereco, "Bairro");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edCidade, endereco, "Cidade");
                ligar(R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edUf, endereco, "Uf");
            }
        }
        FuncoesUteis.SetEnableAllItens(getView(), mEnabled);
    }

    private void ligar(int viewId, CadastroEndereco endereco, String propriedade) {
        // Needs the inflated view, so it may only run after onCreateView.
        UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(viewId)), endereco, propriedade, BindingMode.TWO_WAY);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() != null)
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
    }
}
