package genericFutura.controleacesso;

import android.database.Cursor;
import android.util.Log;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.Usuario;

/**
 * Usuário logado e seus direitos. Com controle de usuário desligado nos parâmetros todo módulo é
 * permitido; ligado, o usuário precisa de uma linha em sys_usuario_permissao para o módulo.
 */
public class ControleAcesso {
    public interface OnLoginListener {
        void Onlogin(Usuario usuario);
    }

    private static ControleAcesso sInstance;

    private Usuario mUser_current;
    private OnLoginListener mOnLogin;

    public static ControleAcesso getInstance() {
        if (sInstance == null)
            sInstance = new ControleAcesso();
        return sInstance;
    }

    public void setOnLogin(OnLoginListener onLogin) {
        mOnLogin = onLogin;
    }

    public boolean isControla_user() {
        return Parametros.getInstace().getControla_usuario();
    }

    /**
     * O usuário logado. Com controle de usuário desligado e ninguém logado, o usuário padrão dos
     * parâmetros do aparelho (id 0 quando nenhum está configurado).
     */
    public Usuario getUser_current() {
        if (mUser_current != null || isControla_user())
            return mUser_current;
        Integer id = Parametros.getInstace().getUsuarioPadraoInteger();
        Usuario padrao = new Usuario();
        try {
            padrao.LoadDB(id);
        } catch (Exception e) {
            Log.e("ControleAcesso", "getUser_current", e);
        }
        padrao.setId(id == null ? 0 : id);
        return padrao;
    }

    /** Módulo nulo não tem controle. */
    public boolean permicao(ModuloAcesso modulo) {
        if (modulo == null || !isControla_user())
            return true;
        if (mUser_current == null)
            return false;
        try (Cursor c = BaseDados.getInstance().select("select _id from sys_usuario_permissao where fk_sys_usuario = ? and modulo = ?",
                new String[]{String.valueOf(mUser_current.getId()), String.valueOf(modulo.getId())})) {
            return c.moveToFirst();
        }
    }

    public Usuario login(String usuario, String senha) throws Exception {
        return login(usuario, senha, null);
    }

    /**
     * Confere o usuário em sys_usuario pelo nome (sem diferenciar maiúsculas) ou pelo código (_id),
     * a senha e o acesso ao módulo; só então torna o usuário o atual e avisa o OnLoginListener.
     */
    public Usuario login(String usuario, String senha, ModuloAcesso modulo) throws Exception {
        String nome = usuario == null ? "" : usuario.trim();
        Integer id = null;
        String senhaUsuario = null;
        try (Cursor c = BaseDados.getInstance().select("select _id, senha from sys_usuario where upper(nome) = upper(?) or cast(_id as text) = ?",
                new String[]{nome, nome})) {
            if (c.moveToFirst()) {
                id = c.getInt(0);
                senhaUsuario = c.getString(1);
            }
        }
        if (id == null)
            throw new ExceptionRes(R.string.usuario_nao_encontrado);
        if (!(senhaUsuario == null ? "" : senhaUsuario).equals(senha == null ? "" : senha))
            throw new ExceptionRes(R.string.senha_invalida);

        Usuario user = new Usuario();
        user.LoadDB(id);
        mUser_current = user;
        if (!permicao(modulo)) {
            mUser_current = null;
            throw new ExceptionRes(R.string.uilib_login_sem_acesso);
        }
        if (mOnLogin != null)
            mOnLogin.Onlogin(user);
        return user;
    }

    public void logout() {
        mUser_current = null;
    }
}
