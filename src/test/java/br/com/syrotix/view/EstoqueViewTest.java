/*
 * Robolectric tests of the stock screen, over a local database that setUp fills with two
 * companies, a price table, a grid product with two variants, a plain product and stock rows. A
 * typed code, a code read by the capture activity and a pick from the lookup dialog each load a
 * product into the main fragment. The same load fills the grid list and the more-info fragment
 * with each company's stock. Changing the company on the parameters page of the ViewPager
 * recomputes the stock shown on the main page.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class EstoqueViewTest {
    private EstoqueView mTela;

    @Before
    public void setUp() {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(1);
        // Product 10 has two stock rows in empresa 1 (5 and 1.5) and 3 in empresa 2. Product 11
        // has 2 in empresa 1, and product 12 has none. Only product 10 has a price in table 1. CAM
        // is the grid's reference, not a barcode.
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_empresa, status) values (2, 'Loja Norte', 1, 0)",
                "insert into tabela_preco (_id, descricao) values (1, 'Varejo')",
                "update parametros_dispositivo set fk_tabela_preco = 1",
                "insert into produto_grade (_id, descricao, referencia) values (1, 'Camiseta', 'CAM')",
                "insert into produto_cor (_id, descricao) values (1, 'Azul')",
                "insert into produto_tamanho (_id, descricao) values (1, 'P'), (2, 'M')",
                "insert into produto (_id, descricao, referencia, fk_produto_grade, fk_produto_cor, fk_produto_tamanho) values "
                        + "(10, 'Camiseta Azul P', 'CAM-AP', 1, 1, 1), (11, 'Camiseta Azul M', 'CAM-AM', 1, 1, 2), (12, 'Boné', 'BON', null, null, null)",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 10, '7891'), (2, 11, '7892'), (3, 12, '7893')",
                "insert into produto_estoque (_id, fk_produto, fk_empresa, quantidade) values (1, 10, 1, 5), (2, 10, 2, 3), (3, 11, 1, 2), (4, 10, 1, 1.5)",
                "insert into tabela_preco_item (_id, fk_tabela_preco, fk_produto, valor) values (1, 1, 10, 49.9)");
        // Reloads the parameters so the screen sees fk_tabela_preco = 1, the source of the R$
        // 49,90 price.
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        mTela = Robolectric.buildActivity(EstoqueView.class).setup().get();
    }

    private String texto(int id) {
        return ((TextView) mTela.findViewById(id)).getText().toString();
    }

    private void digitar(String codigo) {
        EditText ed = mTela.findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra);
        ed.setText(codigo);
        // Sending IME_ACTION_SEARCH runs the lookup as the keyboard's search key would. The wait
        // lets the result reach the views.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.esperar(100);
    }

    private RecyclerView grade() {
        RecyclerView rv = mTela.findViewById(R.id.EstoquePrincipalFrag_rvGrade);
        // A measure and layout at 480 by 800 creates the grid rows, so getChildAt can return them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    @Test
    public void codigoDigitadoMostraEstoqueGradeEEmpresasELimpa() {
        digitar("7891");

        assertEquals("Camiseta Azul P", texto(R.id.EstoquePrincipalFrag_tvDescricao));
        assertEquals("Azul / P", texto(R.id.EstoquePrincipalFrag_tvGrade));
        // dois registros na empresa 1 somam 6,5
        assertEquals("6,50", texto(R.id.EstoquePrincipalFrag_tvEstoque));
        assertEquals("R$ 49,90", texto(R.id.EstoquePrincipalFrag_tvValor));
        RecyclerView rv = grade();
        assertEquals(2, rv.getAdapter().getItemCount());
        // Child 1 is the M variant, with 2 units in empresa 1.
        assertEquals("2,00", ((TextView) rv.getChildAt(1).findViewById(R.id.EstoqueGradeItem_tvEstoque)).getText().toString());

        // Mais info: o estoque de cada empresa
        LinearLayout ly = mTela.findViewById(R.id.ProdutoMaisInfoFrag_lyEstoque);
        assertEquals(3, ly.getChildCount());
        // 9,5 is 5 + 1.5 + 3, product 10's stock across both companies. It is formatted
        // differently from the main fragment's 6,50.
        assertEquals("9,5", texto(R.id.ProdutoMaisInfoFrag_tvEstoqueTotal));
        assertEquals("Camiseta Azul P", texto(R.id.ProdutoMaisInfoFrag_tvDescricao));

        // tocar no outro produto da grade carrega esse produto
        rv.getChildAt(1).performClick();
        TestSupport.esperar(100);
        assertEquals("Camiseta Azul M", texto(R.id.EstoquePrincipalFrag_tvDescricao));
        assertEquals("2,00", texto(R.id.EstoquePrincipalFrag_tvEstoque));

        Toolbar toolbar = mTela.findViewById(R.id.toolbar);
        // The refresh action clears the main fragment, the code field and the more-info fragment.
        toolbar.getMenu().performIdentifierAction(R.id.menu_estoque_atualizar, 0);
        assertEquals("", texto(R.id.EstoquePrincipalFrag_tvDescricao));
        assertEquals("", texto(R.id.EstoquePrincipalFrag_edCodigoBarra));
        assertEquals("", texto(R.id.ProdutoMaisInfoFrag_tvDescricao));
    }

    @Test
    public void leituraEConsultaCarregamOProduto() {
        mTela.findViewById(R.id.EstoquePrincipalFrag_imgBtnScanner).performClick();
        Intent leitor = shadowOf(mTela).getNextStartedActivity();
        assertEquals(ProdutoBarcodeCaptureActivity.class.getName(), leitor.getComponent().getClassName());
        ProdutoBarcodeCaptureActivity captura = Robolectric.buildActivity(ProdutoBarcodeCaptureActivity.class, leitor).setup().get();
        // The code read in the capture activity reaches EstoqueView, fills its code field and
        // loads product 11.
        captura.onCodigoLido("7892");
        TestSupport.esperar(100);
        assertEquals("Camiseta Azul M", texto(R.id.EstoquePrincipalFrag_tvDescricao));
        assertEquals("7892", texto(R.id.EstoquePrincipalFrag_edCodigoBarra));

        mTela.findViewById(R.id.EstoquePrincipalFrag_btnConsulta).performClick();
        Dialog consulta = ShadowDialog.getLatestDialog();
        ListView lista = consulta.findViewById(R.id.DinamicaConsultaView_lvResultado);
        // The lookup lists all three products.
        assertEquals(3, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(2);
        TestSupport.esperar(100);
        assertEquals("Boné", texto(R.id.EstoquePrincipalFrag_tvDescricao));
        // Boné has no stock rows, so its stock shows 0,00.
        assertEquals("0,00", texto(R.id.EstoquePrincipalFrag_tvEstoque));
    }

    @Test
    public void referenciaDaGradeAbreAGradeECodigoDesconhecidoAvisa() {
        // A grid reference opens the variant dialog instead of loading a product.
        digitar("CAM");
        Dialog dialogGrade = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialogGrade.findViewById(R.id.DialogProdutoGrade_rvProdutos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        // ordem por descrição: "Camiseta Azul M" primeiro
        rv.getChildAt(0).performClick();
        TestSupport.esperar(100);
        assertEquals("Camiseta Azul M", texto(R.id.EstoquePrincipalFrag_tvDescricao));

        // An unknown code only raises the message. The previously loaded product stays on screen.
        digitar("999");
        Dialog erro = ShadowDialog.getLatestDialog();
        assertEquals("Produto não encontrado", ((TextView) erro.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Camiseta Azul M", texto(R.id.EstoquePrincipalFrag_tvDescricao));
    }

    @Test
    public void outraEmpresaNosParametrosRecalculaOEstoque() {
        digitar("7891");
        ViewPager pager = mTela.findViewById(R.id.EstoqueView_vpMain);
        // Page 0 is the parameters fragment, which holds the company spinner.
        pager.setCurrentItem(0, false);
        Spinner empresas = mTela.findViewById(R.id.EstoqueParametrosFrag_spEmpresa);
        assertEquals(2, empresas.getAdapter().getCount());
        // Position 1 is Loja Norte, company 2.
        empresas.setSelection(1);
        TestSupport.esperar(100);
        // Returning to page 1 shows the main fragment, recomputed for the new company.
        pager.setCurrentItem(1, false);
        TestSupport.esperar(100);

        assertEquals("2 - Loja Norte", texto(R.id.EstoquePrincipalFrag_tvEmpresa));
        // 3,00 is product 10's single row in empresa 2.
        assertEquals("3,00", texto(R.id.EstoquePrincipalFrag_tvEstoque));
        // The M variant has no stock row in empresa 2, so it shows 0,00.
        assertEquals("0,00", ((TextView) grade().getChildAt(1).findViewById(R.id.EstoqueGradeItem_tvEstoque)).getText().toString());
    }
}
