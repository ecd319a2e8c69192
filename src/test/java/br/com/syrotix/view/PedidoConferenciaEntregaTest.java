package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.servidor;
import static br.com.syrotix.view.PedidoConferenciaApoio.*;
import static br.com.syrotix.view.PedidoConferenciaVendaTest.CODIGO;
import static br.com.syrotix.view.PedidoConferenciaVendaTest.RV;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.dialog.PedidoConferenciaEntregaSubmenuDialog;

/** Conferência de entrega (issue 6, item 2): pedido 503, dois itens do caderno de 1 unidade. */
@RunWith(RobolectricTestRunner.class)
public class PedidoConferenciaEntregaTest {
    @Before
    public void setUp() throws Exception {
        preparar(TestSupport.iniciarServidor(), 1);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    private static String confEntrega(int item) {
        return String.valueOf(Double.parseDouble(servidor("SELECT QUANTIDADE_CONF_ENTREGA FROM PEDIDO_ITEM WHERE ID = " + item)));
    }

    /** Lista, Iniciar, contagem e finalização: a contagem vai aos itens do pedido e a etapa fica finalizada. */
    @Test
    public void iniciaContaEFinaliza() throws Exception {
        PedidoConferenciaEntregaConsultaView lista = listaPeloMenu(R.id.menu_conferenciaentrega, PedidoConferenciaEntregaConsultaView.class, RV);
        tocarPedido(lista, RV, R.id.PedidoConferencia_Pedido_tvID, R.id.lyPedidoConferenciaItemLayout, "503");
        escolher(R.string.submenu_iniciar);
        Intent i = proxima(lista);
        assertEquals(PedidoConferenciaEntregaView.class.getName(), i.getComponent().getClassName());

        PedidoConferenciaEntregaView a = abrir(PedidoConferenciaEntregaView.class, i);
        digitar(a, CODIGO, CADERNO);
        digitar(a, CODIGO, CADERNO);
        menu(a, R.id.menu_cadastro_finalizar);
        PedidoConferenciaVendaTest.finalizar("1", "Caixa");
        proxima(a);
        assertEquals("1.0 1.0", confEntrega(505) + " " + confEntrega(506));
        assertEquals("1 1", servidor("SELECT STATUS || ' ' || TIPO FROM PEDIDO_CONFERENCIA WHERE ID = " + i.getIntExtra("id", 0)));
        assertEquals("1", servidor("SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 503"));
    }

    /** Aberta pela leitura do número (editar); gravar sem finalizar distribui a contagem e mantém a etapa. */
    @Test
    public void leituraEGravacaoParcial() throws Exception {
        PedidoConferenciaEntregaConsultaView lista = abrir(PedidoConferenciaEntregaConsultaView.class, null);
        Intent i = lerPedido(lista, R.id.menu_pedido_minha_conferencia_barcode, "503");
        assertEquals(PedidoConferenciaEntregaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo.EDITAR.ordinal(), i.getIntExtra("operacao", -1));

        PedidoConferenciaEntregaView a = abrir(PedidoConferenciaEntregaView.class, i);
        digitar(a, CODIGO, CADERNO);
        menu(a, R.id.menu_cadastro_salvar);
        proxima(a);
        assertEquals("1.0 0.0", confEntrega(505) + " " + confEntrega(506));
        assertEquals("0 0", servidor("SELECT STATUS || ' ' || (SELECT PROCESSO_STATUS FROM PEDIDO WHERE ID = 503) FROM PEDIDO_CONFERENCIA WHERE ID = " + i.getIntExtra("id", 0)));
    }
}
