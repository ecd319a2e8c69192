/*
 * Maps a pedido_separacao row and its pedido_separacao_item rows, linked by fk_pedido_separacao,
 * and records who separated the order, when, and with which status. Validar requires every item's
 * separated quantity to equal its ordered quantity, unless setValidar(false) has turned the check
 * off. Status can be written as an enum ordinal or as a raw Integer.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.exception.FuturaException;

import java.util.Date;

/**
 * Separação de um pedido (tabela pedido_separacao), criada pelo servidor e trazida ao aparelho.
 * status guarda o ordinal de TiposComum.PedidoSeparacaoStatus.
 */
public class PedidoSeparacao extends BaseCadastroItens<PedidoSeparacaoItem> {

    protected TrackableField<Integer> Fk_pedido = addCampo("fk_pedido", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_usuario = addCampo("fk_usuario", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Date> DataHoraInicio = addCampo("data_hora_inicio", new TrackableField<Date>(null), Date.class);
    protected TrackableField<Date> DataHoraFim = addCampo("data_hora_fim", new TrackableField<Date>(null), Date.class);
    protected TrackableField<Integer> Status = addCampo("status", new TrackableField<Integer>(0), Integer.class);

    // Gravar sem finalizar guarda uma separação ainda incompleta.
    private boolean mValidar = true;

    @Override
    protected String getTabela() {
        return "pedido_separacao";
    }

    @Override
    protected String getTabelaItem() {
        return "pedido_separacao_item";
    }

    @Override
    protected String getCampoMestreItem() {
        return "fk_pedido_separacao";
    }

    @Override
    protected PedidoSeparacaoItem novoItem() {
        return new PedidoSeparacaoItem();
    }

    @Override
    protected void setMestre(PedidoSeparacaoItem pItem, Integer pId) {
        pItem.Fk_pedido_separacao.set(pId);
    }

    /** Todos os itens precisam estar separados exatamente na quantidade do pedido. */
    @Override
    public void Validar() throws Exception {
        if (!mValidar)
            return;
        // Compares floats exactly for each item. For example, 5.0 separated of 5.0 ordered passes,
        // while 4.0 of 5.0 throws with that product's description and stops the loop. An empty
        // item list passes.
        for (PedidoSeparacaoItem lItem : getItens())
            if (lItem.getQuantidadeSeparada() != lItem.getQuantidade())
                throw new FuturaException(ApplicationContext.get().getString(R.string.separacao_divergente, lItem.getProdutoDescricao()));
    }

    /** Liga ou desliga a validação feita por Validar (e por Save). */
    public void setValidar(boolean pValidar) {
        mValidar = pValidar;
    }

    public Integer getPedidoInteger() {
        return Fk_pedido.get();
    }

    public Date getDataHoraFim() {
        return DataHoraFim.get();
    }

    public void setDataHoraFim(Date pDataHoraFim) {
        DataHoraFim.set(pDataHoraFim);
    }

    public void setStatus(TiposComum.PedidoSeparacaoStatus pStatus) {
        // Stores the ordinal, so the order of PedidoSeparacaoStatus constants must match the
        // stored values.
        Status.set(pStatus.ordinal());
    }

    public Integer getStatusInteger() {
        return Status.get();
    }

    public void setStatusInteger(Integer pStatus) {
        // Accepts any Integer, including null, without checking it against PedidoSeparacaoStatus.
        Status.set(pStatus);
    }
}
