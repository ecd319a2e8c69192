/*
 * Shows stock for one product. The user types a code, scans one or picks it from a lookup, the
 * host activity's stock query resolves it, and loadProduto then draws the product. mostrarProduto
 * fills the description, id, reference, variant text, company, stock, price, sibling list and
 * photo, using the company and price table currently set on the parameters tab. It remembers that
 * pair so that coming back to the tab recalculates only after it changed. The host hears about
 * changes through OnCalcEstoque, and a counter drops photo loads that finish after a newer product
 * or a clear.
 */
package br.com.syrotix.fragment.estoque;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.EstoqueListener;

import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ConsultaView;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.util.ArrayList;

/**
 * Aba principal da consulta de estoque: o código do produto (digitado, lido pela câmera ou
 * consultado), os dados do produto, o estoque e o valor na empresa e tabela da aba de parâmetros e
 * a grade do produto (os produtos da mesma grade, com o estoque de cada um). O produto vem da
 * consulta de estoque da tela (EstoqueListener), que avisa a tela a cada produto carregado.
 */
public class EstoquePrincipalFrag extends Fragment implements DinamicaConsultaView.DinamicaConsultaResult {

    /**
     * Callbacks to the host, registered with setOnCalcEstoque. Each call is skipped while no
     * listener is set.
     */
    public interface OnCalcEstoque {
        /** O estoque foi recalculado com outros parâmetros. */
        void onAjuste();

        /** O usuário limpou o produto (código em branco). */
        void onLimparProduto();

        /** Estoque e grade do produto carregado já estão na tela. */
        void onLoadProdutoCompleto();
    }

    /**
     * One row of the sibling list. It holds the product id, the joined color/size/specification
     * text (or the plain description when all three are blank) and the stock summed in the chosen
     * company.
     */
    private static class GradeItem {
        int mId;
        String mDescricao;
        float mEstoque;
    }

    private OnCalcEstoque mOnCalcEstoque;
    /**
     * Product being shown, or null after limparEstoque. mostrarProduto dereferences it, so it must
     * only run while this is set.
     */
    private ProdutoLoockup mProduto;
    private final ArrayList<GradeItem> mGrade = new ArrayList<>();
    /**
     * A focus request made before the view existed. onViewCreated applies it, and setFocusCodBarra
     * clears it once focus was actually requested.
     */
    private boolean mFocarCodBarra;
    /** Empresa e tabela com que o estoque mostrado foi calculado. */
    private Integer mEmpresaCalculo, mTabelaCalculo;
    /** Conta as cargas de foto: só a última mostra o resultado. */
    private int mCargaFoto;

    public void setOnCalcEstoque(OnCalcEstoque pOnCalcEstoque) {
        mOnCalcEstoque = pOnCalcEstoque;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_estoque_principal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText edCodigo = view.findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra);
        // The hint follows the code type set in the parameters. Any type not listed falls back to
        // the barcode hint.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case REFERENCIA:
                edCodigo.setHint(R.string.Ref);
                break;
            case ID:
                edCodigo.setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                edCodigo.setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                edCodigo.setHint(R.string.ReferenciaCodigoBarras);
                break;
            default:
                edCodigo.setHint(R.string.CodigoDeBarras);
                break;
        }
        edCodigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives as IME_NULL with a key event, once for down and once
                // for up. The up event is consumed without loading, so the code loads only once.
                // Soft-keyboard actions carry no event and load directly.
                if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                carregar(v.getText().toString());
                return true;
            }
        });

        view.findViewById(R.id.EstoquePrincipalFrag_imgBtnScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity must implement ProdutoBarcodeCaptureActivity.OnCaptureListener,
                // otherwise the cast throws ClassCastException. It receives the captured code, not
                // this fragment.
                ProdutoBarcodeCaptureActivity.execute(getActivity(), (ProdutoBarcodeCaptureActivity.OnCaptureListener) getActivity());
            }
        });

        view.findViewById(R.id.EstoquePrincipalFrag_btnConsulta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Os tipos combinados consultam pelo código citado primeiro.
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case REFERENCIA:
                    case REFERENCIA_CODIGO_BARRA:
                        // OnResult only acts on results that come back tagged with this button's
                        // id.
                        ConsultaView.ProdutoReferencia(v, getActivity(), EstoquePrincipalFrag.this);
                        break;
                    case ID:
                        ConsultaView.ProdutoId(v, getActivity(), EstoquePrincipalFrag.this);
                        break;
                    default:
                        ConsultaView.Produto(v, getActivity(), EstoquePrincipalFrag.this);
                        break;
                }
            }
        });

        RecyclerView rvGrade = view.findViewById(R.id.EstoquePrincipalFrag_rvGrade);
        rvGrade.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads mGrade directly, so every change to that list must be followed by
        // notificarGrade to reach the screen.
        rvGrade.setAdapter(new GradeAdapter());

        // Recriado (rotação): o produto continua na consulta de estoque da tela.
        if (mProduto == null && getActivity() instanceof EstoqueListener) {
            ProdutoLoockup produto = ((EstoqueListener) getActivity()).getEstoque().getProdutoLoockup();
            // A product with a null or zero id counts as nothing loaded, and the tab stays empty.
            if (produto.getId() != null && produto.getId() != 0)
                mProduto = produto;
        }

        // Also draws a product handed to loadProduto before the view existed, since loadProduto
        // stores it and returns early in that case.
        if (mProduto != null)
            mostrarProduto();
        if (mFocarCodBarra)
            setFocusCodBarra();
    }

    /** A aba volta à tela: com outra empresa ou tabela nos parâmetros, o estoque é recalculado. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Recalculates only when the company or table differs from the pair saved by the last
        // mostrarProduto, and igual treats two nulls as equal. mostrarProduto saves the new pair,
        // so later visibility changes with the same parameters do nothing. onAjuste tells the host
        // the numbers changed.
        if (isVisibleToUser && getView() != null && mProduto != null
                && !(igual(mEmpresaCalculo, EstoqueParametrosFrag.getEmpresaInteger()) && igual(mTabelaCalculo, EstoqueParametrosFrag.getTabelaPrecoInteger()))) {
            mostrarProduto();
            if (mOnCalcEstoque != null)
                mOnCalcEstoque.onAjuste();
        }
    }

    //region Chamados pela tela

    public void setFocusCodBarra() {
        // Set before the view check, so a call made before onViewCreated is remembered and applied
        // there.
        mFocarCodBarra = true;
        if (getView() == null)
            return;
        getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra).requestFocus();
        mFocarCodBarra = false;
    }

    public void loadProduto(ProdutoLoockup pProduto) {
        // Stored even without a view so onViewCreated can draw it later. In that case no
        // onLoadProdutoCompleto is sent.
        mProduto = pProduto;
        if (getView() == null)
            return;

        // O campo mostra o código do produto carregado no tipo de código dos parâmetros.
        String codigo;
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case ID:
                codigo = String.valueOf(pProduto.getId());
                break;
            case REFERENCIA:
            case REFERENCIA_CODIGO_BARRA:
                codigo = pProduto.getReferencia();
                break;
            default:
                // A plain ProdutoLoockup carries no barcode, so barcode-based types leave the
                // field empty.
                codigo = pProduto instanceof Produto ? ((Produto) pProduto).getCodigoBarra() : null;
                break;
        }
        ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setText(codigo);

        mostrarProduto();

        // Avisado depois que a tela termina de tratar o produto carregado (a aba de mais
        // informações carrega o produto antes do estoque de todas as empresas).
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (mOnCalcEstoque != null)
                    mOnCalcEstoque.onLoadProdutoCompleto();
            }
        });
    }

    public void limparEstoque() {
        // State is cleared before the view check, so a product cleared while the view is gone is
        // not redrawn from this field.
        mProduto = null;
        mGrade.clear();
        if (getView() == null)
            return;

        ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setText("");
        // setTexto writes empty text for null, which blanks every product field.
        setTexto(R.id.EstoquePrincipalFrag_tvDescricao, null);
        setTexto(R.id.EstoquePrincipalFrag_tvId, null);
        setTexto(R.id.EstoquePrincipalFrag_tvReferencia, null);
        setTexto(R.id.EstoquePrincipalFrag_tvGrade, null);
        setTexto(R.id.EstoquePrincipalFrag_tvEmpresa, null);
        setTexto(R.id.EstoquePrincipalFrag_tvEstoque, null);
        setTexto(R.id.EstoquePrincipalFrag_tvValor, null);
        // mGrade is empty now, so this removes every sibling row.
        notificarGrade();
    }

    /** Tira a foto da tela na hora; uma carga de foto ainda em andamento é descartada. */
    public void limparImagensSync() {
        // Bumping the counter gives any photo thread still running a stale number, so its posted
        // setImageBitmap is skipped.
        mCargaFoto++;
        if (getView() == null)
            return;
        ((ImageView) getView().findViewById(R.id.EstoquePrincipalFrag_ivFoto)).setImageResource(R.drawable.ic_produto_sem_foto);
    }

    //endregion

    //region Código do produto

    private void carregar(String pCodigo) {
        // Código em branco limpa o produto.
        if (pCodigo == null || pCodigo.trim().isEmpty()) {
            // Clears the text fields, sibling list and photo first, then tells the host.
            limparEstoque();
            limparImagensSync();
            if (mOnCalcEstoque != null)
                mOnCalcEstoque.onLimparProduto();
            return;
        }

        // The host must implement EstoqueListener. Lookup errors, including a failed cast, are
        // shown as an error message instead of propagating.
        try {
            ((EstoqueListener) getActivity()).getEstoque().setCarregarProdutoByType(pCodigo.trim());
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void OnResult(Object pResult, Integer pConsultaId) {
        // Results from any other lookup id are ignored.
        if (pConsultaId == R.id.EstoquePrincipalFrag_btnConsulta)
            carregar((String) pResult);
    }

    //endregion

    //region Estoque

    /** Dados, estoque, valor, grade e foto do produto, com os parâmetros atuais. */
    private void mostrarProduto() {
        // Read fresh from the parameters tab each time, and saved at the end as the pair this
        // display was computed with.
        Integer empresa = EstoqueParametrosFrag.getEmpresaInteger();
        Integer tabela = EstoqueParametrosFrag.getTabelaPrecoInteger();
        Integer id = mProduto.getId();

        setTexto(R.id.EstoquePrincipalFrag_tvDescricao, mProduto.getDescricao());
        setTexto(R.id.EstoquePrincipalFrag_tvId, String.valueOf(id));
        setTexto(R.id.EstoquePrincipalFrag_tvReferencia, mProduto.getReferencia());
        if (mProduto instanceof Produto) {
            Produto produto = (Produto) mProduto;
            setTexto(R.id.EstoquePrincipalFrag_tvGrade, juntar(produto.getProdutoCorDescricao(), produto.getProdutoTamanhoDescricao(), produto.getProdutoEspecificacaoDescricao()));
        }
        // Shows "id - name", with the name looked up in cadastro by _id. With no company selected
        // the field is blank.
        setTexto(R.id.EstoquePrincipalFrag_tvEmpresa, empresa == null ? null
                : empresa + " - " + FuncoesUteis.coalesce(BaseDados.getInstance().getLoockup(String.valueOf(empresa), "cadastro", "_id", "fantasia", null)));
        setTexto(R.id.EstoquePrincipalFrag_tvEstoque, GenericUtils.formatarQuantidade(getEstoque(id, empresa)));
        // The price comes from ProdutoDB for the selected table and is shown with an "R$ " prefix.
        setTexto(R.id.EstoquePrincipalFrag_tvValor, "R$ " + GenericUtils.formatarValor(ProdutoDB.getInstance().getValor(id, tabela)));

        carregarGrade(id, empresa);
        carregarFoto();

        // Saved last, so if a step above throws, the old pair remains and the next time the tab
        // becomes visible the calculation runs again.
        mEmpresaCalculo = empresa;
        mTabelaCalculo = tabela;
    }

    /** Estoque do produto na empresa (soma de produto_estoque; 0 sem registro). */
    private static float getEstoque(Integer pProdutoId, Integer pEmpresaId) {
        // coalesce in the SQL turns an empty sum into 0. For example, rows of 5 and 2.5 give 7.5,
        // and no rows give 0. try-with-resources closes the cursor.
        try (Cursor cursor = BaseDados.getInstance().select("select coalesce(sum(quantidade), 0) from produto_estoque where fk_produto = ? and fk_empresa = ?",
                new String[]{String.valueOf(pProdutoId), String.valueOf(pEmpresaId)})) {
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
        }
    }

    /** Os produtos da grade do produto (cor, tamanho, especificação) com o estoque na empresa. */
    private void carregarGrade(Integer pProdutoId, Integer pEmpresaId) {
        // Cleared first so rows from the previous product never mix with these.
        mGrade.clear();
        // Siblings are all products sharing the fk_produto_grade of pProdutoId, the product itself
        // included, ordered by id. A correlated subquery sums each one's stock in the company.
        // When the product has no grade the inner select yields null, the equality matches nothing
        // and the list stays empty.
        try (Cursor cursor = BaseDados.getInstance().select(
                "select p._id, p.descricao, c.descricao, t.descricao, e.descricao,"
                        + " (select coalesce(sum(pe.quantidade), 0) from produto_estoque pe where pe.fk_produto = p._id and pe.fk_empresa = ?)"
                        + " from produto p left join produto_cor c on (c._id = p.fk_produto_cor)"
                        + " left join produto_tamanho t on (t._id = p.fk_produto_tamanho)"
                        + " left join produto_especificacao e on (e._id = p.fk_produto_especificacao)"
                        + " where p.fk_produto_grade = (select g.fk_produto_grade from produto g where g._id = ?) order by p._id",
                new String[]{String.valueOf(pEmpresaId), String.valueOf(pProdutoId)})) {
            while (cursor.moveToNext()) {
                GradeItem item = new GradeItem();
                item.mId = cursor.getInt(0);
                // For example, color "Azul", a blank size and specification "Slim" give "Azul /
                // Slim". When all three are blank, the row shows the product description.
                String grade = juntar(cursor.getString(2), cursor.getString(3), cursor.getString(4));
                item.mDescricao = grade.isEmpty() ? cursor.getString(1) : grade;
                item.mEstoque = cursor.getFloat(5);
                mGrade.add(item);
            }
        }
        notificarGrade();
    }

    private void notificarGrade() {
        // Assumes the view exists; every caller reaches this only after checking getView.
        RecyclerView rvGrade = getView().findViewById(R.id.EstoquePrincipalFrag_rvGrade);
        if (rvGrade.getAdapter() != null)
            rvGrade.getAdapter().notifyDataSetChanged();
    }

    /** A primeira foto do produto; endereços http são baixados fora da thread da tela. */
    private void carregarFoto() {
        // Also bumps mCargaFoto, so this load gets a fresh number and earlier loads are dropped.
        // The placeholder shows until the new bitmap arrives.
        limparImagensSync();
        // With a plain ProdutoLoockup or no images, the placeholder stays.
        if (!(mProduto instanceof Produto) || ((Produto) mProduto).getProdutoImagensCount() == 0)
            return;

        // Captured before the thread starts, and compared with the field on the UI thread so only
        // the newest load is shown. For example, load 4 starts, a clear raises the counter to 5,
        // and load 4's bitmap is discarded.
        final int carga = mCargaFoto;
        final ImageView ivFoto = getView().findViewById(R.id.EstoquePrincipalFrag_ivFoto);
        final Produto produto = (Produto) mProduto;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetching the bitmap runs off the UI thread. A null bitmap keeps the
                    // placeholder, and errors are only printed.
                    final Bitmap bitmap = produto.getProdutoImagem(0).getFotoBitmap();
                    if (bitmap == null)
                        return;
                    ivFoto.post(new Runnable() {
                        @Override
                        public void run() {
                            if (carga == mCargaFoto)
                                ivFoto.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public class GradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.estoque_grade_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final GradeItem item = mGrade.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.EstoqueGradeItem_tvDescricao)).setText(item.mDescricao);
            ((TextView) view.findViewById(R.id.EstoqueGradeItem_tvEstoque)).setText(GenericUtils.formatarQuantidade(item.mEstoque));

            // O produto da tela fica destacado; tocar em outro da grade carrega esse produto.
            boolean atual = mProduto != null && mProduto.getId() == item.mId;
            // Passing 0 removes the highlight, which matters because recycled row views keep their
            // last background.
            view.setBackgroundColor(atual ? FuncoesUteis.getColor(view.getContext(), R.attr.itemSelected) : 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((EstoqueListener) getActivity()).getEstoque().setProdutoInteger(item.mId);
                    } catch (Exception ex) {
                        MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mGrade.size();
        }
    }

    //endregion

    //region Auxiliares

    private void setTexto(int pId, String pTexto) {
        ((TextView) getView().findViewById(pId)).setText(pTexto == null ? "" : pTexto);
    }

    private static boolean igual(Integer a, Integer b) {
        // Compares by value with null handling, because == on Integer compares object identity.
        return a == null ? b == null : a.equals(b);
    }

    private static String juntar(String... pTextos) {
        // Skips null or blank parts and puts " / " only between kept parts, so no leading or
        // doubled separator appears. No usable parts gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String texto : pTextos) {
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
