/*
 * Maps the basic fields of a produto row. Status is stored as the ordinal of ProdutoStatus and
 * read back through getStatus.
 */
package genericFutura.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Dados básicos de um produto (tabela produto): descrição, referência e status.
 */
public class ProdutoLoockup extends BaseCadastro {

    /** Gravado como ordinal na coluna status. */
    public enum ProdutoStatus {
        ATIVO,
        INATIVO
    }

    protected TrackableField<String> Descricao = addCampo("descricao", new TrackableField<String>(null), String.class);
    protected TrackableField<String> Referencia = addCampo("referencia", new TrackableField<String>(null), String.class);
    protected TrackableField<Integer> Status = addCampo("status", new TrackableField<Integer>(0), Integer.class);

    @Override
    protected String getTabela() {
        return "produto";
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public String getReferencia() {
        return Referencia.get();
    }

    public ProdutoStatus getStatus() {
        // A null status reads as ATIVO. Otherwise the ordinal indexes values(), so 0 gives ATIVO
        // and 1 gives INATIVO.
        return Status.get() == null ? ProdutoStatus.ATIVO : ProdutoStatus.values()[Status.get()];
    }
}
