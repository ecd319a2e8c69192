/*
 * The host calls loadProduto to read a product into the single mProduto object and, when it wants
 * stock, calls carregaEstoqueTodasEmpresas. Both write to the views only when the view exists.
 * mEstoqueCarregado remembers that stock was requested, so onViewCreated can list it again. When
 * the fragment is recreated with an empty product, an activity implementing
 * ProdutoMaisInfoListener supplies the id to reload. The photo is read on a background thread and
 * posted back to its ImageView.
 */
package genericFutura.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoImagem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Mais informações de um produto do banco do aparelho: dados, grade, preço da tabela padrão, foto
 * e o estoque de todas as empresas (produto_estoque).
 */
public class ProdutoMaisInfoFrag extends Fragment
{
    // interfaces
    public interface ProdutoMaisInfoListener
    {
        /** Produto a mostrar quando o fragmento é recriado. */
        Integer onGetProdutoId();
    }

    /**
     * pt-BR symbols give a comma for decimals and a dot for grouping; for example, 1234.5 with
     * "#,##0.00" becomes "1.234,50".
     */
    private static final Locale LOCALE = new Locale("pt", "BR");

    // atributos privados
    private Produto mProduto = new Produto();
    /**
     * null means the first image of the product is shown.
     */
    private Integer mImagemId;
    /**
     * True once stock was requested for the current product; it is reset by each loadProduto.
     */
    private boolean mEstoqueCarregado;

    public ProdutoMaisInfoFrag()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_produto_mais_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Recriado sem produto: a tela informa qual era.
        if (savedInstanceState != null && (mProduto.getId() == null || mProduto.getId() == 0) && getActivity() instanceof ProdutoMaisInfoListener)
        {
            // A recreated fragment starts with a fresh Produto, so the product id comes from the
            // activity. When the activity returns null or 0, the empty product is shown below.
            Integer id = ((ProdutoMaisInfoListener) getActivity()).onGetProdutoId();
            if (id != null && id != 0)
            {
                loadProduto(id);
                carregaEstoqueTodasEmpresas();
                // loadProduto already refreshed the view, so the display below is skipped.
                return;
            }
        }

        // When only the view is recreated, the product already loaded is shown again, along with
        // its stock if that was requested.
        mostrarProduto();
        if (mEstoqueCarregado)
            carregaEstoqueTodasEmpresas();
    }

    public Produto getProduto()
    {
        return mProduto;
    }

    public void loadProduto(Integer pProdutoId)
    {
        loadProduto(pProdutoId, null);
    }

    /**
     * Lê o produto do banco do aparelho; id desconhecido deixa o produto com id 0. pImagemId escolhe
     * a foto mostrada (a primeira quando não informado).
     */
    public void loadProduto(Integer pProdutoId, Integer pImagemId)
    {
        mImagemId = pImagemId;
        // A new product clears the stock flag; stock is listed only when
        // carregaEstoqueTodasEmpresas is called again.
        mEstoqueCarregado = false;

        try
        {
            ProdutoDB.getInstance().LoadProduto(pProdutoId, mProduto);
        }
        catch (Exception ex)
        {
            // After a load error, the view still refreshes with whatever mProduto holds.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

        mostrarProduto();
    }

    public void limparProduto()
    {
        // Id 0 leaves no product. The stock query finds no rows, the empty-stock message is
        // skipped because the id is 0, and the total shows "0".
        loadProduto(0, null);
        carregaEstoqueTodasEmpresas();
    }

    private void mostrarProduto()
    {
        // Loads made before onCreateView return here; onViewCreated shows the product later.
        if (getView() == null)
            return;

        // An id of null or 0 means no product, and then grade and price are left blank.
        boolean carregado = mProduto.getId() != null && mProduto.getId() != 0;

        setTexto(R.id.ProdutoMaisInfoFrag_tvDescricao, mProduto.getDescricao());
        setTexto(R.id.ProdutoMaisInfoFrag_tvId, mProduto.getIdStr());
        setTexto(R.id.ProdutoMaisInfoFrag_tvReferencia, mProduto.getReferencia());
        setTexto(R.id.ProdutoMaisInfoFrag_tvCodigoBarra, mProduto.getFirstProdutoCodigoBarras());
        // Empty parts are skipped; for example, "Azul", null and "P" give "Azul / P".
        setTexto(R.id.ProdutoMaisInfoFrag_tvGrade, carregado ? juntar(mProduto.getProdutoCorDescricao(), mProduto.getProdutoTamanhoDescricao(), mProduto.getProdutoEspecificacaoDescricao()) : null);
        // The price comes from the default price table in Parametros.
        setTexto(R.id.ProdutoMaisInfoFrag_tvValor, carregado
                ? "R$ " + formatar("#,##0.00", ProdutoDB.getInstance().getValor(mProduto.getId(), Parametros.getInstace().getTabelaPrecoPadraoInteger()))
                : null);

        mostrarFoto();
    }

    private void mostrarFoto()
    {
        final ImageView imgFoto = getView().findViewById(R.id.ProdutoMaisInfoFrag_imgFoto);
        // Cleared before the search so that a product without images does not keep the previous
        // photo.
        imgFoto.setImageBitmap(null);
        imgFoto.setVisibility(View.GONE);

        ProdutoImagem foto = null;
        for (int i = 0; i < mProduto.getProdutoImagensCount(); i++)
        {
            ProdutoImagem imagem = mProduto.getProdutoImagem(i);
            // The first image is the default and is replaced by the one whose id equals mImagemId;
            // when none matches, the first stays.
            if (foto == null || (mImagemId != null && mImagemId.equals(imagem.getId())))
                foto = imagem;
        }

        if (foto == null)
            return;

        // Fotos do servidor são baixadas: a leitura fica fora da thread da tela.
        final ProdutoImagem fotoFinal = foto;
        new Thread(() -> {
            try
            {
                final Bitmap bitmap = fotoFinal.getFotoBitmap();
                if (bitmap != null)
                {
                    imgFoto.post(() -> {
                        imgFoto.setImageBitmap(bitmap);
                        imgFoto.setVisibility(View.VISIBLE);
                    });
                }
            }
            catch (Exception ex)
            {
                // A read failure is only printed, and the image stays hidden.
                ex.printStackTrace();
            }
        }).start();
    }

    /** Lista o estoque do produto em cada empresa e o total. */
    public void carregaEstoqueTodasEmpresas()
    {
        // Set even without a view, so that onViewCreated lists the stock once the view exists.
        mEstoqueCarregado = true;

        if (getView() == null)
            return;

        LinearLayout lyEstoque = getView().findViewById(R.id.ProdutoMaisInfoFrag_lyEstoque);
        // Removes earlier rows so that a repeated call does not duplicate them.
        lyEstoque.removeAllViews();

        double total = 0;
        // The left join keeps stock rows whose company has no cadastro row, and such a row shows
        // an empty name; the cursor is closed by try-with-resources.
        try (Cursor cursor = BaseDados.getInstance().select(
                "select e.fk_empresa, c.fantasia, e.quantidade from produto_estoque e left join cadastro c on (c._id = e.fk_empresa) "
                        + "where e.fk_produto = ? order by e.fk_empresa",
                new String[]{String.valueOf(mProduto.getId())}))
        {
            while (cursor.moveToNext())
            {
                View item = getLayoutInflater().inflate(R.layout.produto_mais_info_estoque_item, lyEstoque, false);
                ((TextView) item.findViewById(R.id.ProdutoMaisInfoEstoque_tvEmpresa)).setText(cursor.getInt(0) + " - " + (cursor.isNull(1) ? "" : cursor.getString(1)));
                ((TextView) item.findViewById(R.id.ProdutoMaisInfoEstoque_tvQuantidade)).setText(formatar("#,##0.###", cursor.getDouble(2)));
                lyEstoque.addView(item);

                // Sums every row; for example, 2.5 and 10 give a total of "12,5".
                total += cursor.getDouble(2);
            }
        }

        // The empty-stock message appears only for a real product with no stock rows.
        if (lyEstoque.getChildCount() == 0 && mProduto.getId() != null && mProduto.getId() != 0)
        {
            TextView tvSemEstoque = new TextView(getActivity());
            tvSemEstoque.setText(R.string.produto_mais_info_sem_estoque);
            lyEstoque.addView(tvSemEstoque);
        }

        setTexto(R.id.ProdutoMaisInfoFrag_tvEstoqueTotal, formatar("#,##0.###", total));
    }

    //region Auxiliares

    private void setTexto(int pId, String pTexto)
    {
        ((TextView) getView().findViewById(pId)).setText(pTexto == null ? "" : pTexto);
    }

    /**
     * Builds a new DecimalFormat on every call, always with pt-BR symbols.
     */
    private static String formatar(String pFormato, double pValor)
    {
        return new DecimalFormat(pFormato, new DecimalFormatSymbols(LOCALE)).format(pValor);
    }

    /**
     * Joins the non-blank texts with " / " and returns "" when all are blank.
     */
    private static String juntar(String... pTextos)
    {
        StringBuilder sb = new StringBuilder();
        for (String texto : pTextos)
        {
            if (texto == null || texto.trim().isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(" / ");
            sb.append(texto);
        }
        return sb.toString();
    }

    //endregion
}
