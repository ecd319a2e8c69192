/*
 * Tests the delivery-address screen in its two uses, chosen by the acao_tipo extra. In the
 * customer form a saved address only joins the customer's in-memory list. While typing an order it
 * is written to the local database and its id is returned as the activity result. Each test calls
 * Inicializar before building the screen, passing the customer and the address to show, or null
 * for a new one. The operacao extra picks new, view or edit, and customer 2 with stored address 9
 * is seeded before every test.
 */
package br.com.syrotix.view;

import static br.com.syrotix.TestSupport.local;
import static br.com.syrotix.view.PedidoConferenciaApoio.mensagem;
import static br.com.syrotix.view.PedidoConferenciaApoio.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.view.ClientesCadastroEnderecoEntregaView.AcaoTipo;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;

import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

/** Endereço de entrega do cliente (issue 7, job 4): em memória no cadastro do cliente, gravado na digitação do pedido. */
@RunWith(RobolectricTestRunner.class)
public class ClientesCadastroEnderecoEntregaViewTest {
    /**
     * Shorthands for the description and city field ids.
     */
    private static final int DESCRICAO = R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edDescricao,
            CIDADE = R.id.ClientesCadastroEnderecoEntregaCadastroFrag_edCidade;
    /**
     * Loaded from the database in setUp and handed to the screen through Inicializar. Tests check
     * its address list directly.
     */
    private Cadastro cliente;

    @Before
    public void setUp() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_cliente, status) values (2, 'Maria', 1, 0)",
                "insert into cadastro_endereco (_id, fk_cadastro, tipo_endereco, descricao, cidade) values (9, 2, 2, 'Depósito', 'Curitiba')");
        cliente = new Cadastro();
        cliente.LoadDB(2);
    }

    private static ClientesCadastroEnderecoEntregaView abrir(SubMenuTipo operacao, AcaoTipo acao) {
        // Both extras travel as enum ordinals.
        Intent i = new Intent(TestSupport.app(), ClientesCadastroEnderecoEntregaView.class)
                .putExtra("operacao", operacao.ordinal()).putExtra("acao_tipo", acao.ordinal());
        ClientesCadastroEnderecoEntregaView a = Robolectric.buildActivity(ClientesCadastroEnderecoEntregaView.class, i).setup().get();
        TestSupport.esperar(100);
        return a;
    }

    private static EditText campo(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Novo no cadastro do cliente: sem descrição não salva; salvo, entra na lista do cliente (tipo ENTREGA) e não no banco. */
    @Test
    public void novoNoCadastroDoClienteFicaEmMemoria() {
        ClientesCadastroEnderecoEntregaView.Inicializar(cliente, null);
        ClientesCadastroEnderecoEntregaView a = abrir(SubMenuTipo.NOVO, AcaoTipo.CADASTRO_CLIENTE);
        // Saving with an empty description shows the required-field message and adds nothing.
        menu(a, R.id.menu_cadastro_salvar);
        assertEquals(a.getString(R.string.endereco_descricao_obrigatoria), mensagem());
        assertTrue(cliente.getEnderecosEntrega().isEmpty());
        // The error dialog is closed before the fields are filled and the save is retried.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        campo(a, DESCRICAO).setText("Loja 2");
        campo(a, CIDADE).setText("Londrina");
        menu(a, R.id.menu_cadastro_salvar);
        assertEquals(1, cliente.getEnderecosEntrega().size());
        CadastroEndereco novo = cliente.getEnderecosEntrega().get(0);
        assertEquals("Loja 2", novo.getDescricao());
        assertEquals(CadastroEndereco.CadastroEnderecoTipo.ENTREGA, novo.getTipo_endereco());
        // Only the seeded address 9 is in the table, so the new one was not written.
        assertEquals("1", local("select count(*) from cadastro_endereco"));
        assertTrue(a.isFinishing());
    }

    /** Digitação do pedido: grava no banco local (id negativo, pendente de envio), do cliente da tela, e devolve o id ao chamador. */
    @Test
    public void digitacaoDoPedidoGravaEDevolveOId() {
        ClientesCadastroEnderecoEntregaView.Inicializar(cliente, null);
        ClientesCadastroEnderecoEntregaView a = abrir(SubMenuTipo.NOVO, AcaoTipo.DIGITACAO_PEDIDO);
        campo(a, DESCRICAO).setText("Obra");
        campo(a, CIDADE).setText("Maringá");
        menu(a, R.id.menu_cadastro_salvar);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        int id = shadowOf(a).getResultIntent().getIntExtra(ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME, 0);
        // A negative id marks a row created on the device.
        assertTrue(id < 0);
        // The row belongs to customer 2, the one handed over through Inicializar.
        assertEquals("Obra|Maringá|2|2", local("select descricao || '|' || cidade || '|' || tipo_endereco || '|' || fk_cadastro from cadastro_endereco where _id = " + id));
    }

    /** Visualizar: campos travados e sem salvar. Editar e desistir: as alterações voltam ao que está no banco. */
    @Test
    public void visualizarTravaEDesistirDaEdicaoRecarrega() throws Exception {
        CadastroEndereco endereco = new CadastroEndereco();
        endereco.LoadDB(9);
        // The same object is added to the customer and passed to the screen, so edits on the
        // screen show up in it.
        cliente.AddEnderecoEntrega(endereco);
        ClientesCadastroEnderecoEntregaView.Inicializar(cliente, endereco);
        ClientesCadastroEnderecoEntregaView v = abrir(SubMenuTipo.VISUALIZAR, AcaoTipo.CADASTRO_CLIENTE);
        assertEquals("Depósito", campo(v, DESCRICAO).getText().toString());
        assertFalse(campo(v, DESCRICAO).isEnabled());
        // View mode disables the fields and drops the save item from the menu.
        assertNull(((Toolbar) v.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cadastro_salvar));

        // Opened again in edit mode with the state Inicializar set up above.
        ClientesCadastroEnderecoEntregaView a = abrir(SubMenuTipo.EDITAR, AcaoTipo.CADASTRO_CLIENTE);
        assertTrue(campo(a, DESCRICAO).isEnabled());
        campo(a, DESCRICAO).setText("Galpão");
        // Typing writes straight into the model object, which is why giving up needs a reload.
        assertEquals("Galpão", endereco.getDescricao());
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        // After confirming the back dialog, the object is reloaded with 'Depósito' from the
        // database. The customer still has exactly one address.
        assertEquals("Depósito", endereco.getDescricao());
        assertEquals(1, cliente.getEnderecosEntrega().size());
    }
}
