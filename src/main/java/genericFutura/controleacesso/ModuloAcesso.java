package genericFutura.controleacesso;

/** Módulo com direito de acesso; o id é o módulo das permissões do usuário (sys_usuario_permissao). */
public class ModuloAcesso {
    private final int mId;

    public ModuloAcesso(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
