/*
 * Checks ControleAcesso's module permissions against the local database. With the controla_usuario
 * device parameter off, every module is allowed; with it on, a user must be logged in and only
 * that user's permission rows count. setUp logs the shared singleton out first, because its login
 * state would otherwise carry over between tests, and then inserts user 7 with one permission.
 */
package genericFutura.controleacesso;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.controleacesso.FuturaMobileModulo;

import genericFutura.bd.cadastro.ParametrosDB;

@RunWith(RobolectricTestRunner.class)
public class ControleAcessoTest {
    private final ControleAcesso mControle = ControleAcesso.getInstance();

    @Before
    public void setUp() {
        mControle.logout();
        TestSupport.ativarDispositivo(1);
        TestSupport.sql("insert into sys_usuario (_id, nome, senha) values (7, 'ANA', '123')",
                "insert into sys_usuario_permissao (fk_sys_usuario, modulo) values (7, 320101)");
    }

    @Test
    public void semControleDeUsuarioTudoEPermitido() {
        assertFalse(mControle.isControla_user());
        assertTrue(mControle.permicao(FuturaMobileModulo.SysModulo_Separacao));
    }

    @Test
    public void comControleValemOsDireitosDoUsuario() throws Exception {
        TestSupport.sql("update parametros_dispositivo set controla_usuario = 1");
        // The parameters are reloaded so that ParametrosDB sees the flag just written to
        // parametros_dispositivo.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        assertFalse("sem usuário logado", mControle.permicao(FuturaMobileModulo.SysModulo_Conferencia));
        // A null module is allowed even with control on and no user logged in.
        assertTrue("item sem módulo", mControle.permicao(null));

        try {
            mControle.login("ANA", "321");
            fail("senha errada");
        } catch (Exception esperado) {
        }
        // The name is given in a different case from the stored 'ANA' and is still accepted, while
        // the wrong password above was rejected.
        mControle.login("ana", "123");
        assertTrue(mControle.permicao(FuturaMobileModulo.SysModulo_Conferencia));
        assertFalse(mControle.permicao(FuturaMobileModulo.SysModulo_Separacao));
    }
}
