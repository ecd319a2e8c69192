/*
 * Robolectric tests of the list settings screen, whose spinner positions match the ordinals of
 * Tipos.TipoLista and Tipos.OrdemLista, the same numbers stored in parametros_dispositivo. One
 * test picks GRADE and DECRESCENTE, saves, checks the row, clears the Parametros singleton and
 * reopens the screen to see the stored choice. The other links the device to a server
 * configuration and expects both spinners disabled, with the type spinner showing the server's
 * type.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoListaViewTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        // 1 goes where other tests pass a started server's port, and these tests need no server.
        TestSupport.ativarDispositivo(1);
    }

    @Test
    public void padraoDaListaGravadoEReaberto() {
        ConfiguracaoListaView view = Robolectric.buildActivity(ConfiguracaoListaView.class).setup().get();
        Spinner tipo = view.findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao);
        Spinner ordem = view.findViewById(R.id.ConfiguracaoFrag_spOrdemLista);
        // Enabled, because no server configuration is linked in this test.
        assertTrue(tipo.isEnabled());
        // Selecting by ordinal works because spinner positions follow the enum order, which is
        // also the number the save writes.
        tipo.setSelection(Tipos.TipoLista.GRADE.ordinal());
        ordem.setSelection(Tipos.OrdemLista.DECRESCENTE.ordinal());
        // Lets the spinners' selection callbacks run before the form is saved.
        TestSupport.esperar(100);

        shadowOf(view).clickMenuItem(R.id.menu_cadastro_salvar);
        assertTrue(view.isFinishing());
        try (Cursor c = BaseDados.getInstance().select("select tipo_lista_padrao, ordem_lista_padrao from parametros_dispositivo where _id = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Tipos.TipoLista.GRADE.ordinal(), c.getInt(0));
            assertEquals(Tipos.OrdemLista.DECRESCENTE.ordinal(), c.getInt(1));
        }

        // Clears the singleton, so the reopened screen cannot take its values from the instance
        // the save left in memory.
        Parametros.setInstace(null);
        ConfiguracaoListaView reaberta = Robolectric.buildActivity(ConfiguracaoListaView.class).setup().get();
        assertEquals(Tipos.TipoLista.GRADE.ordinal(), ((Spinner) reaberta.findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao)).getSelectedItemPosition());
        assertEquals(Tipos.OrdemLista.DECRESCENTE.ordinal(), ((Spinner) reaberta.findViewById(R.id.ConfiguracaoFrag_spOrdemLista)).getSelectedItemPosition());
    }

    @Test
    public void configuracaoDoServidorMandaEBloqueia() {
        // Server row 5 holds type 1 and order 1, while the device row holds 0 and 0.
        // usa_config_servidor = 1 and fk_configuracao_mobile = 5 point the device at the server
        // row.
        TestSupport.sql("insert into parametros_servidor (_id, descricao, tipo_lista_padrao, ordem_lista_padrao) values (5, 'Vendedores', 1, 1)",
                "update parametros_dispositivo set fk_configuracao_mobile = 5, usa_config_servidor = 1, tipo_lista_padrao = 0, ordem_lista_padrao = 0");
        // Reloads Parametros so the screen opened next sees the SQL changes.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());

        ConfiguracaoListaView view = Robolectric.buildActivity(ConfiguracaoListaView.class).setup().get();
        Spinner tipo = view.findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao);
        assertFalse(tipo.isEnabled());
        assertFalse(view.findViewById(R.id.ConfiguracaoFrag_spOrdemLista).isEnabled());
        // The type shown comes from server row 5, not from the device's 0.
        assertEquals(Tipos.TipoLista.GRADE.ordinal(), tipo.getSelectedItemPosition());
    }
}
