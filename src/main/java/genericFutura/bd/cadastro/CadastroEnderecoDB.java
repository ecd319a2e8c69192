package genericFutura.bd.cadastro;

import genericFutura.model.geral.CadastroEndereco;

/** Gravação de endereços de cadastro no banco local. */
public class CadastroEnderecoDB {
    /** Grava o endereço; um endereço novo recebe _id negativo (pendente de envio). */
    public void save(CadastroEndereco endereco) throws Exception {
        endereco.Save();
    }
}
