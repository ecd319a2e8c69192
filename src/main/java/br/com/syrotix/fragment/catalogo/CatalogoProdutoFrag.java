/*
 * Shows product cards in a RecyclerView, topped by a row of filter chips when the host reports
 * active filters. All data comes from the hosting activity through Listener: cards bind from its
 * Cursor, or from its order item list when isCarrinho() is true. The add, remove and quantity
 * controls build or update PedidoItemParcelable items, hand them to the host and redraw the card.
 * Photos load on an AsyncTask and are shared through the host's bitmap cache. onActivityCreated
 * checks for Listener before setModoExibicao installs the layout manager and adapter.
 */
package br.com.syrotix.fragment.catalogo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.dialog.CatalogoProdutoDialog;
import br.com.syrotix.parcelable.PedidoItemParcelable;
import br.com.syrotix.view.CatalogoView;
import br.com.syrotix.view.ProdutoMaisInfoView;

import com.squareup.picasso.Picasso;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.flowlayoutmanager.FlowLayoutManager;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.ChipView;

import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.config.promocao.PedidoDescontoB;
import genericFutura.config.promocao.PedidoDescontoItemB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.utils.GenericUtils;

import java.io.IOException;
import java.util.ArrayList;

public class CatalogoProdutoFrag extends Fragment {

    /**
     * The ordinal of each constant is the RecyclerView view type. getItemViewType returns it and
     * onCreateViewHolder maps it back with values(). A new constant therefore needs a case there,
     * where the default case throws, and a case in onBindViewHolder.
     */
    private enum ItemTipo {
        FILTRO, PRODUTO
    }

    /**
     * The hosting activity must implement this contract. The fragment never stores it: each use
     * casts getActivity() afresh, so every caller here needs the fragment to be attached. The
     * cursor, order items, query object and display mode supplied here drive the whole adapter.
     */
    public interface Listener {
        Cursor onGetCursor();
        ArrayList<PedidoItemParcelable> onGetPedidoItens();
        ProdutoConsultaDB onGetProdutoConsultaDB();
        CatalogoView.ModoExibicao onGetModoExibicao();
        Pedido onGetPedido();
        TrackableField<CadastroLoockup> onGetCadastro();
        String getTabelaPrecoDescricao();
        Integer getTabelaPrecoInteger();
        void setTabelaPrecoInteger(Integer tabelaPrecoInteger);
        void setTabelaPrecoInteger(Integer tabelaPrecoInteger, boolean aplicarDesconto);

        PedidoItemParcelable onGetPedidoItem(int pProdutoId);
        /**
         * Both overloads get pSetPedido as !isCarrinho(). The add button and the quantity dialog
         * use the overload with a completion callback and redraw the card inside it. The remove
         * button uses this one and redraws the card right after the call returns.
         */
        void onSetProdutoQuantidade(PedidoItemParcelable pPedidoItem, float pQuantidade, boolean pSetPedido);
        void onSetProdutoQuantidade(PedidoItemParcelable pPedidoItem, float pQuantidade, boolean pSetPedido, CatalogoView.onQuantityFinished pOnQuantityFinished);
        void onAddProduto(PedidoItemParcelable pPedidoItem);
        void onRemoveProduto(PedidoItemParcelable pPedidoItem);

        void onConsultar(ArrayList<Integer> pListaCategoriaId);
        void onCloseFiltro(ProdutoConsultaDB.Filtro pFiltro);
        void onSetDestaque(ProdutoConsultaDB.CatalogoDestaque pDestaque);

        /**
         * The cache key is the photo string exactly as stored, a URL or a local path. setImagem
         * therefore hits the cache only for the same string it loaded.
         */
        void onAddBitmapToMemoryCache(String pKey, Bitmap pBitmap);
        Bitmap onGetBitmapFromMemoryCache(String pKey);
    }

    /**
     * The layout is inflated without a parent. The RecyclerView and SwipeRefreshLayout that the
     * other methods look up by id come from this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_catalogo_produto, null);
    }

    /**
     * The Listener check comes first because every later step casts the activity to it. If it
     * fails, or any other exception is thrown, the error is shown as a message and setModoExibicao
     * is skipped. No adapter is installed and the list stays empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            if (!(getActivity() instanceof Listener)) {
                throw new Exception("Interface CatalogoProdutoFrag.Listener não implementada!");
            }

            // getView() is already set at this point, so setModoExibicao passes its null check. It
            // builds the layout manager, the CatalogoAdapter and the swipe-to-refresh listener for
            // the host's current mode.
            setModoExibicao(getModoExibicao());

        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    // interface do fragment

    public boolean isCarrinho() {
        // Every cart branch in this class keys off this value. Returning true makes the adapter
        // read getPedidoItens() instead of the cursor, hides the filter row, and makes quantity
        // changes pass pSetPedido as false.
        return false;
    }

    /**
     * The notify methods find the RecyclerView again on each call. They do nothing before the view
     * exists or before the adapter is set. Positions are adapter positions, so while the filter
     * row is shown, cursor row n sits at position n + 1.
     */
    public void notifyDataSetChanged() {
        if (getView() == null) return;
        final RecyclerView recyclerView = getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int pPosition) {
        if (getView() == null) return;
        final RecyclerView recyclerView = getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyItemChanged(pPosition);
    }

    public void notifyItemRemoved(int pPosition) {
        if (getView() == null) return;
        final RecyclerView recyclerView = getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyItemRemoved(pPosition);
    }

    /**
     * The scroll is posted so it runs after the RecyclerView has processed pending layout and
     * adapter changes.
     */
    public void scrollRecyclerView() {
        if (getView() == null) return;

        final RecyclerView recyclerView = getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
        if (recyclerView == null) return;

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Holds the result of one background load: either the bitmap, or a PicassoException recorded
     * in mBitmapException. onPostExecute inspects that field instead of catching anything.
     */
    public class BitmapImagem {

        public Bitmap mBitmap;
        public PicassoException mBitmapException;

        /**
         * Picasso's get() loads synchronously, so this is only called from doInBackground. Any
         * failure is replaced by a PicassoException that is stored in mBitmapException before
         * being thrown. The failure stays visible after the caller swallows the exception.
         */
        public Bitmap carregar(String pUrl) throws PicassoException {
            try { return Picasso.get().load(pUrl).get(); }
            catch (Exception erro) { throw (mBitmapException = new PicassoException()); }
        }

        public class PicassoException extends IOException {
        }
    }

    /**
     * The placeholder is drawn at 40% opacity. Every successful load sets alpha back to 1 because
     * holders, and their ImageViews, are recycled between products.
     */
    private void setIconeSemFoto(ImageView pImageView) {
        pImageView.setImageResource(R.drawable.ic_produto_sem_foto);
        pImageView.setAlpha(0.4f);
    }

    /**
     * Fills a product image in one of three ways. A blank or null path shows the placeholder at
     * once. A cache hit is applied synchronously. A miss starts an AsyncTask that loads and caches
     * the bitmap, then shows it only if the holder still shows pPosition.
     */
    private void setImagem(final CatalogoAdapter.ProdutoViewHolder pViewHolder, final int pPosition, String pFoto, final String pImagemTipo, final int pWidth, final int pHeight) {
        final String finalFoto = (pFoto != null ? pFoto : "");

        if (finalFoto.trim().equals("")) {
            setIconeSemFoto(pViewHolder.mImageView);
            return;
        }

        Listener listener = ((Listener) getActivity());

        Bitmap bitmapCache = listener.onGetBitmapFromMemoryCache(finalFoto);

        // On a cache hit, http photos are handed to Picasso to draw into the view, while local
        // paths use the cached bitmap directly. Any exception while doing so falls back to the
        // placeholder.
        if (bitmapCache != null) {
            try {
                if (finalFoto.contains("http")) {
                    Picasso.get().load(finalFoto).into(pViewHolder.mImageView);
                } else {
                    pViewHolder.mImageView.setImageBitmap(bitmapCache);
                }
                pViewHolder.mImageView.setAlpha(1.0f);
            } catch (Exception erro) {
                setIconeSemFoto(pViewHolder.mImageView);
            }

            return;
        }

        // The holder is passed through execute so the task can compare its mPosition with the
        // position captured here. bindViewHolderProduto rewrites mPosition on every bind.
        new AsyncTask<CatalogoAdapter.ProdutoViewHolder, Void, BitmapImagem>() {

            private CatalogoAdapter.ProdutoViewHolder holder;

            @Override
            protected BitmapImagem doInBackground(CatalogoAdapter.ProdutoViewHolder... params) {
                holder = params[0];
                // The activity is read again on the worker thread. If it is gone by then, caching
                // is skipped but the bitmap is still returned for display.
                Listener listenerAtual = (Listener) getActivity();
                BitmapImagem bitmap = new BitmapImagem();

                try {
                    // Each successful branch stores the bitmap under finalFoto, so the next bind
                    // of the same photo takes the synchronous cache path in setImagem.
                    if (finalFoto.contains("http")) {
                        bitmap.mBitmap = bitmap.carregar(finalFoto);
                        if (listenerAtual != null) { listenerAtual.onAddBitmapToMemoryCache(finalFoto, bitmap.mBitmap); }
                        return bitmap;
                    }

                    // sem dimensões: carrega o arquivo no tamanho original
                    if (pWidth == 0 && pHeight == 0) {
                        bitmap.mBitmap = BitmapFactory.decodeFile(finalFoto);
                        if (listenerAtual != null) { listenerAtual.onAddBitmapToMemoryCache(finalFoto, bitmap.mBitmap); }
                        return bitmap;
                    }

                    // The local file is downscaled to the target size. bindViewHolderProduto
                    // passes the ImageView's current width and height, or the square size set by
                    // the layout listener.
                    bitmap.mBitmap = FuncoesUteis.getImagemRedimensionada(pFoto, pWidth, pHeight);

                    if (listenerAtual != null) { listenerAtual.onAddBitmapToMemoryCache(finalFoto, bitmap.mBitmap); }
                } catch (Exception ignore) { }

                // A failed Picasso load lands in the ignored catch after carregar has set
                // mBitmapException. A local file that cannot be decoded leaves mBitmap null. Both
                // cases reach onPostExecute and become the placeholder there.
                return bitmap;
            }

            @Override
            protected void onPostExecute(BitmapImagem pBitmap) {
                super.onPostExecute(pBitmap);

                // This drops results for recycled holders. Example: a holder bound for position 5
                // is scrolled and rebound to position 12 before the load ends. mPosition is now
                // 12, not 5, so the bitmap is not shown, though it has already been cached for the
                // next bind of that photo.
                if (holder.mPosition == pPosition) {

                    // A Picasso failure or a local file that gave no bitmap shows the placeholder;
                    // any other result is shown with a fade-in.
                    if (pBitmap.mBitmapException instanceof BitmapImagem.PicassoException || pBitmap.mBitmap == null) {
                        setIconeSemFoto(pViewHolder.mImageView);
                    } else {
                        holder.mImageView.setAlpha(1.0f);
                        holder.mImageView.setImageBitmap(pBitmap.mBitmap);

                        // The fade-in plays only when a background load finishes, not for cache
                        // hits, which are drawn immediately.
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                        holder.mImageView.startAnimation(animation);
                    }
                }
            }

        }.execute(pViewHolder);
    }

    /**
     * One adapter serves both modes. In catalog mode its items are a filter row at position 0,
     * when filters exist, followed by one card per cursor row. In cart mode its items are the
     * order items, with no filter row.
     */
    public class CatalogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pViewType) {
            ItemTipo tipo = ItemTipo.values()[pViewType];

            switch (tipo) {
                case FILTRO:
                    return new FiltroViewHolder(
                        (RecyclerView) LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.catalogo_filtros, viewGroup, false), tipo
                    );
                case PRODUTO:
                    // Product cards use the layout of the host's current display mode.
                    // setModoExibicao installs a new CatalogoAdapter whenever it applies a mode.
                    return new ProdutoViewHolder(
                        (FrameLayout) LayoutInflater.from(viewGroup.getContext())
                            .inflate(getModoExibicao().getLayoutId(), viewGroup, false), tipo
                    );
                default:
                    throw  new RuntimeException(CatalogoProdutoFrag.this.getClass().getSimpleName() + ": tipo de item não implementado.");
            }
        }

        /**
         * The item type is fixed when the holder is created, so onBindViewHolder casts and
         * switches on it instead of recomputing it from the position.
         */
        public class CatalogoViewHolder extends RecyclerView.ViewHolder {

            public ItemTipo mItemTipo;

            public CatalogoViewHolder(@NonNull View itemView, ItemTipo pTipo) {
                super(itemView);
                mItemTipo = pTipo;
            }
        }

        public class FiltroViewHolder extends CatalogoViewHolder {

            public RecyclerView mRecyclerView;

            public FiltroViewHolder(RecyclerView pRecyclerView, ItemTipo pItemTipo) {
                super(pRecyclerView, pItemTipo);
                mRecyclerView = pRecyclerView;
            }
        }

        /**
         * mImageView and mPosition are filled at bind time, not in the constructor. mPosition is
         * the cursor or list index of the bound product, not the adapter position. Both the image
         * task and the layout listener compare against it.
         */
        public class ProdutoViewHolder extends CatalogoViewHolder {

            public FrameLayout mFrameLayout;
            public ImageView mImageView;
            public int mPosition;

            public ProdutoViewHolder(FrameLayout pFrameLayout, ItemTipo pItemTipo) {
                super(pFrameLayout, pItemTipo);
                mFrameLayout = pFrameLayout;
            }
        }

        /**
         * This list is refreshed from ProdutoConsultaDB on every getItemCount call in catalog
         * mode. isExibirFiltros, the filter row and the chip adapter all read this cached list, so
         * it is null until getItemCount has run.
         */
        private ArrayList<ProdutoConsultaDB.Filtro> mFiltros;

        public boolean isExibirFiltros() {
            if (isCarrinho()) return false;
            return mFiltros.size() > 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Cart mode is always PRODUTO. In catalog mode, position 0 is FILTRO only while
            // mFiltros is non-empty. With two filters, positions 0, 1 and 2 give FILTRO, PRODUTO,
            // PRODUTO; with none, every position is PRODUTO.
            ItemTipo tipo = (
                    isCarrinho() ? ItemTipo.PRODUTO : isExibirFiltros() ? position == 0 ? ItemTipo.FILTRO : ItemTipo.PRODUTO : ItemTipo.PRODUTO
            );
            return tipo.ordinal();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CatalogoViewHolder catalogoHolder = (CatalogoViewHolder) holder;

            switch (catalogoHolder.mItemTipo) {
                case FILTRO:
                    bindViewHolderFiltro((FiltroViewHolder) catalogoHolder);
                    break;
                case PRODUTO:
                    // Converts the adapter position to a cursor or list index by skipping the
                    // filter row. With filters shown, position 3 binds cursor row 2.
                    bindViewHolderProduto((ProdutoViewHolder) catalogoHolder, position - (isExibirFiltros() ? 1 : 0));
                    break;
            }
        }

        /**
         * The inner RecyclerView keeps its adapter across rebinds. The first bind sets a
         * FlowLayoutManager and a FiltrosAdapter tied to this CatalogoAdapter. Later binds only
         * refresh it, so the chips follow the current mFiltros.
         */
        private void bindViewHolderFiltro(FiltroViewHolder pFiltrosViewHolder) {
            RecyclerView recyclerView = pFiltrosViewHolder.mRecyclerView;

            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }

            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(flowLayoutManager);

            recyclerView.setAdapter(new FiltrosAdapter(this));
        }

        /**
         * Reads one product into final locals: from the cursor row in catalog mode, or from the
         * order item in cart mode. The click listeners created below keep that product's data
         * after the holder is reused. It then wires the remove, add, quantity and details actions
         * and fills the code, description, second unit, image, price or promotion, and quantity
         * views.
         */
        private void bindViewHolderProduto(final ProdutoViewHolder pViewHolder, final int pAdapterPosition) {

            // With a closed cursor nothing is bound, and the holder keeps whatever it showed
            // before.
            if (!isCarrinho()) { if (getCursor().isClosed()) return; }

            final int id, idBtnAdd, idLista;

            final float precoBase;
            final String descricao, unidade, unidade2;
            final String foto, fotoLow, codBarra, referencia;
            final float fatorConversao, itensCaixa;

            if (!isCarrinho()) {
                // The cursor is shared with the host and with every other bind, so its position is
                // only reliable right after this move. The click handlers below move it again
                // before reading the status column.
                getCursor().moveToPosition(pAdapterPosition);

                // Columns are found by name. The host's query must select _id, valor, descricao,
                // codigo_barra, referencia, unidade1, unidade2, fator_conversao, itens_caixa, foto
                // and foto_low, plus status for the click handlers.
                id = getCursor().getInt(getCursor().getColumnIndex("_id"));
                idBtnAdd = id;

                precoBase = getCursor().getFloat(getCursor().getColumnIndex("valor"));

                descricao = getCursor().getString(getCursor().getColumnIndex("descricao"));
                codBarra = getCursor().getString(getCursor().getColumnIndex("codigo_barra"));
                referencia = getCursor().getString(getCursor().getColumnIndex("referencia"));

                unidade = getCursor().getString(getCursor().getColumnIndex("unidade1"));
                unidade2 = getCursor().getString(getCursor().getColumnIndex("unidade2"));
                fatorConversao = getCursor().getFloat(getCursor().getColumnIndex("fator_conversao"));
                itensCaixa = getCursor().getFloat(getCursor().getColumnIndex("itens_caixa"));

                foto = getCursor().getString(getCursor().getColumnIndex("foto"));
                fotoLow = getCursor().getString(getCursor().getColumnIndex("foto_low"));

                idLista = id;
            } else {
                PedidoItemParcelable pedidoItem = getPedidoItens().get(pAdapterPosition);

                // In cart mode all three ids are the same order item id. In catalog mode they are
                // all the cursor's _id.
                id = pedidoItem.getId(); idLista = id; idBtnAdd = id;

                precoBase = pedidoItem.getValor();

                descricao = pedidoItem.getDescricao();
                codBarra = pedidoItem.getCodBarra();
                referencia = pedidoItem.getReferencia();

                unidade = pedidoItem.getUnidade1();
                unidade2 = pedidoItem.getUnidade2();
                fatorConversao = pedidoItem.getFatorConversao();
                itensCaixa = pedidoItem.getItensCaixa();

                foto = pedidoItem.getFoto();
                fotoLow = pedidoItem.getFotoLow();
            }

            final CardView cardView = pViewHolder.mFrameLayout.findViewById(R.id.CatalogoLista_cvPrincipal);
            final ImageButton btnRemover = cardView.findViewById(R.id.CatalogoLista_btnRemover);

            pViewHolder.mImageView = pViewHolder.mFrameLayout.findViewById(R.id.CatalogoLista_ivProduto);
            // This is set before any image work starts. The async image task and the layout
            // listener below use it to tell whether this holder still shows the same product.
            pViewHolder.mPosition = pAdapterPosition;

            // ============ Ações

            btnRemover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove looks the item up by product id at click time rather than using
                    // bind-time data. It does nothing when the product is not in the order or its
                    // quantity is already 0.
                    PedidoItemParcelable pedidoItem = ((Listener) getActivity()).onGetPedidoItem(id);

                    if (pedidoItem != null) {
                        if (pedidoItem.getQuantidade() == 0) return;

                        // Subtracts one step from getQtdeAddRemove. The zero check right after
                        // reads the quantity from this same object, so it relies on the host
                        // updating the item in place. Example: quantity 1 with step 1 becomes 0
                        // and the item is removed; in cart mode the whole list is refreshed
                        // because that row disappears.
                        float qtdeAjuste = getQtdeAddRemove(pedidoItem);
                        ((Listener) getActivity()).onSetProdutoQuantidade(pedidoItem, pedidoItem.getQuantidade() - qtdeAjuste, !isCarrinho());
                        if (pedidoItem.getQuantidade() == 0) {
                            ((Listener) getActivity()).onRemoveProduto(pedidoItem);
                            if (isCarrinho()) CatalogoAdapter.this.notifyDataSetChanged();
                        }
                        setLayoutQuantidade(cardView, pedidoItem);
                    }
                }
            });

            ImageButton btnAdd = cardView.findViewById(R.id.CatalogoLista_btnAdd);

            // The add button refuses inactive products and invalid prices. The first time, it
            // creates the order item from the bound product data and registers it with the host.
            // It then raises the quantity by one step and redraws the card when the host reports
            // completion.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A one-element array lets the anonymous completion callback read the item
                        // even when this handler creates it after the initial lookup.
                        final PedidoItemParcelable[] pedidoItem = new PedidoItemParcelable[1];
                        pedidoItem[0] = ((Listener) getActivity()).onGetPedidoItem(idBtnAdd);

                        // moveToPosition returns false when the row no longer exists, which skips
                        // the status check. Status is compared with the ordinal of
                        // ProdutoStatus.INATIVO, so the stored value must follow that enum's
                        // order.
                        if (getCursor().moveToPosition(pAdapterPosition) && getCursor().getInt(getCursor().getColumnIndex("status")) == ProdutoLoockup.ProdutoStatus.INATIVO.ordinal()) {
                            throw new ExceptionRes(R.string.produto_inativo);
                        }

                        validarValor(precoBase);

                        if (pedidoItem[0] == null) {
                            pedidoItem[0] = new PedidoItemParcelable();

                            pedidoItem[0].setId(idBtnAdd);
                            pedidoItem[0].setDescricao(descricao);
                            pedidoItem[0].setCodBarra(codBarra);
                            pedidoItem[0].setReferencia(referencia);
                            pedidoItem[0].setUnidade1(unidade);
                            pedidoItem[0].setUnidade2(unidade2);
                            pedidoItem[0].setFatorConversao(fatorConversao);
                            pedidoItem[0].setItensCaixa(itensCaixa);
                            pedidoItem[0].setValor(precoBase);

                            pedidoItem[0].setFoto(foto);
                            pedidoItem[0].setFotoLow(fotoLow);

                            ((Listener) getActivity()).onAddProduto(pedidoItem[0]);
                        }

                        // The new quantity is the current quantity plus one step. For a newly
                        // created item, that starts from whatever quantity a new
                        // PedidoItemParcelable holds, after onAddProduto has handed it to the
                        // host.
                        float qtdeAjuste = getQtdeAddRemove(pedidoItem[0]);
                        ((Listener) getActivity()).onSetProdutoQuantidade(pedidoItem[0], pedidoItem[0].getQuantidade() + qtdeAjuste, !isCarrinho(), new CatalogoView.onQuantityFinished() {
                            @Override
                            public void onFinished() {
                                setLayoutQuantidade(cardView, pedidoItem[0]);
                            }
                        });
                    } catch (Exception erro) {
                        MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                    }
                }
            });

            View quantidadeLayout = cardView.findViewById(R.id.CatalogoLista_lyQuantidade);

            // Tapping the quantity opens a dialog seeded with the current quantity, or 0 when the
            // product is not in the order. Here the price is validated before the status check,
            // the reverse of the add button's order, so each path reports its own first failing
            // rule.
            quantidadeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        validarValor(precoBase);

                        final PedidoItemParcelable pedidoItem = ((Listener) getActivity()).onGetPedidoItem(idLista);

                        final float quantidadeAtual = (pedidoItem == null ? 0 : pedidoItem.getQuantidade());

                        if (getCursor().moveToPosition(pAdapterPosition) && getCursor().getInt(getCursor().getColumnIndex("status")) == ProdutoLoockup.ProdutoStatus.INATIVO.ordinal()) {
                            throw new ExceptionRes(R.string.produto_inativo);
                        }

                        CatalogoProdutoDialog.show(getActivity(), idLista, descricao, quantidadeAtual, new CatalogoProdutoDialog.CatalogoProdutoDialogListener() {
                            @Override
                            public void onSetQuantidade(float pQuantidade) {
                                PedidoItemParcelable finalPedidoItem = pedidoItem;

                                // A dialog value of 0 or less is ignored, so this path never
                                // removes an item. A positive value replaces the quantity instead
                                // of adding to it. Only then is a missing item created and
                                // registered with the host.
                                if (pQuantidade <= 0) return;
                                if (finalPedidoItem == null) {
                                    finalPedidoItem = new PedidoItemParcelable();

                                    finalPedidoItem.setId(idLista);
                                    finalPedidoItem.setDescricao(descricao);
                                    finalPedidoItem.setCodBarra(codBarra);
                                    finalPedidoItem.setReferencia(referencia);
                                    finalPedidoItem.setUnidade1(unidade);
                                    finalPedidoItem.setUnidade2(unidade2);
                                    finalPedidoItem.setFatorConversao(fatorConversao);
                                    finalPedidoItem.setItensCaixa(itensCaixa);
                                    finalPedidoItem.setValor(precoBase);

                                    finalPedidoItem.setFoto(foto);
                                    finalPedidoItem.setFotoLow(fotoLow);

                                    ((Listener) getActivity()).onAddProduto(finalPedidoItem);
                                }

                                final PedidoItemParcelable finalPedidoItemQtd = finalPedidoItem;

                                ((Listener) getActivity()).onSetProdutoQuantidade(finalPedidoItem, pQuantidade, !isCarrinho(), new CatalogoView.onQuantityFinished() {
                                    @Override
                                    public void onFinished() {
                                        // The zero check runs in the completion callback, after
                                        // the host has applied the new quantity.
                                        if (finalPedidoItemQtd.getQuantidade() == 0) {
                                            ((Listener) getActivity()).onRemoveProduto(finalPedidoItemQtd);
                                        }
                                        setLayoutQuantidade(cardView, finalPedidoItemQtd);
                                    }
                                });
                            }
                        });

                        return;
                    } catch (Exception erro) {
                        MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
                    }

                }
            });

            // ============ Dados

            final TextView tvCodBarra = cardView.findViewById(R.id.CatalogoLista_tvCodBarra);

            // The global product-code parameter decides which identifier the code line shows: the
            // product id for ID, the barcode for both barcode variants, and the reference for both
            // reference variants.
            switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                case ID: {
                    tvCodBarra.setText(String.valueOf(id));
                    break;
                }
                case CODIGO_BARRA:
                case CODIGO_BARRA_REFERENCIA: {
                    tvCodBarra.setText(codBarra);
                    break;
                }
                case REFERENCIA:
                case REFERENCIA_CODIGO_BARRA: {
                    tvCodBarra.setText(referencia);
                    break;
                }
            }

            final TextView tvDescricao = cardView.findViewById(R.id.CatalogoLista_tvDescricao);
            tvDescricao.setText(descricao + " - " + unidade);

            final TextView tvFatorConversao = cardView.findViewById(R.id.CatalogoLista_tvFatorconversao);

            // The second-unit line is hidden when unidade2 is null or empty. Otherwise it shows
            // unidade2 and the conversion factor. A converted price follows only when itensCaixa
            // is above 0 and that price comes out above 0.
            if (unidade2 == null || unidade2.equals("")) {
                tvFatorConversao.setVisibility(View.GONE);
            } else {
                tvFatorConversao.setVisibility(View.VISIBLE);

                float valorUnitarioPedidoItem = 0;

                if (itensCaixa > 0) {
                    int fatorConversaoTipo = 0;
                    Cursor cursor = null;
                    try {
                        // The conversion direction is not in the cursor, so each bind runs its own
                        // query on the produto table. When no row is found or the query throws,
                        // fatorConversaoTipo stays 0 and the first TipoFatorConversao constant is
                        // used.
                        cursor = BaseDados.getInstance().select("select fator_conversao_tipo from produto where _id = ?", new String[]{ String.valueOf(idBtnAdd)});
                        if (cursor != null && cursor.moveToFirst()) {
                            fatorConversaoTipo = cursor.getInt(cursor.getColumnIndexOrThrow("fator_conversao_tipo"));
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The stored number is used as an index into the enum's values. Example:
                    // precoBase 10 and fatorConversao 12 give 120 with MULTIPLICACAO and about
                    // 0.83 with DIVISAO. The factor prints as 12.0 because it is a float.
                    switch (Produto.TipoFatorConversao.values()[fatorConversaoTipo]) {
                        case MULTIPLICACAO:
                            valorUnitarioPedidoItem = precoBase * fatorConversao;
                            break;
                        case DIVISAO:
                            valorUnitarioPedidoItem = precoBase / fatorConversao;
                            break;
                    }
                }

                String fatorValor = unidade2 + " " + fatorConversao
                        + (valorUnitarioPedidoItem > 0 ? ": R$ " + GenericUtils.formatarValor(valorUnitarioPedidoItem) : "");

                tvFatorConversao.setText(fatorValor);
            }

            // ============ Imagem

            pViewHolder.mImageView.setImageBitmap(null);

            // The image was cleared just before this switch, so a recycled card does not show the
            // previous product while its photo loads. Each display mode sizes the load
            // differently, and only the large list also makes the image square.
            switch (getModoExibicao().getLayoutId()) {
                case R.layout.catalogo_lista_grande: {
                    // A height of 0 or less covers match_parent and wrap_content as well as zero.
                    // In all these cases the square size is not set yet, so it is set from the
                    // measured width on the next layout pass.
                    if (pViewHolder.mImageView.getLayoutParams().height <= 0) {
                        ViewTreeObserver viewTreeObserver = pViewHolder.mImageView.getViewTreeObserver();

                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {

                                // Once the holder shows another item, or the image is sized, this
                                // listener detaches and does nothing. Otherwise it stays attached
                                // and runs again on later layout passes.
                                if (pAdapterPosition != pViewHolder.mPosition || pViewHolder.mImageView.getLayoutParams().height > 0) {
                                    // removeOnGlobalLayoutListener exists from API 16 (Jelly
                                    // Bean); older versions only have the deprecated
                                    // removeGlobalOnLayoutListener.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        pViewHolder.mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        pViewHolder.mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    return;
                                }

                                // Setting the height equal to the width makes the image square.
                                // The following layout pass then sees a height above 0 and
                                // detaches the listener.
                                pViewHolder.mImageView.getLayoutParams().height = pViewHolder.mImageView.getWidth();
                                pViewHolder.mImageView.requestLayout();
                                pViewHolder.mImageView.invalidate();

                                // Loads at the dimensions just computed, so a local photo is
                                // downscaled to the square size.
                                setImagem(pViewHolder, pAdapterPosition, foto, "normal", pViewHolder.mImageView.getWidth(), pViewHolder.mImageView.getHeight());
                            }
                        });
                    } else {
                        setImagem(pViewHolder, pAdapterPosition, foto, "normal", pViewHolder.mImageView.getWidth(), pViewHolder.mImageView.getHeight());
                    }

                    setImagem(pViewHolder, pAdapterPosition, foto, "normal", pViewHolder.mImageView.getWidth(), pViewHolder.mImageView.getHeight());
                    break;
                }
                case R.layout.catalogo_lista_grid: {
                    // The grid passes the ImageView's current width and height as the target size.
                    setImagem(pViewHolder, pAdapterPosition, foto, "normal", pViewHolder.mImageView.getWidth(), pViewHolder.mImageView.getHeight());
                    break;
                }
                case R.layout.catalogo_lista_pequena: {
                    // The small list prefers the low-resolution photo at its original size, 0 by
                    // 0. When foto_low is empty it falls back to the normal photo sized to the
                    // view.
                    if (fotoLow != null && !fotoLow.equals("")) {
                        setImagem(pViewHolder, pAdapterPosition, fotoLow, "low", 0, 0);
                    } else {
                        setImagem(pViewHolder, pAdapterPosition, foto, "normal", pViewHolder.mImageView.getWidth(), pViewHolder.mImageView.getHeight());
                    }
                    break;
                }
            }

            // ============ Mais informações...

            pViewHolder.mFrameLayout.findViewById(R.id.CatalogoLista_cvPrincipal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the product details screen, passing the bound id under the produto_id
                    // extra.
                    Intent intent = new Intent(getActivity(), ProdutoMaisInfoView.class);
                    intent.putExtra("produto_id", idLista);
                    startActivity(intent);
                }
            });

            // In catalog mode the promotion badge and price come from the cursor row this bind
            // moved to. In cart mode only the unit price is shown, taken from the order item.
            if (!isCarrinho()) {
                setLayoutDesconto(pViewHolder.mFrameLayout, getCursor());
            } else {
                TextView tvValorUnitario = cardView.findViewById(R.id.CatalogoLista_tvValorUnitario);
                tvValorUnitario.setText("R$ " + GenericUtils.formatarValor(precoBase));
            }

            // The quantity area is drawn from the host's current order item, which is null when
            // the product has not been added.
            setLayoutQuantidade(cardView, ((Listener) getActivity()).onGetPedidoItem(idLista));
        }

        /**
         * Finds the promotion for the product on the cursor's current row and draws its badge. The
         * four sources are scanned in order: global, global by variety, by product, and
         * multi-product. Every match for the current company and product overwrites the fields set
         * before it, so the last match wins. Example: a global 5% rule followed by a LeveXPagueY
         * product rule shows the LeveXPagueY badge.
         */
        private void setLayoutDesconto(FrameLayout pFrameLayout, Cursor pCursor) {
            PedidoDescontoVendaDB pedidoDescontoVendaDB = PedidoDescontoVendaDB.getInstance();
            FrameLayout lyPromocao = pFrameLayout.findViewById(R.id.CatalogoLista_lyPromocao);

            Integer fkProduto = pCursor.getInt(pCursor.getColumnIndex("_id"));

            ArrayList<PedidoDescontoB> pedidoDescontoList = pedidoDescontoVendaDB.getmListaPedidoDescontoGlobal();
            ArrayList<PedidoDescontoB> pedidoDescontoGlobalList = pedidoDescontoVendaDB.getmListaPedidoDescontoGlobalVariedade();
            ArrayList<PedidoDescontoB> pedidoDescontoProdutoList = pedidoDescontoVendaDB.getListaPedidoDescontoProduto();
            ArrayList<PedidoDescontoB> pedidoDescontoMultiProdutoList = pedidoDescontoVendaDB.getListaPedidoDescontoMultiProduto();
            ArrayList<PedidoDescontoItemB> pedidoDescontoMultiProdutoItemList = pedidoDescontoVendaDB.getListaPedidoDescontoMultiProdutoItem();

            int idDescontoProduto = 0, levexQuantLeve = 0, levexQuantPague = 0, acimaxQuant = 0, acimaxDesconto = 0, trtbQuant = 0;
            ParametrosTipos.PedidoDescontoTipo descontoTipo = null;
            float valorDescontoGlobal = 0.0f, valorDescontoGlobalVariedade = 0.0f;

            if (pedidoDescontoList.size() != 0) {
                for (PedidoDescontoB descontoGlobal : pedidoDescontoList) {
                    if (descontoGlobal.getFk_empresa() == Parametros.getInstace().getEmpresaInteger()) {
                        if (descontoGlobal.getFk_produto() == fkProduto) {
                            //PEGA O ID DA TABELA DE DESCONTO
                            idDescontoProduto = descontoGlobal.getId();
                            //PEGA O TIPO DE DESCONTO DO PRODUTO
                            descontoTipo = descontoGlobal.getTipo();
                            //PEGA O ULTIMO VALOR DE DESCONTO SALVO NO PEDIDO
                            valorDescontoGlobal = descontoGlobal.getProduto_desconto();

                            //PEGA VALORES DO LEVE X PAGUE Y DO PEDIDO
                            levexQuantLeve = Math.round(descontoGlobal.getLevex_quant_leve());
                            levexQuantPague = Math.round(descontoGlobal.getLevex_quant_pague());

                            //PEGA VALORES DO ACIMA DE X, Y DESCONTO DO PEDIDO
                            acimaxQuant = Math.round(descontoGlobal.getAcimax_quantidade());
                            acimaxDesconto = Math.round(descontoGlobal.getAcimax_desconto());

                            //PEGA VALORES DO ACIMA DE X, TROCA TABELA DO PEDIDO
                            trtbQuant = Math.round(descontoGlobal.getTrtb_quantidade());
                        }
                    }
                }
            }

            if (pedidoDescontoGlobalList.size() != 0) {
                for (PedidoDescontoB descontoGlobalVariedade : pedidoDescontoGlobalList) {
                    if (descontoGlobalVariedade.getFk_empresa() == Parametros.getInstace().getEmpresaInteger()) {
                        if (descontoGlobalVariedade.getFk_produto() == fkProduto) {
                            //PEGA O ID DA TABELA DE DESCONTO
                            idDescontoProduto = descontoGlobalVariedade.getId();
                            //PEGA O TIPO DE DESCONTO DO PRODUTO
                            descontoTipo = descontoGlobalVariedade.getTipo();
                            //PEGA O ULTIMO VALOR DE DESCONTO SALVO NO PEDIDO
                            valorDescontoGlobal = descontoGlobalVariedade.getProduto_desconto();

                            //PEGA VALORES DO LEVE X PAGUE Y DO PEDIDO
                            levexQuantLeve = Math.round(descontoGlobalVariedade.getLevex_quant_leve());
                            levexQuantPague = Math.round(descontoGlobalVariedade.getLevex_quant_pague());

                            //PEGA VALORES DO ACIMA DE X, Y DESCONTO DO PEDIDO
                            acimaxQuant = Math.round(descontoGlobalVariedade.getAcimax_quantidade());
                            acimaxDesconto = Math.round(descontoGlobalVariedade.getAcimax_desconto());

                            //PEGA VALORES DO ACIMA DE X, TROCA TABELA DO PEDIDO
                            trtbQuant = Math.round(descontoGlobalVariedade.getTrtb_quantidade());
                        }
                    }
                }
            }

            if (pedidoDescontoProdutoList.size() != 0) {
                for (PedidoDescontoB descontoProduto : pedidoDescontoProdutoList) {
                    if (descontoProduto.getFk_empresa() == Parametros.getInstace().getEmpresaInteger()) {
                        if (descontoProduto.getFk_produto() == fkProduto) {
                            //PEGA O ID DA TABELA DE DESCONTO
                            idDescontoProduto = descontoProduto.getId();
                            //PEGA O TIPO DE DESCONTO DO PRODUTO
                            descontoTipo = descontoProduto.getTipo();
                            //PEGA O ULTIMO VALOR DE DESCONTO SALVO NO PEDIDO
                            valorDescontoGlobal = descontoProduto.getProduto_desconto();

                            //PEGA VALORES DO LEVE X PAGUE Y DO PEDIDO
                            levexQuantLeve = Math.round(descontoProduto.getLevex_quant_leve());
                            levexQuantPague = Math.round(descontoProduto.getLevex_quant_pague());

                            //PEGA VALORES DO ACIMA DE X, Y DESCONTO DO PEDIDO
                            acimaxQuant = Math.round(descontoProduto.getAcimax_quantidade());
                            acimaxDesconto = Math.round(descontoProduto.getAcimax_desconto());

                            //PEGA VALORES DO ACIMA DE X, TROCA TABELA DO PEDIDO
                            trtbQuant = Math.round(descontoProduto.getTrtb_quantidade());
                        }
                    }
                }
            }

            // Multi-product rules need both the header list and the item list to be non-empty. A
            // header and item pair counts when the header's company matches and the item's product
            // is this one. The match supplies the header's id, type and variable discount. That
            // discount is read only by the MultiProduto case below.
            if (pedidoDescontoMultiProdutoList.size() != 0 && pedidoDescontoMultiProdutoItemList.size() != 0) {
                int multiQuant = 0;
                for (PedidoDescontoB pedidoDescontoMultiProduto : pedidoDescontoMultiProdutoList) {
                    for (PedidoDescontoItemB pedidoDescontoMultiProdutoItem : pedidoDescontoMultiProdutoItemList) {
                        if (pedidoDescontoMultiProduto.getFk_empresa() == Parametros.getInstace().getEmpresaInteger()) {
                            if (pedidoDescontoMultiProdutoItem.getFk_produto() == fkProduto) {
                                //PEGA O ID GERAL DA TABELA DE DESCONTO
                                idDescontoProduto = pedidoDescontoMultiProduto.getId();
                                //PEGA O TIPO DE DESCONTO, ELE PRECISA SER MULTIPRODUTO
                                descontoTipo = pedidoDescontoMultiProduto.getTipo();
                                //PEGA A QUANTIDADE EXATA DE PRODUTOS NECESSÁRIA PARA O DESCONTO
                                multiQuant = Math.round(pedidoDescontoMultiProduto.getMulti_quantidade());
                                //PEGA O VALOR DO DESCONTO, SENDO DECIMAL, 5.50%, 17.00%, ETC...
                                valorDescontoGlobalVariedade = pedidoDescontoMultiProduto.getMulti_desconto_variavel();
                            }
                        }
                    }
                }
            }

            String descricao = null;
            TextView tvDescricao = null;

            // An id of 0 means no rule matched, and no badge is drawn. A matched type not listed
            // in this switch also leaves descricao null.
            if (idDescontoProduto != 0) {
                switch (descontoTipo) {
                    case LeveXPagueY:
                        descricao = getString(R.string.leve_x_pague_y, levexQuantLeve, levexQuantPague);
                        break;
                    case PercentualDesconto:
                        // Example: a discount of 5.0 is whole and prints as -5%. A discount of 5.5
                        // is formatted with the #,## pattern before the % sign.
                        descricao = "-" + formatarPercentualDesconto(valorDescontoGlobal);
                        break;
                    case ValorDesconto:
                        descricao = "-R$ " + Formatadores.getInstance().formataMoeda(valorDescontoGlobal);
                        break;
                    case AcimaXDescontoY:
                        // acimaxDesconto was rounded to an int above, so this badge always shows a
                        // whole percentage. Math.round turns 7.6 into 8, and the text uses 8%.
                        descricao = getString(R.string.acima_x_desconto_y, acimaxQuant, formatarPercentualDesconto(acimaxDesconto));
                        break;
                    case AcimaXtrocaTabela:
                        descricao = getString(R.string.acima_x_troca_tabela, trtbQuant);
                        break;
                    case MultiProduto_DescontoXAcimaDeYProdutos:
                        descricao = "-" + formatarPercentualDesconto(valorDescontoGlobalVariedade);
                        break;
                }
            }

            // The badge view is inflated once per card and reused on later binds. Removing it when
            // there is no promotion keeps a recycled card from showing another product's badge.
            if (descricao == null) {
                if (lyPromocao.getChildCount() > 0) {
                    lyPromocao.removeAllViews();
                }
            } else {
                if (lyPromocao.getChildCount() == 0) {
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View cardPromocao = layoutInflater.inflate(R.layout.catalogo_promocao, null);
                    lyPromocao.addView(cardPromocao);
                }
                tvDescricao = pFrameLayout.findViewById(R.id.CatalogoPromocao_tvDescricao);
                tvDescricao.setText(descricao.toUpperCase());
            }

            // Passes a promotional price of 0. setLayoutValor handles that as no promotional price
            // and shows the cursor's base price.
            float valorPromocao = 0.0F;

            setLayoutValor(pFrameLayout, pCursor, valorPromocao);
            // tvDescricao is null when no badge was drawn, and that resets the code line's top
            // padding to 0.
            setLayoutCodBarras(pFrameLayout, tvDescricao);
        }

        /**
         * Whole values lose their decimals, so 10.0 gives 10%. A value such as 12.5 goes through
         * formataMoeda with the #,## pattern.
         */
        private String formatarPercentualDesconto(float pDecimal) {
            int inteiro = (int) pDecimal;
            return ((pDecimal == inteiro) ? inteiro + "%" : Formatadores.getInstance().formataMoeda(pDecimal, "#,##") + "%");
        }

        /**
         * When the badge text is at least 100dp wide, the code line gets a 25dp top padding that
         * moves it down. In every other case the top padding is set back to 0, which clears any
         * padding left by a previous product in a recycled card.
         */
        private void setLayoutCodBarras(FrameLayout pFrameLayout, TextView pTextView) {
            TextView tvCodBarra = pFrameLayout.findViewById(R.id.CatalogoLista_tvCodBarra);
            int topPadding = 0;

            if (pTextView != null) {
                Rect bounds = new Rect();
                TextPaint paint = pTextView.getPaint();
                String text = pTextView.getText().toString();
                paint.getTextBounds(text, 0, text.length(), bounds);

                if (bounds.width() >= FuncoesUteis.convertDpToPixel(100, CatalogoProdutoFrag.this.getContext())) {
                    topPadding = (int) FuncoesUteis.convertDpToPixel(25, CatalogoProdutoFrag.this.getContext());
                }
            }

            tvCodBarra.setPadding(tvCodBarra.getPaddingLeft(), topPadding, tvCodBarra.getPaddingRight(), tvCodBarra.getPaddingBottom());
        }

        /**
         * A non-zero promotional price shows the struck-through base price, the tvValorPor label,
         * and the promotional price in the promotion color. Zero hides both extra views and shows
         * the base price in tvValorPor's colors.
         */
        private void setLayoutValor(FrameLayout pFrameLayout, Cursor pCursor, float pValorPromocao) {
            TextView tvValorSemDesconto = pFrameLayout.findViewById(R.id.CatalogoLista_tvValorSemDesconto);
            TextView tvValorPor = pFrameLayout.findViewById(R.id.CatalogoLista_tvValorPor);
            TextView tvValorUnitario = pFrameLayout.findViewById(R.id.CatalogoLista_tvValorUnitario);

            float valorBase = pCursor.getFloat(pCursor.getColumnIndex("valor"));

            if (pValorPromocao != 0) {
                tvValorSemDesconto.setVisibility(View.VISIBLE);
                tvValorPor.setVisibility(View.VISIBLE);

                tvValorSemDesconto.setText(getString(R.string.valor_sem_desconto, GenericUtils.formatarValor(valorBase)));
                tvValorUnitario.setText("R$ " + GenericUtils.formatarValor(pValorPromocao));

                // The strike-through flag is added to tvValorPor's paint flags, and the result is
                // applied to tvValorSemDesconto.
                tvValorSemDesconto.setPaintFlags(tvValorPor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvValorUnitario.setTextColor(FuncoesUteis.getColor(getContext(), R.attr.produtoValorPromocaoColor));
            } else {
                tvValorSemDesconto.setVisibility(View.GONE);
                tvValorPor.setVisibility(View.GONE);

                tvValorUnitario.setText("R$ " + GenericUtils.formatarValor(valorBase));
                tvValorUnitario.setTextColor(tvValorPor.getTextColors());
            }
        }

        /**
         * Accepts any object. Anything that is not a PedidoItemParcelable is drawn like a product
         * that is not in the order.
         */
        private void setLayoutQuantidade(CardView pCardView, Object pPedidoItem) {
            TextView tvQuantidade = pCardView.findViewById(R.id.CatalogoLista_tvQuantidade);
            TextView tvValorTotal = pCardView.findViewById(R.id.CatalogoLista_tvValorTotal);

            LinearLayout lyRemover = pCardView.findViewById(R.id.CatalogoLista_lyRemover);
            LinearLayout lyAdd = pCardView.findViewById(R.id.CatalogoLista_lyAdd);

            float valor = 0, quantidade = 0;

            if (pPedidoItem instanceof PedidoItemParcelable) {
                quantidade = ((PedidoItemParcelable) pPedidoItem).getQuantidade();
                valor = ((PedidoItemParcelable) pPedidoItem).getValor();
            }

            // With no item, or a quantity of 0 or less, the quantity and total are hidden with
            // INVISIBLE, which keeps their space in the layout. Both buttons are dimmed to 45%.
            if (pPedidoItem == null || (quantidade <= 0)) {
                if (tvValorTotal != null) { tvValorTotal.setVisibility(View.INVISIBLE); }
                tvQuantidade.setVisibility(View.INVISIBLE);
                lyRemover.setAlpha(0.45f);
                lyAdd.setAlpha(0.45f);
            } else {
                // The total view is optional in the layout. Example: valor 2.5 and quantity 4 give
                // a total of 10, printed with two decimals.
                if (tvValorTotal != null) {
                    tvValorTotal.setVisibility(View.VISIBLE);
                    tvValorTotal.setText("R$ " + String.format("%.2f", valor * quantidade, FuncoesUteis.getLocale()));
                }
                tvQuantidade.setVisibility(View.VISIBLE);

                // Whole quantities print without decimals, so 3.0 shows 3, while 2.5 goes through
                // formatarQuantidade.
                if ((int) quantidade == quantidade) {
                    tvQuantidade.setText(String.valueOf((int) quantidade));
                } else {
                    tvQuantidade.setText(GenericUtils.formatarQuantidade(quantidade));
                }

                lyRemover.setAlpha(0.8f);
                lyAdd.setAlpha(0.8f);
            }
        }

        /**
         * The checks run in this order: a missing price table (null or 0) fails first, then a
         * price of exactly 0. The click handlers catch the thrown ExceptionRes and show it as an
         * error message.
         */
        private void validarValor(float pValor) throws Exception {
            if (getProdutoConsultaDB().getTabelaPrecoId() == null || getProdutoConsultaDB().getTabelaPrecoId() == 0) {
                throw new ExceptionRes(R.string.tabela_preco_padrao_nao_informada);
            } else if (pValor == 0) {
                throw new ExceptionRes(R.string.produto_sem_valor);
            }
        }

        public ArrayList<ProdutoConsultaDB.Filtro> getFiltros() {
            return mFiltros;
        }

        /**
         * Cart mode counts order items. Catalog mode refreshes mFiltros on every call and adds one
         * row for them when the list is non-empty. A cursor of 20 products with two filters gives
         * 21 items; a null cursor with no filters gives 0.
         */
        @Override
        public int getItemCount() {
            if (isCarrinho()) return getPedidoItens().size();
            mFiltros = getProdutoConsultaDB().getFiltros();
            return (getCursor() == null ? 0 : getCursor().getCount()) + (mFiltros.size() > 0 ? 1 : 0);
        }
    }

    /**
     * Adapter for the chips inside the filter row. It reads the same mFiltros list as the
     * CatalogoAdapter it was built with, so the chips change whenever that adapter's getItemCount
     * refreshes the list.
     */
    public class FiltrosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final CatalogoAdapter mCatalogoAdapter;

        public class FiltroViewHolder extends RecyclerView.ViewHolder {

            public ChipView mChipView;

            public FiltroViewHolder(ChipView pChipView) {
                super(pChipView);
                mChipView = pChipView;
            }
        }

        public FiltrosAdapter(CatalogoAdapter pCatalogoAdapter) {
            mCatalogoAdapter = pCatalogoAdapter;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FiltroViewHolder((ChipView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.catalogo_lista_filtro, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder pViewHolder, int i) {
            FiltroViewHolder filtroViewHolder = (FiltroViewHolder) pViewHolder;

            final ProdutoConsultaDB.Filtro filtro = mCatalogoAdapter.getFiltros().get(i);
            Object filtroValue = filtro.getValor(); int filtroId = filtro.getCampo().getId();

            // Chip text depends on the filter field's view id. The launches filter shows the
            // LANCAMENTOS highlight description in upper case with its chip icon. The
            // other-promotions filter shows a string resource. Any other filter shows its value's
            // toString() with no icon, so that value must not be null.
            switch (filtroId) {
                case R.id.filtroProduto_lancamento: {
                    ProdutoConsultaDB.CatalogoDestaque destaque = ProdutoConsultaDB.CatalogoDestaque.LANCAMENTOS;
                    filtroViewHolder.mChipView.setText(destaque.getDescricao().toUpperCase());
                    filtroViewHolder.mChipView.setIcon(destaque.getChipIconId());
                    break;
                }
                case R.id.filtroproduto_outraspromocoes: {
                    filtroViewHolder.mChipView.setText(getResources().getString(R.string.filtroproduto_outraspromocoes));
                    break;
                }
                default: {
                    filtroViewHolder.mChipView.setText(filtroValue.toString());
                    filtroViewHolder.mChipView.setIcon(0);
                    break;
                }
            }

            // Closing a chip only reports the filter to the host; this adapter does not change
            // mFiltros itself.
            filtroViewHolder.mChipView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Listener) getActivity()).onCloseFiltro(filtro);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCatalogoAdapter.getFiltros().size();
        }
    }

    /**
     * These accessors go back to the host on every call instead of caching, so the adapter always
     * sees the host's current cursor, items and query object.
     */
    private ArrayList<PedidoItemParcelable> getPedidoItens() {
        return ((Listener) getActivity()).onGetPedidoItens();
    }

    private Cursor getCursor() {
        return ((Listener) getActivity()).onGetCursor();
    }

    private ProdutoConsultaDB getProdutoConsultaDB() {
        return ((Listener) getActivity()).onGetProdutoConsultaDB();
    }

    public CatalogoView.ModoExibicao getModoExibicao() {
        return ((Listener) getActivity()).onGetModoExibicao();
    }

    /**
     * Does nothing before the view exists. Each call builds a new layout manager and a new
     * CatalogoAdapter for the given mode, and sets the swipe-to-refresh listener again.
     */
    public void setModoExibicao(CatalogoView.ModoExibicao pModoExibicao) {
        if (getView() == null) return;
        final RecyclerView recyclerView = getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);

        if (pModoExibicao == CatalogoView.ModoExibicao.LISTA_GRID) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            // The span lookup gives the filter row both columns. With filters shown, position 0
            // spans 2 and products pair up from position 1. Without filters, every position spans
            // 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    CatalogoAdapter adapter = (CatalogoAdapter) recyclerView.getAdapter();
                    return adapter.isExibirFiltros() && (position == 0) ? 2 : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        recyclerView.setAdapter(new CatalogoAdapter());

        final SwipeRefreshLayout swipeContainer = getView().findViewById(R.id.CatalogoProdutoFrag_swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((Listener) getActivity()).onConsultar(new ArrayList<>());
                // The spinner is stopped right after onConsultar returns, with an empty category
                // list, rather than waiting for any later result.
                swipeContainer.setRefreshing(false);
            }
        });
    }

    protected Pedido getPedido() {
        return ((Listener) getActivity()).onGetPedido();
    }

    /**
     * This is the step used by the add and remove buttons. It is 1 unless half boxes are not
     * allowed and the product has a second unit with itensCaixa above 0. In that case it is the
     * largest multiple of itensCaixa not above 1, or one whole itensCaixa when that multiple is 0.
     */
    private float getQtdeAddRemove(PedidoItemParcelable pPedidoItem) {
        float qtde = 0.0f;

        if (Parametros.getInstace().getPermiteMeiaCaixa() == ParametrosTipos.PermiteMeiaCaixaTipo.NAO) {
            if (TextUtils.isEmpty(pPedidoItem.getUnidade2())) {
                qtde = 1.0f;
            } else if (pPedidoItem.getItensCaixa() > 0) {
                // Examples: itensCaixa 12 gives floor(1/12) = 0, so the step falls back to 12.
                // itensCaixa 0.5 gives floor(2) × 0.5 = 1. itensCaixa 0.3 gives floor(3.33) × 0.3
                // = 0.9.
                qtde = (float) (Math.floor(1.0f / pPedidoItem.getItensCaixa()) * pPedidoItem.getItensCaixa());

                if (qtde == 0.0f) {
                    qtde = pPedidoItem.getItensCaixa();
                }
            } else {
                qtde = 1.0f;
            }
        } else {
            qtde = 1.0f;
        }

        return qtde;
    }
}
