/*
 * Adds an in-memory list of delivery addresses to the lookup data, and stamps each added address
 * with this cadastro's id.
 */
package genericFutura.model.geral;

import java.util.ArrayList;

/** Cadastro (cliente, fornecedor, empresa...) com seus endereços de entrega. */
public class Cadastro extends CadastroLoockup {
    private final ArrayList<CadastroEndereco> mEnderecosEntrega = new ArrayList<>();

    public ArrayList<CadastroEndereco> getEnderecosEntrega() {
        return mEnderecosEntrega;
    }

    public void AddEnderecoEntrega(CadastroEndereco endereco) {
        // The id is copied at the time of the call, so add addresses only after the cadastro has
        // its id.
        endereco.Fk_cadastro.set(getId());
        mEnderecosEntrega.add(endereco);
    }

    public void RemoveEnderecoEntrega(CadastroEndereco endereco) {
        mEnderecosEntrega.remove(endereco);
    }
}
