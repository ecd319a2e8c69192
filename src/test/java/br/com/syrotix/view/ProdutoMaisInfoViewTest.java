/*
 * Opens the product detail activity through Robolectric and checks what it shows. The first test
 * seeds a second company, a product with a barcode, a price in table 3 and stock rows. It then
 * reloads the device parameters and launches the activity with the product id extra. It checks the
 * header fields and one stock row per company that holds the product. The second test launches
 * with no extra and checks that the load error appears in a dialog and that the activity finishes
 * only after the dialog's positive button is pressed.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ProdutoMaisInfoViewTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void produtoEEstoqueDeTodasAsEmpresas() {
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_empresa, status) values (2, 'Loja Norte', 1, 0)",
                "insert into produto (_id, descricao, referencia) values (10, 'Caderno 96 folhas', 'CAD96')",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 10, '7891234567895')",
                "insert into tabela_preco_item (_id, fk_tabela_preco, fk_produto, valor) values (1, 3, 10, 1234.5)",
                "insert into produto_estoque (_id, fk_produto, fk_empresa, quantidade) values (1, 10, 2, 4), (2, 10, 1, 12.5), (3, 11, 1, 99)",
                "update parametros_dispositivo set fk_tabela_preco = 3");
        // Runs after the SQL update so the loaded parameters carry price table 3, the table the
        // 1234.5 price row belongs to; the price assertion below depends on it.
        genericFutura.bd.cadastro.ParametrosDB.getInstance().LoadParametros(TestSupport.app());

        ProdutoMaisInfoView view = Robolectric.buildActivity(ProdutoMaisInfoView.class,
                new Intent(TestSupport.app(), ProdutoMaisInfoView.class).putExtra(ProdutoMaisInfoView.PRODUTO_ID_EXTRA_NAME, 10)).setup().get();

        assertEquals("Caderno 96 folhas", texto(view, R.id.ProdutoMaisInfoFrag_tvDescricao));
        assertEquals("10", texto(view, R.id.ProdutoMaisInfoFrag_tvId));
        assertEquals("CAD96", texto(view, R.id.ProdutoMaisInfoFrag_tvReferencia));
        assertEquals("7891234567895", texto(view, R.id.ProdutoMaisInfoFrag_tvCodigoBarra));
        // 1234.5 is shown in Brazilian real format: a dot for thousands, a comma for decimals and
        // two decimal places.
        assertEquals("R$ 1.234,50", texto(view, R.id.ProdutoMaisInfoFrag_tvValor));

        ViewGroup estoque = view.findViewById(R.id.ProdutoMaisInfoFrag_lyEstoque);
        // Stock row 3 belongs to product 11, so only rows 1 and 2 appear, and company 1 is listed
        // first although it was inserted second.
        assertEquals(2, estoque.getChildCount());
        assertEquals("1 - Loja Centro", ((TextView) estoque.getChildAt(0).findViewById(R.id.ProdutoMaisInfoEstoque_tvEmpresa)).getText().toString());
        assertEquals("12,5", ((TextView) estoque.getChildAt(0).findViewById(R.id.ProdutoMaisInfoEstoque_tvQuantidade)).getText().toString());
        assertEquals("2 - Loja Norte", ((TextView) estoque.getChildAt(1).findViewById(R.id.ProdutoMaisInfoEstoque_tvEmpresa)).getText().toString());
        // The total adds the two rows shown, 12.5 + 4 = 16.5, and leaves out the 99 units of
        // product 11.
        assertEquals("16,5", texto(view, R.id.ProdutoMaisInfoFrag_tvEstoqueTotal));
        // A successful load raises no dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void produtoZeroMostraOErroEFecha() {
        // No intent extra is given and no product rows are seeded, so the activity has no product
        // to load.
        ProdutoMaisInfoView view = Robolectric.buildActivity(ProdutoMaisInfoView.class).setup().get();

        AlertDialog erro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.erro_carregar_produto_verifique_dados_replicados), shadowOf(erro).getMessage().toString());
        assertTrue(!view.isFinishing());
        erro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short wait lets the click's effect reach the activity before isFinishing is read.
        TestSupport.esperar(100);
        assertTrue(view.isFinishing());
    }
}
