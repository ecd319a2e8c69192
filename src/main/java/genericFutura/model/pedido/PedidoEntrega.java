/*
 * Holds shipment data for one order in trackable fields that are not registered as table columns,
 * so nothing here touches the database except the carrier lookup. The carrier is kept as a
 * CadastroLoockup that setFk_TransportadoraInteger reloads in place. Its id 0 stands for no
 * carrier in both getters.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;

import genericFutura.model.geral.CadastroLoockup;

import java.util.Date;

/**
 * Dados de envio de um pedido por transportadora: transportadora, previsão e número do envio.
 * Não editável enquanto o envio já estiver feito.
 */
public class PedidoEntrega {

    private final TrackableField<Integer> Pedido = new TrackableField<>(null);
    /**
     * The same CadastroLoockup instance is kept for the object's whole life; only the row loaded
     * into it changes.
     */
    private final TrackableField<CadastroLoockup> Transportadora = new TrackableField<>(new CadastroLoockup());
    private final TrackableField<Date> DataPrevisao = new TrackableField<>(null);
    private final TrackableField<String> NroEnvio = new TrackableField<>(null);
    private final TrackableField<Boolean> Editavel = new TrackableField<>(true);

    public Integer getPedidoInteger() {
        return Pedido.get();
    }

    public void setPedidoInteger(Integer pPedido) {
        Pedido.set(pPedido);
    }

    public boolean getEditavel() {
        return Editavel.get();
    }

    public void setEditavel(boolean pEditavel) {
        Editavel.set(pEditavel);
    }

    public Date getDataPrevisao() {
        return DataPrevisao.get();
    }

    public void setDataPrevisao(Date pDataPrevisao) {
        DataPrevisao.set(pDataPrevisao);
    }

    public String getNroEnvio() {
        return NroEnvio.get();
    }

    public void setNroEnvio(String pNroEnvio) {
        NroEnvio.set(pNroEnvio);
    }

    public Integer getFk_TransportadoraInteger() {
        // Turns the id 0 of an empty lookup into null for callers.
        return Transportadora.get().getId() == 0 ? null : Transportadora.get().getId();
    }

    /** null ou 0 limpa; um cadastro que não existe gera transportadora_nao_encontrada. */
    public void setFk_TransportadoraInteger(Integer pTransportadora) throws Exception {
        // Null and 0 both reload the lookup with id 0, ignoring the result and leaving the carrier
        // empty. Any other id must be found, or ExceptionRes is thrown.
        if (pTransportadora == null || pTransportadora == 0)
            Transportadora.get().LoadDB(0);
        else if (!Transportadora.get().LoadDB(pTransportadora))
            throw new ExceptionRes(R.string.transportadora_nao_encontrada);
    }

    public String getFk_TransportadoraFantasia() {
        return Transportadora.get().getId() == 0 ? null : Transportadora.get().getFantasia();
    }
}
