/*
 * Maps the same pedido and pedido_item tables as Pedido, but only the columns a conference needs:
 * number, company and situation on the order, with PedidoConferenciaItem rows as items. Validar
 * walks every loaded item and fails on the first whose counted quantity differs from the ordered
 * one. Unlike PedidoSeparacao, it has no switch to skip this check.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.exception.FuturaException;

/**
 * Conferência de um pedido baixado do servidor: a contagem de cada item e a situação do pedido
 * (TiposPedido.PedidoSituacao) são gravadas no próprio pedido.
 */
public class PedidoConferencia extends BaseCadastroItens<PedidoConferenciaItem> {

    protected TrackableField<String> NroPedido = addCampo("nro_pedido", new TrackableField<String>(null), String.class);
    protected TrackableField<Integer> Fk_empresa = addCampo("fk_empresa", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Situacao = addCampo("situacao", new TrackableField<Integer>(0), Integer.class);

    @Override
    protected String getTabela() {
        return "pedido";
    }

    @Override
    protected String getTabelaItem() {
        return "pedido_item";
    }

    @Override
    protected String getCampoMestreItem() {
        return "fk_pedido";
    }

    @Override
    protected PedidoConferenciaItem novoItem() {
        return new PedidoConferenciaItem();
    }

    @Override
    protected void setMestre(PedidoConferenciaItem pItem, Integer pId) {
        pItem.Fk_pedido.set(pId);
    }

    /** Todos os itens precisam estar contados exatamente na quantidade do pedido. */
    @Override
    public void Validar() throws Exception {
        // The comparison is exact on float values. Counting 2.0 of an item ordered as 3.0 throws,
        // naming that item's product description, and later items are not checked.
        for (PedidoConferenciaItem lItem : getItens())
            if (lItem.getContagem() != lItem.getQuantidade())
                throw new FuturaException(ApplicationContext.get().getString(R.string.conferencia_divergente, lItem.getProdutoDescricao()));
    }

    public String getNroPedido() {
        return NroPedido.get();
    }

    public Integer getEmpresaInteger() {
        return Fk_empresa.get();
    }

    public void setSituacao(TiposPedido.PedidoSituacao pSituacao) {
        // Stores the ordinal of the PedidoSituacao constant; a null argument throws.
        Situacao.set(pSituacao.ordinal());
    }
}
