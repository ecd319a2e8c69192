/*
 * Robolectric tests of the online queries, against a test server that setUp starts and tearDown
 * stops. A main-screen card opens a filter screen. The filter screen starts ConsultaOnLineView,
 * whose rows open ConsultaOnLineItemView. Back goes from the detail to the same query and then to
 * the screen that started it. Robolectric only records started activities, so each step takes the
 * intent through proxima and builds the next activity from it. That way the extras passed along,
 * such as consulta_cliente, are what the assertions check. The RecyclerView helpers force a
 * measure and layout so rows exist before they are read, and waits poll until the background query
 * fills a list.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.consulta.online.view.ConsultaOnLineItemView;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;

import genericFutura.controleacesso.ControleAcesso;

/** Consultas online: cartões da tela principal, telas de filtros, resultado no servidor e detalhe. */
@RunWith(RobolectricTestRunner.class)
public class ConsultaOnlineViewTest {
    /**
     * The main screen opened in setUp. Its cards start every flow.
     */
    private MainView mMain;

    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        // Activates the device against the port returned by iniciarServidor, so online queries
        // reach this test's server.
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
        ControleAcesso.getInstance().logout();
        mMain = TestSupport.abrirInicio();
        // After the wait, the loop below drains every intent the start-up queued, so proxima in
        // the tests sees only what the test itself triggers.
        TestSupport.esperar(500);
        while (shadowOf(mMain).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server so the next test's setUp can start a fresh one.
        TestSupport.pararServidor();
    }

    /**
     * Takes the next started intent and requires it to target the given class. If nothing was
     * started, intent is null and the call fails there.
     */
    private static Intent proxima(Activity tela, Class<?> classe) {
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Forces a 480 by 4000 exact measure and layout so the rows have view holders. Without it,
     * findViewHolderForAdapterPosition would have no laid-out rows to return.
     */
    private static RecyclerView lista(Activity tela, int id) {
        RecyclerView rv = tela.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static int linhas(Activity tela, int id) {
        RecyclerView rv = lista(tela, id);
        // Returns -1 while the adapter is unset, so a wait on >= 0 ends as soon as the query
        // delivers any result, even an empty one.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static String linha(Activity tela, int id, int posicao) {
        return ((TextView) lista(tela, id).findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.ConsultaOnLine_tvLinha)).getText().toString();
    }

    @Test
    public void vendasDoDiaPeloCartaoAbreDetalheEVoltaParaQuemChamou() throws Exception {
        // Pedido 9000 belongs to empresa 1 and 9001 to empresa 2. Both are dated now.
        PedidoVendaConsultaViewTest.servidorSql("insert into pedido (id, nro_pedido, fk_empresa, fk_cadastro, data_emissao, total_pedido, status) values "
                + "(900, '9000', 1, 3, current_timestamp, 14.5, 1), (901, '9001', 2, 3, current_timestamp, 5, 1)");
        // Only pedido 9000 gets items. Its two lines of 12.5 and 2 add up to its 14.5 total.
        PedidoVendaConsultaViewTest.servidorSql("insert into pedido_item (id, fk_pedido, fk_produto, sequencia, quantidade, valor_unitario, valor_total) values "
                + "(900, 900, 1, 1, 1, 12.5, 12.5), (901, 900, 2, 2, 1, 2, 2)");

        mMain.findViewById(R.id.menu_consulta_online_vendas).performClick();
        Intent filtro = proxima(mMain, ConsultaOnlineVendasView.class);
        // The card puts the query type in the consulta_cliente extra, and that extra is what makes
        // the filter screen start the query at once.
        assertEquals(ConsultaOnLineView.ConsultaOnlineTipo.VENDAS, filtro.getSerializableExtra("consulta_cliente"));

        // com os extras do cartão a consulta sai direto para o resultado
        ConsultaOnlineVendasView vendas = Robolectric.buildActivity(ConsultaOnlineVendasView.class, filtro).setup().get();
        ConsultaOnLineView resultado = Robolectric.buildActivity(ConsultaOnLineView.class, proxima(vendas, ConsultaOnLineView.class)).setup().get();
        // The result screen remembers MainView as its caller, and the final back press returns
        // there.
        assertEquals(MainView.class.getName(), resultado.getParametros().getCnsActivity());
        PedidoVendaConsultaViewTest.esperarAte(() -> linhas(resultado, R.id.ConsultaOnLineView_rvRegistros) >= 1);
        // só a empresa do aparelho, só hoje
        assertEquals(1, linhas(resultado, R.id.ConsultaOnLineView_rvRegistros));
        assertTrue(linha(resultado, R.id.ConsultaOnLineView_rvRegistros, 0).contains("Mercado Bom Preço"));

        TestSupport.esperar(1100);
        lista(resultado, R.id.ConsultaOnLineView_rvRegistros).findViewHolderForAdapterPosition(0).itemView.performClick();
        ConsultaOnLineItemView item = Robolectric.buildActivity(ConsultaOnLineItemView.class, proxima(resultado, ConsultaOnLineItemView.class)).setup().get();
        assertTrue(((TextView) item.findViewById(R.id.ConsultaOnLineItemView_tvRegistro)).getText().toString().contains("9000"));
        // Waits for pedido 9000's two item lines to load from the server.
        PedidoVendaConsultaViewTest.esperarAte(() -> linhas(item, R.id.ConsultaOnLineItemView_rvItens) == 2);
        // Position 1 is the line with sequencia 2.
        assertTrue(linha(item, R.id.ConsultaOnLineItemView_rvItens, 1).contains("Caneta azul"));

        // voltar: detalhe → resultado (mesma consulta) → tela principal
        item.onBackPressed();
        // Back from the detail starts the result screen again, carrying the same query type.
        Intent volta = proxima(item, ConsultaOnLineView.class);
        assertEquals(ConsultaOnLineView.ConsultaOnlineTipo.VENDAS, volta.getSerializableExtra("consulta_cliente"));
        ConsultaOnLineView denovo = Robolectric.buildActivity(ConsultaOnLineView.class, volta).setup().get();
        PedidoVendaConsultaViewTest.esperarAte(() -> linhas(denovo, R.id.ConsultaOnLineView_rvRegistros) == 1);
        denovo.onBackPressed();
        // proxima fails unless the reopened result screen's back press starts MainView.
        proxima(denovo, MainView.class);
    }

    /** Aberta sem extras, a tela de vendas espera o botão e pesquisa por ele. */
    @Test
    public void vendasSemExtrasPesquisaPeloBotao() {
        ConsultaOnlineVendasView vendas = Robolectric.buildActivity(ConsultaOnlineVendasView.class).setup().get();
        // Without extras, nothing starts until the search button is pressed.
        assertNull(shadowOf(vendas).getNextStartedActivity());
        vendas.findViewById(R.id.ConsultaOnlineVendasView_fabPesquisar).performClick();
        proxima(vendas, ConsultaOnLineView.class);
    }

    @Test
    public void movimentoDeCaixaPeloPeriodoECartoesSemTelaDeFiltro() throws Exception {
        mMain.findViewById(R.id.menu_consulta_online_mov_caixa).performClick();
        ConsultaOnlineMovCaixaView caixa = Robolectric.buildActivity(ConsultaOnlineMovCaixaView.class, proxima(mMain, ConsultaOnlineMovCaixaView.class)).setup().get();
        // a tela espera o botão: hoje
        assertNull(shadowOf(caixa).getNextStartedActivity());
        caixa.findViewById(R.id.ConsultaOnlineMovCaixaView_fabPesquisar).performClick();
        Intent intent = proxima(caixa, ConsultaOnLineView.class);
        // The movement query goes to the same result screen, with CONTAS_MOV_CAIXA as its type.
        assertEquals(ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_MOV_CAIXA, intent.getSerializableExtra("consulta_cliente"));
        ConsultaOnLineView hoje = Robolectric.buildActivity(ConsultaOnLineView.class, intent).setup().get();
        // >= 0 only waits for the adapter. The exact count of 3 comes from the server's own data,
        // because this test inserts nothing.
        PedidoVendaConsultaViewTest.esperarAte(() -> linhas(hoje, R.id.ConsultaOnLineView_rvRegistros) >= 0);
        assertEquals(3, linhas(hoje, R.id.ConsultaOnLineView_rvRegistros));
        assertTrue(linha(hoje, R.id.ConsultaOnLineView_rvRegistros, 2).contains("Sangria"));
        hoje.onBackPressed();
        // Back from the result returns to the movement filter screen, its caller here.
        proxima(hoje, ConsultaOnlineMovCaixaView.class);

        // data inicial ontem: entra a venda de ontem
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        caixa.findViewById(R.id.ConsultaOnlineMovCaixaFiltro_getlookupDateInicial).performClick();
        // Tapping the start-date field shows a DatePickerDialog, the latest dialog.
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH), ontem.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date picked above to the field.
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        caixa.findViewById(R.id.ConsultaOnlineMovCaixaView_fabPesquisar).performClick();
        ConsultaOnLineView periodo = Robolectric.buildActivity(ConsultaOnLineView.class, proxima(caixa, ConsultaOnLineView.class)).setup().get();
        PedidoVendaConsultaViewTest.esperarAte(() -> linhas(periodo, R.id.ConsultaOnLineView_rvRegistros) >= 0);
        // Starting yesterday adds one more entry than today's three.
        assertEquals(4, linhas(periodo, R.id.ConsultaOnLineView_rvRegistros));

        // data final antes da inicial: avisa e não consulta
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        // The end date is now two days ago, before the start date of yesterday.
        caixa.findViewById(R.id.ConsultaOnlineMovCaixaFiltro_getlookupDateFinal).performClick();
        data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH), ontem.get(Calendar.DAY_OF_MONTH));
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        caixa.findViewById(R.id.ConsultaOnlineMovCaixaView_fabPesquisar).performClick();
        // The warning from vendas_data_inicial_maior_final is shown instead of a result screen.
        assertEquals(TestSupport.app().getString(R.string.vendas_data_inicial_maior_final), PedidoVendaConsultaViewTest.mensagem());
        assertNull(shadowOf(caixa).getNextStartedActivity());

        // cartões sem tela no aplicativo não aparecem
        for (int cartao : new int[]{R.id.menu_cliente, R.id.menu_fechamento_caixa, R.id.menu_movimento_caixa,
                R.id.menu_consulta_online_contas_receber, R.id.menu_consulta_online_contas_pagar})
            assertFalse(mMain.findViewById(cartao).isShown());
    }
}
