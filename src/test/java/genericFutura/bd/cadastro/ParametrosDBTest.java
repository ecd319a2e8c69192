/*
 * Checks that ParametrosDB.LoadParametros returns null until the saved device parameters carry a
 * server client id. It is null with nothing saved and still null after saving only the server IP.
 * After saving client id 1 and a theme, it returns a filled object with the IP and theme read
 * back.
 */
package genericFutura.bd.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

@RunWith(RobolectricTestRunner.class)
public class ParametrosDBTest {
    @Test
    public void aparelhoSoEstaAtivadoComOClienteDoServidor() throws Exception {
        assertNull(ParametrosDB.getInstance().LoadParametros(TestSupport.app()));

        // The same Parametros object is saved twice, so the second save also carries the IP set
        // here.
        Parametros parametros = Parametros.getInstace();
        parametros.setServidor_ip("127.0.0.1");
        ParametrosDB.getInstance().save(TestSupport.app(), parametros);
        assertNull("linha sem cliente", ParametrosDB.getInstance().LoadParametros(TestSupport.app()));

        parametros.setServidor_Id_Cliente(1);
        parametros.setTema(ParametrosTipos.TemaTipo.FUTURA_TEAL);
        ParametrosDB.getInstance().save(TestSupport.app(), parametros);
        Parametros lidos = ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        assertNotNull(lidos);
        assertEquals("127.0.0.1", lidos.getServidor_ip());
        // The theme is read back through getInstanceDispositivo rather than directly from the
        // loaded object.
        assertEquals(ParametrosTipos.TemaTipo.FUTURA_TEAL, lidos.getInstanceDispositivo().getTema());
    }
}
