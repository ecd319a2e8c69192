package futura.android.replicador.br.controle;

/**
 * Endereço e credenciais do servidor de replicação, montados a partir dos parâmetros do aparelho
 * (Parametros.getParametrosConfigReplicacao()).
 */
public class ReplicadorConfig {
    /** Qual servidor usar: AUTOMATICO tenta o local (se informado) e depois o remoto. Gravado como ordinal. */
    public enum ServidorPreferencial {
        AUTOMATICO, SOMENTE_LOCAL, SOMENTE_REMOTO
    }

    /** Onde o pedido é impresso. Gravado como ordinal. */
    public enum ReplicadorTipoImpressao {
        SERVIDOR, BLUETOOTH
    }

    /** Largura da bobina da impressora (80 mm / 58 mm). Gravado como ordinal. */
    public enum ReplicadorTipoPapel {
        LARGO, ESTREITO
    }

    public String IP;
    public int Porta;
    public String IPLocal;
    public int PortaLocal;
    public String Usuario;
    public String Senha;
    public int ClienteID;
    /** No servidor local, autentica só com usuário/senha (sem aparelho e cliente). */
    public boolean AutenticacaoLocal;
    public ServidorPreferencial Preferencial = ServidorPreferencial.AUTOMATICO;
}
