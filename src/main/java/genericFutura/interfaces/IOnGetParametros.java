package genericFutura.interfaces;

import genericFutura.model.geral.ParametrosServidor;

/** Implementada pela Application: classe da configuração do servidor usada pelo aplicativo. */
public interface IOnGetParametros {
    Class<? extends ParametrosServidor> getParametrosServidor();
}
