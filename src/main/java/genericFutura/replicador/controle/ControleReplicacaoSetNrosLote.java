package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Grava no servidor (SetNrosLote) a lista completa de lotes de um item do pedido:
 * {"LOTES":[…], "FK_PEDIDO_ITEM": id}. Lotes com id negativo são novos; os que faltam na lista são
 * excluídos.
 */
public class ControleReplicacaoSetNrosLote extends ControleReplicacao {
    private TJSONObject mJsonLotes;

    public ControleReplicacaoSetNrosLote() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_REGISTROS);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        servidor.executar("SetNrosLote", mJsonLotes);
    }

    public void setJsonLotes(TJSONObject pJsonLotes) {
        mJsonLotes = pJsonLotes;
    }
}
