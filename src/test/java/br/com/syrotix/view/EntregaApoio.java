package br.com.syrotix.view;

import static br.com.syrotix.view.PedidoConferenciaApoio.esperarAte;
import static br.com.syrotix.view.PedidoConferenciaApoio.mensagem;
import static br.com.syrotix.view.PedidoConferenciaApoio.menu;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;

import java.util.ArrayList;
import java.util.Arrays;

/** Aparelho, gestos e leituras comuns aos testes de entrega (issue 7). Servidor: pedidos 701-707 de seed_entrega.sql. */
final class EntregaApoio {
    static final String CHAVE_702 = "41250700000000000100550010000070021000070020";

    private EntregaApoio() {
    }

    /** Aparelho ativado no stand-in, com processo de venda (cartões de entrega) e a transportadora 5 local. */
    static void preparar(int porta) {
        ControleAcesso.getInstance().logout();
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(porta);
        TestSupport.sql("update parametros_dispositivo set controla_processo_venda = 1",
                "insert into cadastro (_id, fantasia, chk_transportadora, status) values (5, 'Rápido', 1, 0)");
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
    }

    /**
     * Abre a lista de envio com o servidor fora (a consulta falha e a lista fica sem resultado), religa-o
     * na mesma porta e lê o código, que vai ao lote (aba selecionados).
     */
    static <T extends Activity> ActivityController<T> lerSemLista(Class<T> tela, int selecionados, String codigo) throws Exception {
        int porta = Integer.parseInt(TestSupport.local("select servidor_porta from parametros_dispositivo"));
        TestSupport.pararServidor();
        ActivityController<T> c = abrir(tela, null);
        esperarAte(() -> mensagem() != null, "erro da consulta");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        servidor.Servidor.iniciar(porta);
        menu(c.get(), R.id.menu_pedido_entrega_barcode);
        retorno(c, "qr_code_codigo", codigos(codigo));
        esperarAte(() -> linhas(c.get(), selecionados) == 1, "lote com o lido");
        return c;
    }

    static <T extends Activity> ActivityController<T> abrir(Class<T> tela, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(tela, intent).setup();
        TestSupport.esperar(100);
        return c;
    }

    /** Abre a lista e espera a consulta do servidor trazer n linhas. */
    static <T extends Activity> ActivityController<T> listar(Class<T> tela, int rv, int n) throws InterruptedException {
        ActivityController<T> c = abrir(tela, null);
        esperarAte(() -> linhas(c.get(), rv) == n, "lista com " + n);
        return c;
    }

    static RecyclerView lista(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    static int linhas(Activity a, int id) {
        return lista(a, id).getAdapter().getItemCount();
    }

    static View linha(Activity a, int id, int posicao) {
        return lista(a, id).findViewHolderForAdapterPosition(posicao).itemView;
    }

    static boolean marcado(Activity a, int rv, int posicao) {
        return ((CheckBox) linha(a, rv, posicao).findViewById(R.id.checkbox)).isChecked();
    }

    /** A tela chamada para resultado (leitor, assinatura) volta com o extra: pausa, resultado, retomada. */
    static void retorno(ActivityController<? extends Activity> c, String extra, Object valor) {
        Activity a = c.get();
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).clearNextStartedActivities();
        Intent dados = new Intent();
        if (valor instanceof String)
            dados.putExtra(extra, (String) valor);
        else
            dados.putStringArrayListExtra(extra, (ArrayList<String>) valor);
        c.pause();
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, dados);
        c.resume();
        TestSupport.esperar(100);
    }

    static ArrayList<String> codigos(String... codigos) {
        return new ArrayList<>(Arrays.asList(codigos));
    }

    /** Próxima tela aberta (trabalho de fundo incluído); falha se em vez dela veio uma mensagem. */
    static Intent proxima(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        esperarAte(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null || mensagem() != null, "tela");
        assertTrue("tela; mensagem: " + mensagem(), i[0] != null);
        return i[0];
    }
}
