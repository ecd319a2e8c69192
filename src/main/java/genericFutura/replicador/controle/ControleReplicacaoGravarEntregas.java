package genericFutura.replicador.controle;

import android.util.Base64;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import genericFutura.model.pedido.PedidoEntrega;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Grava no servidor (GravarEntregas) o novo status de entrega dos pedidos: ENVIADO no envio (com a
 * transportadora, previsão e número do envio, na transportadora) e ENTREGUE na confirmação da
 * entrega ou da retirada (com a assinatura de quem recebeu, se houver). O servidor confere o tipo de entrega e o status atual de cada pedido e
 * grava todos ou nenhum.
 */
public class ControleReplicacaoGravarEntregas extends ControleReplicacao {
    private final TJSONArray mEntregas = new TJSONArray();
    private int mTipoControleEntrega;
    private int mStatus;
    private String mAssinatura;

    public ControleReplicacaoGravarEntregas() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_REGISTROS);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        if (mAssinatura != null) {
            String imagem = Base64.encodeToString(FileUtils.readFileToByteArray(new File(mAssinatura)), Base64.NO_WRAP);
            for (int i = 0; i < mEntregas.size(); i++)
                mEntregas.getAsJsonObject(i).addPairs("ASSINATURA", imagem);
        }
        servidor.executar("GravarEntregas", mTipoControleEntrega, mStatus, mEntregas);
    }

    public void addPedido(Integer pedidoId) {
        mEntregas.add(new TJSONObject().addPairs("ID", pedidoId));
    }

    /** O pedido com os dados do envio por transportadora. */
    public void addEntrega(PedidoEntrega entrega) {
        TJSONObject objeto = new TJSONObject().addPairs("ID", entrega.getPedidoInteger());
        if (entrega.getFk_TransportadoraInteger() != null)
            objeto.addPairs("FK_TRANSPORTADORA", entrega.getFk_TransportadoraInteger());
        if (entrega.getDataPrevisao() != null)
            objeto.addPairs("DATA_PREVISAO", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(entrega.getDataPrevisao()));
        if (entrega.getNroEnvio() != null)
            objeto.addPairs("NRO_ENVIO", entrega.getNroEnvio());
        mEntregas.add(objeto);
    }

    /** Caminho da imagem (JPEG) da assinatura de quem recebeu; vai com cada pedido. */
    public void setAssinatura(String caminho) {
        mAssinatura = caminho;
    }

    /** Ordinal de TiposPedido.TipoEntregaTipo. */
    public void setTipoControleEntrega(int tipoControleEntrega) {
        mTipoControleEntrega = tipoControleEntrega;
    }

    /** Ordinal de TiposPedido.PedidoEntregaStatus. */
    public void setStatus(int status) {
        mStatus = status;
    }
}
