/*
 * Opens the sales-order editor in view mode for a locally inserted order 706, fires its log menu
 * action, and then drives the log screen that this action starts. The test checks that the log
 * screen receives the order id, shows LOG and ENTREGA tabs, and lists exactly one row on each tab.
 * setUp starts a server and activates the device against it before each test, and tearDown stops
 * that server. The helpers registros and linha reach through the ViewPager's fragments to read the
 * rendered RecyclerView rows.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.dialog.SubMenuDialog;

import genericFutura.controleacesso.ControleAcesso;

@RunWith(RobolectricTestRunner.class)
public class PedidoVendaLogViewTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
        // ControleAcesso is a singleton that lives across tests, so logging out here keeps one
        // test's session from leaking into the next.
        ControleAcesso.getInstance().logout();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /**
     * Takes the fragment for tab index aba from the pager adapter and returns null until that
     * fragment has a view. This is why callers poll it instead of reading it once.
     */
    private static RecyclerView registros(PedidoVendaLogView tela, int aba) {
        FragmentPagerAdapter abas = (FragmentPagerAdapter) ((ViewPager) tela.findViewById(R.id.VendaLogView_vpPrincipal)).getAdapter();
        View view = abas.getItem(aba).getView();
        RecyclerView rv = view == null ? null : view.findViewById(R.id.PedidoVendaLogFrag_rvRegistros);
        if (rv != null) {
            // Measuring and laying out at a fixed 480x2000 makes the RecyclerView bind view
            // holders. Without a layout pass, findViewHolderForAdapterPosition finds nothing and
            // linha fails.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 2000);
        }
        return rv;
    }

    /**
     * Assumes the row at posicao is already laid out, which registros ensures; otherwise the
     * holder lookup returns null and this throws.
     */
    private static String linha(RecyclerView rv, int posicao) {
        return ((TextView) rv.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.ConsultaOnLine_tvLinha)).getText().toString();
    }

    @Test
    public void logEEntregasDoPedidoAbertosPeloEditor() throws Exception {
        // The log row is inserted through servidorSql, and its fk_pedido of 706 matches the order
        // inserted on the next line.
        PedidoVendaConsultaViewTest.servidorSql("insert into pedido_log (id, fk_pedido, data_hora, fk_usuario, descricao) values "
                + "(50, 706, current_timestamp, 1, 'Pedido enviado à transportadora')");
        TestSupport.sql("insert into pedido (_id, nro_pedido, fk_empresa, data_emissao, status) values (706, '7006', 1, datetime('now', 'localtime'), 1)");
        // The editor gets id 706 and the VISUALIZAR ordinal as operacao, the same extras the list
        // passes.
        PedidoVendaView editor = Robolectric.buildActivity(PedidoVendaView.class, new Intent(TestSupport.app(), PedidoVendaView.class)
                .putExtra("id", 706).putExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())).setup().get();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_pedido_venda_view_log, 0);
        // The menu action only records the intent under Robolectric, so the test builds the log
        // activity from that intent itself.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(706, intent.getIntExtra(PedidoVendaLogView.PEDIDO_ID, 0));

        PedidoVendaLogView tela = Robolectric.buildActivity(PedidoVendaLogView.class, intent).setup().get();
        TabLayout abas = tela.findViewById(R.id.VendaLogView_tabLayout);
        assertEquals("LOG", abas.getTabAt(0).getText().toString());
        assertEquals("ENTREGA", abas.getTabAt(1).getText().toString());

        // Rows appear only after setup, so the test waits until tab 0 has a view, an adapter and
        // exactly one item.
        PedidoVendaConsultaViewTest.esperarAte(() -> registros(tela, 0) != null && registros(tela, 0).getAdapter() != null
                && registros(tela, 0).getAdapter().getItemCount() == 1);
        assertTrue(linha(registros(tela, 0), 0).contains("Usuário: João"));
        assertTrue(linha(registros(tela, 0), 0).contains("Pedido enviado à transportadora"));

        // Selecting tab 1 lets the pager give the second fragment a view before polling it.
        abas.getTabAt(1).select();
        PedidoVendaConsultaViewTest.esperarAte(() -> registros(tela, 1) != null && registros(tela, 1).getAdapter() != null
                && registros(tela, 1).getAdapter().getItemCount() == 1);
        String entrega = linha(registros(tela, 1), 0);
        // Passing entrega as the assertion message shows the actual row text when the check fails.
        assertTrue(entrega, entrega.contains("Transportadora: Rápido") && entrega.contains("BR0706"));
    }
}
