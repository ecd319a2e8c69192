package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;

import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

/** Aparelho, dados e gestos comuns aos testes de conferência, separação e retira (I5/I6). */
final class PedidoConferenciaApoio {
    static final String CADERNO = "7890000000011", CANETA = "7890000000028", LAPIS = "7890000000035",
            CAIXA_CANETA = "17890000000025", CHAVE_501 = "41250700000000000100550010000050011000050010";

    private PedidoConferenciaApoio() {
    }

    /**
     * Aparelho ativado no stand-in, controle de usuário desligado com João (vendedor 4) como usuário
     * padrão e ninguém logado, produtos e códigos como no servidor.
     */
    static void preparar(int porta, int processoVenda) throws Exception {
        // telas de testes anteriores ficam na lista estática de abertas e desviariam o cartão para elas
        br.com.syrotix.cachemanager.ActivityCacheManager.finishAllActivities();
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(porta);
        TestSupport.sql("update parametros_dispositivo set fk_usuario_padrao = 1, controla_processo_venda = " + processoVenda,
                "insert into cadastro (_id, fantasia, chk_cliente, chk_vendedor, status) values (2, 'Maria', 1, 0, 0), (3, 'Mercado Bom Preço', 1, 0, 0), (4, 'João', 0, 1, 0)",
                "insert into sys_usuario (_id, nome, senha, fk_funcionario) values (1, 'João', '123', 4)",
                "insert into tipo_pedido (_id, descricao) values (1, 'Venda')",
                "insert into produto (_id, descricao, referencia) values (1, 'Caderno 96 folhas', 'CAD96'), (2, 'Caneta azul', 'CANAZ'), (3, 'Lápis preto', 'LAPPT'), (4, 'Mochila escolar', 'MOCH1')",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 1, '" + CADERNO + "'), (2, 2, '" + CANETA + "'), (3, 3, '" + LAPIS + "'), (4, 4, '7890000000042'), (501, 2, '" + CAIXA_CANETA + "')",
                "insert into produto_codigo_caixa (_id, fk_cod_bar_caixa, fk_cod_bar_produto, operacao, fator_conversao) values (501, 501, 2, 0, 12)");
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        ControleAcesso.getInstance().logout();
    }

    static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        T a = Robolectric.buildActivity(tela, intent).setup().get();
        TestSupport.esperar(100);
        return a;
    }

    static RecyclerView lista(View raiz, int id) {
        RecyclerView rv = raiz.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    static int linhas(Activity a, int id) {
        return lista(a.getWindow().getDecorView(), id).getAdapter().getItemCount();
    }

    static View linha(Activity a, int id, int posicao) {
        return lista(a.getWindow().getDecorView(), id).findViewHolderForAdapterPosition(posicao).itemView;
    }

    static String texto(View raiz, int id) {
        return ((android.widget.TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Quantidade como as listas a mostram. */
    static String q(float quantidade) {
        return genericFutura.utils.GenericUtils.formatarQuantidade(quantidade);
    }

    static void menu(Activity a, int itemId) {
        TestSupport.esperar(100);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        TestSupport.esperar(100);
    }

    /** Código digitado (ou do leitor-teclado) seguido de Enter. */
    static void digitar(Activity a, int campo, String codigo) {
        EditText ed = a.findViewById(campo);
        ed.setText(codigo);
        ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.esperar(100);
    }

    static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() || d instanceof android.app.ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Último diálogo AppCompat aberto, já mostrado (os botões ganham seus listeners no onShow). */
    static androidx.appcompat.app.AlertDialog dialogo() {
        TestSupport.esperar(100);
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Escolhe a opção com o texto dado no último menu de lista (submenus). */
    static void escolher(int texto) {
        androidx.appcompat.app.AlertDialog d = dialogo();
        android.widget.ListView lv = d.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (TestSupport.app().getString(texto).equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                lv.performItemClick(null, i, i);
                TestSupport.esperar(100);
                return;
            }
        throw new AssertionError("opção ausente: " + TestSupport.app().getString(texto));
    }

    /** O item do menu principal abre a lista (a tela esperada); devolve-a já com as linhas do servidor. */
    static <T extends Activity> T listaPeloMenu(int menuId, Class<T> tela, int rv) throws InterruptedException {
        MainView main = TestSupport.abrirInicio();
        main.findViewById(menuId).performClick();
        assertEquals(tela.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        T lista = abrir(tela, null);
        esperarAte(() -> linhas(lista, rv) > 0);
        return lista;
    }

    /** Leitura do número do pedido pelo item de menu da lista: o intent da tela que ela abre. */
    static Intent lerPedido(Activity lista, int menuId, String codigo) throws Exception {
        menu(lista, menuId);
        lerCodigo(lista, codigo);
        return proxima(lista);
    }

    /** Toca o cartão do pedido (pelo texto do id) na lista do servidor. */
    static void tocarPedido(Activity a, int rv, int tvId, int layout, String id) {
        for (int i = 0; i < linhas(a, rv); i++)
            if (id.equals(texto(linha(a, rv, i), tvId))) {
                linha(a, rv, i).findViewById(layout).performClick();
                return;
            }
        throw new AssertionError("pedido " + id + " fora da lista");
    }

    /** Conferência do pedido gerada no servidor e gravada no aparelho, como o submenu faz; devolve o id. */
    static int gerarConferencia(br.com.syrotix.replicador.consulta.PedidoConferenciaRetornoServidor r, int pedido) throws Exception {
        r.setpPedidoID(pedido);
        r.setpUsuarioID(1);
        r.executarSincrono();
        return r.getpPedidoConferenciaID();
    }

    /** Tela de conferência aberta no id e na operação (ordinal do submenu). */
    static <T extends Activity> T abrirConferencia(Class<T> tela, int id, int operacao) {
        return abrir(tela, new Intent(TestSupport.app(), tela).putExtra("id", id).putExtra("operacao", operacao));
    }

    /** Leitor aberto pela tela para resultado: lê o código e devolve a resposta à tela. */
    static void lerCodigo(Activity tela, String codigo) throws Exception {
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(pedido.getComponent().getClassName());
        genericFutura.barcodereader.BarcodeCaptureActivity leitor = (genericFutura.barcodereader.BarcodeCaptureActivity) abrir(classe, pedido);
        leitor.onCodigoLido(codigo);
        TestSupport.esperar(100);
        shadowOf(tela).receiveResult(pedido, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
        TestSupport.esperar(100);
    }

    static Intent proxima(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        esperarAte(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, "tela");
        return i[0];
    }

    /** Trabalho de fundo (servidor, gravação) até a condição valer; até 60 s (TestSupport.aguardar). */
    static void esperarAte(BooleanSupplier condicao) throws InterruptedException {
        esperarAte(condicao, "condição");
    }

    static void esperarAte(BooleanSupplier condicao, String oQue) throws InterruptedException {
        assertTrue(oQue + "; mensagem: " + mensagem(), TestSupport.aguardar(condicao));
    }
}
