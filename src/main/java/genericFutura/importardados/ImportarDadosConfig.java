/*
 * Immutable value object filled once from activation. ImportarDados.execute copies the client id,
 * address, port, user and password into the parameters, then passes the whole object on to the
 * application's completion callback.
 */
package genericFutura.importardados;

/**
 * O que a ativação por token entrega para a importação de dados: o token, o cliente e o servidor de
 * replicação (endereço e login) do aparelho.
 */
public class ImportarDadosConfig {
    /**
     * Holds only the token. ImportarDados itself never reads it, and it reaches the application
     * through getTokenConfig.
     */
    public static class TokenConfig {
        private final String mToken;

        public TokenConfig(String token) {
            mToken = token;
        }

        public String getToken() {
            return mToken;
        }
    }

    private final TokenConfig mTokenConfig;
    private final int mClienteId;
    private final String mServidorIp;
    /**
     * Boxed, so it can be null, and it is passed as-is to setServidor_porta.
     */
    private final Integer mServidorPorta;
    private final String mUsuario;
    private final String mSenha;

    public ImportarDadosConfig(TokenConfig tokenConfig, int clienteId, String servidorIp, Integer servidorPorta, String usuario, String senha) {
        mTokenConfig = tokenConfig;
        mClienteId = clienteId;
        mServidorIp = servidorIp;
        mServidorPorta = servidorPorta;
        mUsuario = usuario;
        mSenha = senha;
    }

    public TokenConfig getTokenConfig() {
        return mTokenConfig;
    }

    public int getClienteId() {
        return mClienteId;
    }

    public String getServidorIp() {
        return mServidorIp;
    }

    public Integer getServidorPorta() {
        return mServidorPorta;
    }

    public String getUsuario() {
        return mUsuario;
    }

    public String getSenha() {
        return mSenha;
    }
}
