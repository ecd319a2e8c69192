/*
 * Maps a pedido_conferencia row and its pedido_conferencia_item rows, linked by
 * fk_pedido_conferencia. It also records the user, start and end times, status, volume count and
 * packing kind of the conference. Validar demands that each item's conferred quantity equal its
 * quantity, and setValidar can switch that check off. The items are also exposed through
 * getPedidoConferenciaItens.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.exception.FuturaException;

import java.util.ArrayList;
import java.util.Date;

/**
 * Conferência do processo de venda ou de entrega de um pedido (tabela pedido_conferencia), criada
 * pelo servidor e trazida ao aparelho. status guarda o ordinal de
 * TiposComum.PedidoConferenciaVendaStatus.
 */
public class PedidoVendaConferencia extends BaseCadastroItens<PedidoConferenciaVendaItem> {

    protected TrackableField<Integer> Fk_pedido = addCampo("fk_pedido", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_usuario = addCampo("fk_usuario", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Date> DataHoraInicio = addCampo("data_hora_inicio", new TrackableField<Date>(null), Date.class);
    protected TrackableField<Date> DataHoraFim = addCampo("data_hora_fim", new TrackableField<Date>(null), Date.class);
    protected TrackableField<Integer> Status = addCampo("status", new TrackableField<Integer>(0), Integer.class);
    /**
     * QuantidadeVolume and Especie start null, unlike Status, so the volume data stays empty until
     * the setters are called.
     */
    protected TrackableField<Integer> QuantidadeVolume = addCampo("quantidade_volume", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<String> Especie = addCampo("especie", new TrackableField<String>(null), String.class);

    // Gravar sem finalizar guarda uma contagem ainda incompleta.
    private boolean mValidar = true;

    @Override
    protected String getTabela() {
        return "pedido_conferencia";
    }

    @Override
    protected String getTabelaItem() {
        return "pedido_conferencia_item";
    }

    @Override
    protected String getCampoMestreItem() {
        return "fk_pedido_conferencia";
    }

    @Override
    protected PedidoConferenciaVendaItem novoItem() {
        return new PedidoConferenciaVendaItem();
    }

    @Override
    protected void setMestre(PedidoConferenciaVendaItem pItem, Integer pId) {
        pItem.Fk_pedido_conferencia.set(pId);
    }

    /** Todos os itens precisam estar conferidos exatamente na quantidade do pedido. */
    @Override
    public void Validar() throws Exception {
        if (!mValidar)
            return;
        // Compares floats exactly and stops at the first mismatch. For example, 3.0 conferred of
        // 3.0 passes, while 2.5 of 3.0 throws naming that product. It uses the same
        // conferencia_divergente message as PedidoConferencia.
        for (PedidoConferenciaVendaItem lItem : getItens())
            if (lItem.getQuantidadeConferida() != lItem.getQuantidade())
                throw new FuturaException(ApplicationContext.get().getString(R.string.conferencia_divergente, lItem.getProdutoDescricao()));
    }

    /** Liga ou desliga a validação feita por Validar (e por Save). */
    public void setValidar(boolean pValidar) {
        mValidar = pValidar;
    }

    public ArrayList<PedidoConferenciaVendaItem> getPedidoConferenciaItens() {
        // Returns the same list as getItens, under a name specific to this class.
        return getItens();
    }

    public Integer getPedidoInteger() {
        return Fk_pedido.get();
    }

    public void setDataHoraFim(Date pDataHoraFim) {
        DataHoraFim.set(pDataHoraFim);
    }

    public void setStatus(TiposComum.PedidoConferenciaVendaStatus pStatus) {
        // Stores the ordinal of PedidoConferenciaVendaStatus, so the order of the constants must
        // match the stored values. A null argument throws.
        Status.set(pStatus.ordinal());
    }

    public Integer getQuantidadeVolume() {
        return QuantidadeVolume.get();
    }

    public void setQuantidadeVolume(Integer pQuantidadeVolume) {
        // Null is allowed and clears the volume count.
        QuantidadeVolume.set(pQuantidadeVolume);
    }

    public String getEspecie() {
        return Especie.get();
    }

    public void setEspecie(String pEspecie) {
        Especie.set(pEspecie);
    }
}
