/*
 * Maps a row of sys_usuario onto two tracked fields, the user's nome and the fk_funcionario key,
 * and exposes them through read-only getters; neither field has a setter here.
 */
package genericFutura.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.sistema.BaseCadastro;

/** Usuário do sistema (tabela sys_usuario, vinda do servidor). */
public class Usuario extends BaseCadastro {
    private TrackableField<String> Nome = addCampo("nome", new TrackableField<String>(null), String.class);
    private TrackableField<Integer> Fk_funcionario = addCampo("fk_funcionario", new TrackableField<Integer>(null), Integer.class);

    @Override
    protected String getTabela() {
        return "sys_usuario";
    }

    public String getNome() {
        return Nome.get();
    }

    public Integer getFk_funcionario() {
        return Fk_funcionario.get();
    }
}
