package br.com.syrotix.lib.tipo;

/** Tipos dos cadastros; gravados pelo ordinal. */
public class TiposCadastro {

    /** Status do cadastro (coluna status de cadastro). */
    public enum CadastroStatus {
        ATIVO,
        INATIVO
    }
}
