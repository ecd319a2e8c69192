/*
 * Maps one pedido_conferencia_item row: its link to the conference, the quantity to confer and the
 * quantity conferred so far, with the product loaded through BaseCadastroProduto.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import genericFutura.model.produto.BaseCadastroProduto;

/** Produto de uma conferência de venda/entrega (tabela pedido_conferencia_item). */
public class PedidoConferenciaVendaItem extends BaseCadastroProduto {

    protected TrackableField<Integer> Fk_pedido_conferencia = addCampo("fk_pedido_conferencia", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Float> Quantidade = addCampo("quantidade", new TrackableField<Float>(0f), Float.class);
    protected TrackableField<Float> QuantidadeConferida = addCampo("quantidade_conferida", new TrackableField<Float>(0f), Float.class);

    @Override
    protected String getTabela() {
        return "pedido_conferencia_item";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_pedido_conferencia";
    }

    public int getProdutoInteger() {
        // Returns 0 for a missing product. The quantity getters likewise read null as 0, and those
        // are the values PedidoVendaConferencia.Validar compares.
        return Fk_produto.get() == null ? 0 : Fk_produto.get();
    }

    public float getQuantidade() {
        return Quantidade.get() == null ? 0f : Quantidade.get();
    }

    public float getQuantidadeConferida() {
        return QuantidadeConferida.get() == null ? 0f : QuantidadeConferida.get();
    }

    public void setQuantidadeConferida(float pQuantidade) {
        // Replaces the conferred total rather than adding to it.
        QuantidadeConferida.set(pQuantidade);
    }
}
