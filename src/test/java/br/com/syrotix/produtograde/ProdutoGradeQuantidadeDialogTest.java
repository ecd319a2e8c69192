/*
 * Checks the quantity dialog for products of a size grid, opened when a grid reference is read in
 * a product list. setUp seeds grid 501 ("CAMIS") with two sizes, P and M. It also seeds one
 * product per size (501 and 502), a price for each in price table 1 (made the device's table), and
 * a stock of 7 only for product 502 at company 1. The tests enter "CAMIS" either as typed text in
 * the label list form or as a code read in the barcode reader screen. A grid dialog lists the
 * sizes. Tapping a row opens the quantity dialog, which shows stock and takes a quantity.
 * Confirming the grid pushes the chosen items into the reader's list.
 */
package br.com.syrotix.produtograde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;
import br.com.syrotix.barcodereader.ui.cameraNew.ListaEtiquetaBarcodeCaptureActivity;
import br.com.syrotix.view.ListasApoio;
import br.com.syrotix.view.ProdutoListaBalancoCadastroView;
import br.com.syrotix.view.ProdutoListaEtiquetaCadastroView;

import futura.android.dialog.SubMenuDialog;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.utils.GenericUtils;

/** Quantidade de um produto da grade (item 7 da issue 5), aberta pela grade lida no leitor da lista de etiquetas. */
@RunWith(RobolectricTestRunner.class)
public class ProdutoGradeQuantidadeDialogTest {
    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
        // Each string is run as a separate SQL statement; fk_tabela_preco = 1 makes "Varejo" the
        // device's price table, so both grid products have a price of 29.9.
        TestSupport.sql("insert into tabela_preco (_id, descricao) values (1, 'Varejo')", "update parametros_dispositivo set fk_tabela_preco = 1",
                "insert into produto_grade (_id, descricao, referencia) values (501, 'Camiseta escolar', 'CAMIS')",
                "insert into produto_tamanho (_id, descricao) values (501, 'P'), (502, 'M')",
                "insert into produto (_id, descricao, referencia, fk_produto_grade, fk_produto_tamanho) values (501, 'Camiseta', 'CAMIS-P', 501, 501), (502, 'Camiseta', 'CAMIS-M', 501, 502)",
                "insert into tabela_preco_item (_id, fk_tabela_preco, fk_produto, valor) values (501, 1, 501, 29.9), (502, 1, 502, 29.9)",
                "insert into produto_estoque (_id, fk_produto, fk_empresa, quantidade) values (1, 502, 1, 7)");
        // Reloads the cached parameters so the price table set above is the one used by the
        // screens.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
    }

    /**
     * A RecyclerView creates no row views until it is measured and laid out. This forces a 1080 x
     * 4000 px layout so the holder at posicao exists; without it findViewHolderForAdapterPosition
     * returns null and itemView throws.
     */
    private static View linha(View raiz, int rv, int posicao) {
        RecyclerView lista = raiz.findViewById(rv);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    /**
     * Waits 100 ms for the dialog to be shown, then takes the most recently shown dialog; the
     * callers expect an AndroidX AlertDialog.
     */
    private static AlertDialog dialogo() {
        TestSupport.esperar(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Referência de grade digitada no cadastro da lista depois de outro código também abre a grade. */
    @Test
    public void gradeDigitadaDepoisDeOutroCodigo() {
        // Barcode for product 501 (size P), so the first entry below adds a normal item.
        TestSupport.sql("insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 501, '7890000000011')");
        ProdutoListaEtiquetaCadastroView lista = Robolectric.buildActivity(ProdutoListaEtiquetaCadastroView.class,
                new Intent(TestSupport.app(), ProdutoListaEtiquetaCadastroView.class).putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal())).setup().get();
        // Both codes go through the same field and add button: first the barcode, then the grid
        // reference typed after it.
        for (String codigo : new String[]{"7890000000011", "CAMIS"}) {
            ((EditText) lista.findViewById(R.id.ProdutoListaCadastroItens_edCodigo)).setText(codigo);
            lista.findViewById(R.id.ProdutoListaCadastroItens_btnAdicionar).performClick();
        }
        // Only the barcode produced a list item; the grid reference added nothing directly.
        assertEquals(1, lista.getProdutoLista().getItemCount());
        TestSupport.esperar(100);
        // The reference instead opened the grid dialog, identified by its product list view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoGrade_rvProdutos));
    }

    /** Balanço com aviso de repetido: o item da grade já lido pede confirmação e os outros escolhidos entram. */
    @Test
    public void gradeNoBalancoComItemRepetido() {
        // Turns on the repeated-item warning for stock count lists, then reloads parameters so it
        // takes effect.
        TestSupport.sql("update parametros_dispositivo set avisa_item_repetido_balanco = 1");
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        ProdutoListaBalancoCadastroView lista = ListasApoio.cadastro(ProdutoListaBalancoCadastroView.class, SubMenuDialog.SubMenuTipo.NOVO, 0);
        // The scanner button starts the reader activity, which the test builds from the intent the
        // list started.
        lista.findViewById(R.id.ProdutoListaCadastroItens_btnScanner).performClick();
        ListaEtiquetaBarcodeCaptureActivity leitor = Robolectric.buildActivity(ListaEtiquetaBarcodeCaptureActivity.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        // Round 1 picks row 0. Round 2 picks rows 0 and 1, so row 0 is read a second time and
        // triggers the repeat warning. The expected final count of 2 means the repeat did not add
        // a third item while row 1 still went in.
        for (int escolhidos = 1; escolhidos <= 2; escolhidos++) {
            leitor.onCodigoLido("CAMIS");
            AlertDialog grade = dialogo();
            for (int i = 0; i < escolhidos; i++) {
                // Each row tap opens its own quantity dialog; the inner loop fills 1 and confirms
                // it before tapping the next row.
                linha(grade.getWindow().getDecorView(), R.id.DialogProdutoGrade_rvProdutos, i).performClick();
                AlertDialog quantidade = dialogo();
                ((EditText) quantidade.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade)).setText("1");
                quantidade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Confirming the grid dialog sends the chosen sizes to the reader; the wait lets that
            // finish before the next read.
            grade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.esperar(100);
        }
        assertEquals(2, ((RecyclerView) leitor.findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos)).getAdapter().getItemCount());
    }

    @Test
    public void quantidadeDaGradeVaiParaALista() {
        // The "operacao" extra is the NOVO ordinal, opening the form to create a new list.
        ProdutoListaEtiquetaCadastroView lista = Robolectric.buildActivity(ProdutoListaEtiquetaCadastroView.class,
                new Intent(TestSupport.app(), ProdutoListaEtiquetaCadastroView.class).putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal())
                        .putExtra("manutencao_cadastro", true)).setup().get();
        TestSupport.esperar(100);
        lista.findViewById(R.id.ProdutoListaCadastroItens_btnScanner).performClick();
        ListaEtiquetaBarcodeCaptureActivity leitor = Robolectric.buildActivity(ListaEtiquetaBarcodeCaptureActivity.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        leitor.onCodigoLido("CAMIS");
        AlertDialog grade = dialogo();
        View raiz = grade.getWindow().getDecorView();
        // Row 1 is the size whose stock the dialog shows as 7, which is product 502.
        linha(raiz, R.id.DialogProdutoGrade_rvProdutos, 1).performClick();

        AlertDialog quantidade = dialogo();
        // The stock text is compared against the app's own quantity formatting, so the check does
        // not depend on locale decimals.
        assertEquals(GenericUtils.formatarQuantidade(7), ((TextView) quantidade.findViewById(R.id.DialogProdutoGradeQuantidade_tvEstoque)).getText().toString());
        ((EditText) quantidade.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade)).setText("2");
        quantidade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        // After confirming 2, the grid row shows that quantity; the list is laid out again to
        // reach the rebound row.
        assertEquals(GenericUtils.formatarQuantidade(2), ((TextView) linha(raiz, R.id.DialogProdutoGrade_rvProdutos, 1).findViewById(R.id.ProdutoGradeItem_tvQuantidade)).getText().toString());
        grade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
        // Only the one size with a quantity entered reaches the reader's list.
        assertEquals(1, ((RecyclerView) leitor.findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos)).getAdapter().getItemCount());
    }
}
