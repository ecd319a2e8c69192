/*
 * Opens the replication server settings from the main screen's menu, fills every field, saves, and
 * checks the values the way replication reads them. The flow is main screen menu click, then the
 * ServidorView started by that click, then field edits, then the save menu item. After that the
 * test clears a cached value and reads the parameters again, both from the parameters table and as
 * a ReplicadorConfig. setUp prepares the device and activates device 1 before the test.
 */
package br.com.syrotix.fragment.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.view.MainView;
import br.com.syrotix.view.ServidorView;

import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.model.geral.Parametros;

/** Campos do servidor de replicação, na tela aberta pelo menu da tela principal, gravados e usados pela replicação. */
@RunWith(RobolectricTestRunner.class)
public class ServidorFragTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
    }

    @Test
    public void servidorLocalPreferencialEClienteGravados() {
        // setup runs the full lifecycle so the options menu exists when clickMenuItem fires the
        // server entry.
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_servidor);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServidorView.class.getName(), intent.getComponent().getClassName());

        ServidorView tela = Robolectric.buildActivity(ServidorView.class, intent).setup().get();
        // The user field already shows "futura" before any edit, so the screen fills defaults when
        // it opens.
        assertEquals("futura", ((EditText) tela.findViewById(R.id.ServidorFrag_edtUsuario)).getText().toString());
        ((EditText) tela.findViewById(R.id.ServidorFrag_edtIpLocal)).setText("127.0.0.2");
        ((EditText) tela.findViewById(R.id.ServidorFrag_edtPortaLocal)).setText("8211");
        ((EditText) tela.findViewById(R.id.ServidorFrag_edtCliente)).setText("7");
        ((EditText) tela.findViewById(R.id.ServidorFrag_edtSenha)).setText(" ");
        ((Switch) tela.findViewById(R.id.ServidorFrag_swAutenticacaoLocal)).setChecked(true);
        ((Spinner) tela.findViewById(R.id.ServidorFrag_spPreferencial)).setSelection(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL.ordinal());
        TestSupport.esperar(100);
        // The screen only finishes after a successful save, so isFinishing is the signal that
        // saving went through.
        shadowOf(tela).clickMenuItem(R.id.menu_cadastro_salvar);
        assertTrue(tela.isFinishing());

        // relido do banco, como a replicação o usa
        Parametros.getInstace().setServidor_iplocal(null);
        // LoadParametros reads the client id straight from the parameters table, showing the "7"
        // typed as text was stored as the integer 7.
        assertEquals(Integer.valueOf(7), genericFutura.bd.cadastro.ParametrosDB.getInstance().LoadParametros(TestSupport.app()).getServidor_Id_Cliente());
        // The config used by replication is built from the parameters: port text "8211" becomes
        // int 8211, and the switch becomes AutenticacaoLocal true.
        ReplicadorConfig config = Parametros.getParametrosConfigReplicacao();
        assertEquals("127.0.0.2", config.IPLocal);
        assertEquals(8211, config.PortaLocal);
        assertEquals(7, config.ClienteID);
        assertNull(config.Senha);
        assertTrue(config.AutenticacaoLocal);
        assertEquals(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL, config.Preferencial);
    }
}
