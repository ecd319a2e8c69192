/*
 * Robolectric tests of the order query screen that build their own helpers instead of extending
 * the action base class. Before each test the device is reset and activated against a fresh
 * server, and three local orders are seeded: one created on the device, one sent, and one changed
 * locally with a pending change row. Helpers lay out the RecyclerView to read card ids and
 * replication icons, drive the toolbar menu and card menus, map menu text back to
 * SubMenuDialog.SubMenuTipo through resource names, and read or write the server database over
 * JDBC. The tests cover list order and icons, the server filter, sending, recalculating, refusals,
 * opening by ticket number, and edit permissions.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static futura.android.dialog.SubMenuDialog.SubMenuTipo.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;

@RunWith(RobolectricTestRunner.class)
public class PedidoVendaConsultaViewTest {
    /**
     * Port returned by iniciarServidor, reused in device parameters so the screen reaches the same
     * server.
     */
    private int mPorta;
    private PedidoVendaConsultaView mTela;

    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        mPorta = TestSupport.iniciarServidor();
        // Here the device is activated before logout, the reverse of the base class order.
        TestSupport.ativarDispositivo(mPorta);
        ControleAcesso.getInstance().logout();
        // -1: incluído no aparelho; 1: do servidor, enviado; 2: do servidor, alterado no aparelho
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_cliente, status) values (2, 'Maria', 1, 0)",
                "insert into tipo_pedido (_id, descricao, tipo) values (1, 'Venda', 0)",
                "insert into sys_usuario (_id, nome, senha, fk_funcionario) values (1, 'João', '123', 4)",
                "insert into pedido (_id, nro_pedido, fk_empresa, fk_cadastro, fk_tipo_pedido, data_emissao, total_pedido, status, origem) values "
                        + "(-1, null, 1, 2, 1, datetime('now', 'localtime'), 10.55, 1, 1), "
                        + "(1, '1001', 1, 2, 1, datetime('now', '-2 days', 'localtime'), 29, 1, 0), "
                        + "(2, '1002', 1, 2, 1, datetime('now', '-1 days', 'localtime'), 89.9, 1, 1)",
                "insert into change (table_name, pk_value, operacao) values ('pedido', 2, 1)");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    //region Apoio
    private PedidoVendaConsultaView abrir(Intent intent) {
        // Replaces mTela, so later helpers act on the screen opened last.
        mTela = Robolectric.buildActivity(PedidoVendaConsultaView.class, intent).setup().get();
        TestSupport.esperar(100);
        return mTela;
    }

    private RecyclerView lista() {
        RecyclerView rv = mTela.findViewById(R.id.PedidoVendaView_rvRegistros);
        // Re-measures and lays out on each call so holders exist for the current adapter,
        // including after the adapter is replaced.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private View card(int posicao) {
        // Throws NullPointerException if the position has no bound holder, for example -1.
        return lista().findViewHolderForAdapterPosition(posicao).itemView;
    }

    private String id(int posicao) {
        return ((TextView) card(posicao).findViewById(R.id.PedidoVenda_Pedido_tvID)).getText().toString();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Scrolls to each position before reading it, so rows past the laid-out height still get a
        // holder.
        for (int i = 0; i < lista().getAdapter().getItemCount(); i++) {
            lista().scrollToPosition(i);
            ids.add(id(i));
        }
        return ids;
    }

    private static void parametros(String sets) {
        TestSupport.sql("update parametros_dispositivo set " + sets);
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
    }

    private int icone(int posicao) {
        // getCreatedFromResId on the shadow gives the drawable resource id the icon was set from.
        return shadowOf(((ImageView) card(posicao).findViewById(R.id.PedidoVenda_Pedido_ReplicacaoEnvio)).getDrawable()).getCreatedFromResId();
    }

    private void menu(int id) {
        ((Toolbar) mTela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        TestSupport.esperar(100);
    }

    /** Toca o card do pedido (o clique tem 1,5 s de bloqueio) e devolve as opções do seu menu. */
    private List<String> tocarPedido(String id) {
        // Waits out the 1.5 s click block; if id is not listed, indexOf gives -1 and card fails.
        TestSupport.esperar(1600);
        card(ids().indexOf(id)).findViewById(R.id.lyPedidoVendaItemLayout).performClick();
        return opcoes();
    }

    private static List<String> opcoes() {
        // No catch here: if no alert dialog with items is showing, this throws instead of
        // returning an empty list.
        List<String> lista = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
            lista.add(item.toString());
        return lista;
    }

    private static String opcao(SubMenuDialog.SubMenuTipo tipo) {
        // Relies on the naming rule "uilib_submenu_" + lower-case enum name, so ENVIAR_CLOUD gives
        // uilib_submenu_enviar_cloud; a missing resource gives id 0, and getString then throws
        // Resources.NotFoundException.
        return TestSupport.app().getString(TestSupport.app().getResources().getIdentifier(
                "uilib_submenu_" + tipo.name().toLowerCase(), "string", TestSupport.app().getPackageName()));
    }

    /** As ações que o menu do pedido oferece, na ordem do menu. */
    private List<SubMenuDialog.SubMenuTipo> acoes(String pedido) {
        List<String> opcoes = tocarPedido(pedido);
        List<SubMenuDialog.SubMenuTipo> acoes = new ArrayList<>();
        // The result follows the enum's declaration order, each type at most once, with only the
        // types whose text is in the menu.
        for (SubMenuDialog.SubMenuTipo tipo : SubMenuDialog.SubMenuTipo.values())
            if (opcoes.contains(opcao(tipo)))
                acoes.add(tipo);
        return acoes;
    }

    private static void escolher(SubMenuDialog.SubMenuTipo tipo) {
        // A missing option gives index -1 to clickOnItem.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcoes().indexOf(opcao(tipo)));
        TestSupport.esperar(100);
    }

    static void esperarAte(BooleanSupplier condicao) throws InterruptedException {
        // Unlike the base class version, this does not drain a printer socket while polling.
        boolean ok = TestSupport.aguardar(condicao);
        assertTrue("última mensagem: " + mensagem(), ok);
    }

    static String mensagem() {
        // Reads the newest dialog of any kind; "" when there is none or it has no message view.
        if (ShadowDialog.getLatestDialog() == null)
            return "";
        TextView tv = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return tv == null ? "" : tv.getText().toString();
    }

    static Object servidor(String sql) {
        try (ResultSet rs = servidor.Servidor.getBanco().createStatement().executeQuery(sql)) {
            // Only the first column of the first row is returned; null when there are no rows. SQL
            // errors become IllegalStateException so callers in lambdas need no checked exception.
            return rs.next() ? rs.getObject(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static void servidorSql(String sql) throws SQLException {
        // Commits at once so the app's next server request sees the change.
        servidor.Servidor.getBanco().createStatement().execute(sql);
        servidor.Servidor.getBanco().commit();
    }

    private void abrirFicha(String numero) {
        menu(R.id.menu_pedido_venda_ficha);
        AlertDialog ficha = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ficha.findViewById(R.id.NroFichaDialog_edFicha)).setText(numero);
        ficha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Intent proxima() {
        // Pops the next started activity, so a second call without a new launch returns null.
        return shadowOf(mTela).getNextStartedActivity();
    }
    //endregion

    @Test
    public void listaAparelhoComSituacaoDeEnvioServidorPeloFiltroEEnviaTodos() throws Exception {
        abrir(null);
        // Only the three local orders are listed before any filter.
        assertEquals(3, lista().getAdapter().getItemCount());
        // pendentes primeiro, depois por emissão
        assertEquals(Arrays.asList("-1", "2", "1"), Arrays.asList(id(0), id(1), id(2)));
        assertEquals(R.drawable.ic_replicacao_pendente, icone(0));
        assertEquals(R.drawable.ic_replicacao_pendente, icone(1));
        assertEquals(R.drawable.ic_replicacao_enviado, icone(2));

        // filtro: consultar no servidor
        menu(R.id.menu_pedido_venda_filtros);
        AlertDialog filtros = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) filtros.findViewById(R.id.PedidoVendaFiltros_swServidor)).setChecked(true);
        filtros.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter class changes when the list comes from the server, which marks the end of
        // the server load.
        esperarAte(() -> lista().getAdapter() instanceof PedidoVendaConsultaView.PedidoVendaArrayListAdapter);
        // The server list holds its own orders 1 to 3 and not the local-only -1.
        assertTrue(ids().containsAll(Arrays.asList("1", "2", "3")));
        assertFalse(ids().contains("-1"));
        assertEquals(R.drawable.ic_cloud_queue, icone(0));

        // enviar todos os pendentes: o pedido novo ganha o id do servidor, a alteração sobe
        TestSupport.sql("update pedido set total_pedido = 95 where _id = 2");
        // This toolbar item sends every pending order.
        menu(R.id.menu_pedido_venda_limpar);
        esperarAte(() -> mensagem().equals(TestSupport.app().getString(R.string.registros_replicados_sucesso)));
        String novo = local("select _id from pedido where total_pedido = 10.55");
        // The new order's local id becomes the positive id the server assigned.
        assertTrue(Integer.parseInt(novo) > 0);
        assertEquals(novo, String.valueOf(servidor("select id from pedido where total_pedido = 10.55")));
        assertEquals(95.0, ((Number) servidor("select total_pedido from pedido where id = 2")).doubleValue(), 0.001);
        // No change rows remain after a full send.
        assertEquals("0", local("select count(*) v from change"));
    }

    @Test
    public void menuDoPedidoSegueSituacaoDeEnvioEStatus() {
        // 3 cancelado, 4 baixado, 5 com item novo, 6 orçamento; baixa habilitada
        TestSupport.sql("insert into tipo_pedido (_id, descricao, tipo) values (2, 'Orçamento', 1)",
                "insert into pedido (_id, fk_empresa, fk_cadastro, fk_tipo_pedido, data_emissao, status) values "
                        + "(3, 1, 2, 1, datetime('now', 'localtime'), 4), (4, 1, 2, 1, datetime('now', 'localtime'), 2), "
                        + "(5, 1, 2, 1, datetime('now', 'localtime'), 1), (6, 1, 2, 2, datetime('now', 'localtime'), 1)",
                "insert into pedido_item (_id, fk_pedido, fk_produto, quantidade) values (-7, 5, 1, 1)");
        parametros("pedido_baixa_utiliza = 1");
        abrir(null);

        // -1 is unsent: no e-mail, print or recalculation, which need the order on the server.
        assertEquals(Arrays.asList(EDITAR, VISUALIZAR, ENVIAR_CLOUD, BAIXAR, CANCELAR_PEDIDO), acoes("-1"));
        // Order 2 has pending changes and offers only send, settle and cancel.
        assertEquals(Arrays.asList(ENVIAR_CLOUD, BAIXAR, CANCELAR_PEDIDO), acoes("2"));
        // A pending new item on order 5 (id -7) removes edit, e-mail, print and recalculate.
        assertEquals(Arrays.asList(VISUALIZAR, ENVIAR_CLOUD, BAIXAR, CANCELAR_PEDIDO), acoes("5"));
        assertEquals(Arrays.asList(EDITAR, VISUALIZAR, EMAIL, IMPRIMIR, RECALCULAR, BAIXAR, CANCELAR_PEDIDO), acoes("1"));
        // Order 6 uses the quote type, so settlement is not offered.
        assertEquals(Arrays.asList(EDITAR, VISUALIZAR, EMAIL, IMPRIMIR, RECALCULAR, CANCELAR_PEDIDO), acoes("6"));
        // Order 3 has status 4 (cancelled per the comment above) and keeps only read-only actions.
        assertEquals(Arrays.asList(VISUALIZAR, EMAIL, IMPRIMIR, RECALCULAR), acoes("3"));
        // Order 4 has status 2 (settled) and gains the option to undo the settlement.
        assertEquals(Arrays.asList(VISUALIZAR, EMAIL, IMPRIMIR, RECALCULAR, CANCELAR_PEDIDO, CANCELAR_BAIXA), acoes("4"));
    }

    @Test
    public void enviaUmPedidoRecalculaERecusaPedidoFechadoNoServidor() throws Exception {
        // Item of 4 units at 0.8, so the server must compute a total of 3.2.
        TestSupport.sql("insert into pedido_item (_id, fk_pedido, sequencia, fk_produto, quantidade, valor_unitario) values (-5, -1, 1, 1, 4, 0.8)");
        abrir(null);
        tocarPedido("-1");
        escolher(ENVIAR_CLOUD);
        // Once sent, the order is listed under its new id and -1 is gone.
        esperarAte(() -> !ids().contains("-1"));
        String novo = local("select _id from pedido where total_pedido = 10.55");
        assertEquals(novo, String.valueOf(servidor("select id from pedido where total_pedido = 10.55")));
        // o servidor calcula o total do item recebido
        assertEquals(3.2, ((Number) servidor("select valor_total from pedido_item where fk_pedido = " + novo)).doubleValue(), 0.001);
        assertTrue(ids().contains(novo));

        servidorSql("update pedido set total_pedido = 0 where id = 1");
        tocarPedido("1");
        escolher(RECALCULAR);
        // Recalculation rebuilds the server total from the items, 29.0 for order 1.
        esperarAte(() -> ((Number) servidor("select total_pedido from pedido where id = 1")).doubleValue() == 29.0);

        // o servidor recusa a alteração de um pedido baixado lá: a cópia do aparelho é excluída
        servidorSql("update pedido set status = 2 where id = 2");
        tocarPedido("2");
        escolher(ENVIAR_CLOUD);
        esperarAte(() -> mensagem().contains("Pedido 2 fechado no servidor"));
        // On that refusal the local copy and its change row are deleted.
        assertNull(local("select _id from pedido where _id = 2"));
        assertEquals("0", local("select count(*) from change"));
        assertFalse(ids().contains("2"));

        // sem servidor o recálculo avisa o erro
        TestSupport.pararServidor();
        tocarPedido("1");
        escolher(RECALCULAR);
        esperarAte(() -> mensagem().equals(TestSupport.app().getString(R.string.ErroAtualizarPedido)));
    }

    @Test
    public void abrePedidoPelaFichaEPedidoDoServidor() throws Exception {
        // Points the device at the local test server so the ticket and server-order lookups reach
        // it.
        parametros("servidor_ip = 'localhost', servidor_iplocal = '127.0.0.1', servidor_portalocal = " + mPorta);
        abrir(null);
        // The ticket item is visible in the toolbar with these settings.
        assertTrue(((Toolbar) mTela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_pedido_venda_ficha).isVisible());

        // ninguém logado e sem usuário padrão: a ficha não é pedida
        abrirFicha("77");
        // Nobody is logged in and no default user is set, so no ticket order is made.
        assertEquals(TestSupport.app().getString(R.string.usuario_padrao_nao_configurado), mensagem());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        parametros("fk_usuario_padrao = 1");
        abrirFicha("77");
        Intent[] editor = new Intent[1];
        // With a default user, the ticket creates a server order and the order editor opens on it.
        esperarAte(() -> (editor[0] = proxima()) != null);
        Object pedidoFicha = servidor("select id from pedido where nro_ficha = '77'");
        assertEquals(PedidoVendaView.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(((Number) pedidoFicha).intValue(), editor[0].getIntExtra("id", 0));
        assertEquals(EDITAR.ordinal(), editor[0].getIntExtra("operacao", -1));
        assertTrue(editor[0].getBooleanExtra(PedidoVendaConsultaView.NRO_FICHA, false));
        // The new order is copied to the device with the default user's employee 4 as seller.
        assertEquals("4", local("select fk_vendedor from pedido where _id = " + pedidoFicha));

        // pedido do servidor (aberto no aparelho já enviado): baixado de novo, com os itens
        tocarPedido("1");
        escolher(VISUALIZAR);
        esperarAte(() -> (editor[0] = proxima()) != null);
        assertEquals(1, editor[0].getIntExtra("id", 0));
        assertEquals(VISUALIZAR.ordinal(), editor[0].getIntExtra("operacao", -1));
        // Opening a server order in view mode sets the flag that makes the editor load it from the
        // server.
        assertTrue(editor[0].getBooleanExtra(PedidoVendaConsultaView.ABRIR_PEDIDO_SERVIDOR, false));
        // Viewing downloads the order again with its two items.
        assertEquals("2", local("select count(*) from pedido_item where fk_pedido = 1"));
    }

    @Test
    public void editarPedidoDoServidorExigeModuloEProcessoInicial() throws Exception {
        parametros("controla_processo_venda = 1, servidor_ip = 'localhost', servidor_iplocal = '127.0.0.1', servidor_portalocal = " + mPorta);
        ControleAcesso.getInstance().login("João", "123");
        // Order 1 is put in process 1, order 2 in process 2 with ticket 55, so neither is at the
        // start step.
        servidorSql("update pedido set processo_atual = 1 where id = 1");
        servidorSql("update pedido set processo_atual = 2, nro_ficha = '55' where id = 2");
        abrir(null);

        tocarPedido("1");
        escolher(EDITAR);
        // Editing an order past the start step is refused and opens no screen.
        esperarAte(() -> mensagem().equals(TestSupport.app().getString(R.string.Erro_processo_venda_atual)));
        assertNull(proxima());
        // só ver continua permitido
        tocarPedido("1");
        escolher(VISUALIZAR);
        // Viewing is still allowed.
        esperarAte(() -> proxima() != null);

        // a ficha de um pedido que já saiu do processo inicial também não abre
        abrirFicha("55");
        // The ticket of an order past the start step is refused the same way.
        esperarAte(() -> mensagem().equals(TestSupport.app().getString(R.string.Erro_processo_venda_atual)));
        assertNull(proxima());

        // com controle de usuário, editar pedido do servidor pede o módulo
        parametros("controla_usuario = 1");
        tocarPedido("1");
        escolher(EDITAR);
        // With user control on and no module row, editing a server order is denied at once.
        assertEquals(TestSupport.app().getString(R.string.permissao_negada_editar_pedido_servidor), mensagem());
        TestSupport.sql("insert into sys_usuario_permissao (_id, fk_sys_usuario, modulo) values (1, 1, 102)");
        servidorSql("update pedido set processo_atual = 0 where id = 1");
        tocarPedido("1");
        escolher(EDITAR);
        // Edit opens once the user has module 102 and the order is back at process 0.
        esperarAte(() -> proxima() != null);
    }
}
