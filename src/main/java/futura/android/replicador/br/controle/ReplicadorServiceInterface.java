package futura.android.replicador.br.controle;

import java.util.ArrayList;
import java.util.HashMap;

/** O que o monitor de replicação lê do ReplicadorService. */
public interface ReplicadorServiceInterface {
    /** Registros que aguardam envio, por tabela: TABELA, INCLUSOES, ALTERACOES, EXCLUSOES. */
    ArrayList<HashMap<String, String>> getRegistrosAguardandoEnvio();

    /** Última carga de cada tabela recebida: TABELA, REGISTROS, DATA_HORA. */
    ArrayList<HashMap<String, String>> getTabelasRecebidas();

    /** Mensagem do último ciclo de replicação que falhou, ou null. */
    String getUltimoErro();
}
