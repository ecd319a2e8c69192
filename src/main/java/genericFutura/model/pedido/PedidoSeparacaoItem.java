/*
 * Maps a pedido_separacao_item row: the link to its separation, the quantity to separate and the
 * quantity separated, with the product read by BaseCadastroProduto.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import genericFutura.model.produto.BaseCadastroProduto;

/** Produto de uma separação (tabela pedido_separacao_item). */
public class PedidoSeparacaoItem extends BaseCadastroProduto {

    protected TrackableField<Integer> Fk_pedido_separacao = addCampo("fk_pedido_separacao", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Float> Quantidade = addCampo("quantidade", new TrackableField<Float>(0f), Float.class);
    protected TrackableField<Float> QuantidadeSeparada = addCampo("quantidade_separada", new TrackableField<Float>(0f), Float.class);

    @Override
    protected String getTabela() {
        return "pedido_separacao_item";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_pedido_separacao";
    }

    public float getQuantidade() {
        return Quantidade.get() == null ? 0f : Quantidade.get();
    }

    public float getQuantidadeSeparada() {
        // A null column reads as 0, so an untouched item fails PedidoSeparacao.Validar whenever
        // its ordered quantity is not 0.
        return QuantidadeSeparada.get() == null ? 0f : QuantidadeSeparada.get();
    }

    public void setQuantidadeSeparada(float pQuantidade) {
        // Replaces the separated total rather than adding to it.
        QuantidadeSeparada.set(pQuantidade);
    }
}
