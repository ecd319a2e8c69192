/*
 * Reads pedido_item rows with only the link, sequence, ordered quantity and counted quantity,
 * mapping quantidade_conferida into Contagem. It implements the conference-item interface using
 * the product data from BaseCadastroProduto.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import genericFutura.model.produto.BaseCadastroProduto;

/**
 * Item de pedido visto pela conferência: a contagem fica em pedido_item.quantidade_conferida.
 */
public class PedidoConferenciaItem extends BaseCadastroProduto implements PedidoConferenciaItemInterface {

    protected TrackableField<Integer> Fk_pedido = addCampo("fk_pedido", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Sequencia = addCampo("sequencia", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Float> Quantidade = addCampo("quantidade", new TrackableField<Float>(0f), Float.class);
    protected TrackableField<Float> Contagem = addCampo("quantidade_conferida", new TrackableField<Float>(0f), Float.class);

    @Override
    protected String getTabela() {
        return "pedido_item";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_pedido";
    }

    @Override
    public int getProdutoInteger() {
        // The interface returns a primitive int, so a missing product becomes 0 instead of null.
        return Fk_produto.get() == null ? 0 : Fk_produto.get();
    }

    public int getSequencia() {
        return Sequencia.get() == null ? 0 : Sequencia.get();
    }

    @Override
    public void setSequencia(int pValue) {
        Sequencia.set(pValue);
    }

    public float getQuantidade() {
        return Quantidade.get() == null ? 0f : Quantidade.get();
    }

    @Override
    public float getContagem() {
        // Null columns read as 0, so an item never counted compares as 0 against its ordered
        // quantity in PedidoConferencia.Validar.
        return Contagem.get() == null ? 0f : Contagem.get();
    }

    @Override
    public void setContagem(float pContagem) {
        Contagem.set(pContagem);
    }
}
