/*
 * Runs a barcode-scanning screen that builds a list of products for a ProdutoLista. A caller
 * starts it through the static execute method. That method stores the list, its type and a flash
 * flag in static fields, registers a one-shot receiver and opens the screen. onCreate preloads the
 * list's existing items as faded, read-only rows. Each decoded code goes through
 * setProdutoIntoList, which loads the product, sometimes through a grade dialog, checks its price
 * and repeats, and adds it with addProduto or addProdutoGradeItem; both sort newest first and
 * refresh the RecyclerView. The finish button broadcasts the whole list to the receiver, and back
 * broadcasts without products; camera reading is stopped while each dialog is open and restarted
 * when it closes.
 */
package br.com.syrotix.barcodereader.ui.cameraNew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.dialog.BarcodeProdutoDialog;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoLista.ProdutoListaTipo;
import br.com.syrotix.model.produto.ProdutoListaItem;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.exception.FuturaException;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.PedidoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Supplies BarcodeCaptureActivity with its layout and view ids through the get...Id overrides, and
 * receives each decoded code in onSelectCodBarra.
 */
public class ListaEtiquetaBarcodeCaptureActivity extends BarcodeCaptureActivity {

    /**
     * Static so that execute, which runs before this screen exists, can hand the list and its type
     * to the new instance. Each execute call overwrites both, so only one list and type are held
     * at a time.
     */
    private static ProdutoLista mProdutoLista;
    private static ProdutoListaTipo mTipoLista;

    /**
     * Renders mListaProdutos in its current order and keeps no copy of it, so every change to that
     * list needs notifyDataSetChanged before it shows.
     */
    public class BarcodeArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The cast requires the root of barcode_produto_item to be a LinearLayout.
            // attachToRoot is false because the RecyclerView attaches the row itself.
            LinearLayout v = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.barcode_produto_item, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final BarcodeReaderProdutoParcelable produto = mListaProdutos.get(position);

            // Newest items are shown first, so the sequence counts down
            TextView tvBarcodeItemSequencia = holder.mCardView.findViewById(R.id.BarcodeItem_tvProdutoSequencia);
            // With three items, positions 0, 1 and 2 show 3, 2 and 1.
            tvBarcodeItemSequencia.setText(Integer.toString(mListaProdutos.size() - position));

            TextView tvBarcodeItemProduto = holder.mCardView.findViewById(R.id.BarcodeItem_tvProdutoDescricao);
            tvBarcodeItemProduto.setText(produto.getDescricao());

            TextView tvBarcodeItemQuantidade = holder.mCardView.findViewById(R.id.BarcodeItem_tvProdutoQuantidade);
            // Float.toString is used, so a quantity of 2 shows as 2.0.
            tvBarcodeItemQuantidade.setText(Float.toString(produto.getQuantidade()));

            // Views are recycled, so both branches set alpha and the click listener; otherwise a
            // recycled row would keep the state of the item it showed before.
            if (!produto.isPedido()) {
                holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setAlpha(1f);
                holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reading stops while the edit dialog is open so no scan can add rows
                            // underneath it; onDismiss starts it again.
                            stopCameraRead();
                            BarcodeProdutoDialog.show(ListaEtiquetaBarcodeCaptureActivity.this,
                                    produto.getIdProduto(),
                                    produto.getDescricao(),
                                    produto.getQuantidade(),
                                    produto.getValor(),
                                    new BarcodeProdutoDialog.BarcodeListenerDialog() {
                                        @Override
                                        public void onSetQuantidade(float pQuantidade) {
                                            // The edit changes the shared item in place, so the
                                            // new quantity is also what the finish broadcast sends
                                            // to the caller.
                                            produto.setQuantidade(pQuantidade);

                                            ListaEtiquetaBarcodeCaptureActivity.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onSetValorUnitario(float pValor) {
                                            produto.setValor(pValor);

                                            ListaEtiquetaBarcodeCaptureActivity.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onDismiss() {
                                            startCameraRead();

                                            ListaEtiquetaBarcodeCaptureActivity.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                    });
                        } catch (Exception ex) {
                            MensagemView.show(ListaEtiquetaBarcodeCaptureActivity.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                    }
                });
            } else {
                // Preloaded items are faded and get no click listener, so they cannot be edited
                // from this screen.
                holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setAlpha(0.3f);
                holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mListaProdutos.size();
        }
    }

    /**
     * Holds only the inflated row; onBindViewHolder looks up its child views on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mCardView;
        public ViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    private BarcodeArrayListAdapter mBarcodeProdutos;
    /**
     * Static and reset to false by each execute call, so a new session starts with the flag off;
     * the image click in onCreate flips it.
     */
    private static boolean mFlash;
    /**
     * Rows of the screen. It holds preloaded items with isPedido true plus scanned items, and the
     * finish button sends the whole list to the caller.
     */
    private ArrayList<BarcodeReaderProdutoParcelable> mListaProdutos;
    private IProdutoGradeResult mIProdutoGradeResult;

    /**
     * Action used by the finish and back broadcasts and by the receiver's filter; the senders set
     * the package to this app.
     */
    private static final String LISTA_ETIQUETA_BARCODE_INTENT_FILTER = "lista_etiqueta_barcode_intent_filter";
    private static final String LISTA_ETIQUETA_BARCODE_EXTRA_PRODUTOS = "lista_etiqueta_barcode_extra_produtos";
    /**
     * Boolean extra written on the caller's own Intent to mark that the result of the current
     * session has already been handled.
     */
    private static final String LISTA_ETIQUETA_BARCODE_EXTRA_EXECUTOU = "lista_etiqueta_barcode_extra_executou";

    @Override
    public int getLayoutId() {
        // BALANCO lists get their own layout; every other type uses the list layout. mTipoLista
        // must already be set by execute.
        return mTipoLista == ProdutoListaTipo.BALANCO ? R.layout.activity_balanco_barcode_capture : R.layout.activity_lista_etiqueta_barcode_capture;
    }

    @Override
    public int getCameraSourceId() {
        // Shows one of the two preview views and hides the other, then returns the id of the
        // visible one. It calls findViewById, so the layout must already be inflated when this is
        // asked for.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreview).setVisibility(View.VISIBLE);
                findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.GONE);

                return R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreview;
            case BARCODE:
                findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreview).setVisibility(View.GONE);
                findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.VISIBLE);

                return R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreviewZXing;
            // Any other reader type gets the first preview id, and neither view's visibility is
            // changed.
            default:
                return R.id.ListaEtiquetaBarcodeCaptureActivity_camSrcPreview;
        }
    }

    @Override
    protected void onSelectCodBarra(String pCodigo) {
        // Every decoded code goes through the same load-and-add path.
        setProdutoIntoList(pCodigo);
    }

    /**
     * Starts a session. It resets the handled flag, registers a receiver for the result, opens
     * this screen and stores the list, type and flash state in static fields. pListener may be
     * null; in that case the products are dropped, but the caller's class is still started again.
     */
    public static void execute(final Activity pActivity, final VendaBarcodeCaptureActivity.OnArrayCaptureListener pListener, ProdutoLista produtoLista, ProdutoListaTipo pTipoLista) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first broadcast of either kind, so each execute call gets at
                // most one result; a later execute registers a new receiver.
                pActivity.unregisterReceiver(this);

                // A broadcast without the products (the scanner left by back) only unregisters.
                if (intent != null && intent.hasExtra(LISTA_ETIQUETA_BARCODE_EXTRA_PRODUTOS)) {
                    // Only handle the result once per execution
                    if (pActivity.getIntent().getBooleanExtra(LISTA_ETIQUETA_BARCODE_EXTRA_EXECUTOU, false)) {
                        return;
                    }
                    pActivity.getIntent().putExtra(LISTA_ETIQUETA_BARCODE_EXTRA_EXECUTOU, true);

                    if (intent.hasExtra(LISTA_ETIQUETA_BARCODE_EXTRA_PRODUTOS) && pListener != null) {
                        // The list holds the preloaded list items as well as the scanned ones;
                        // preloaded items are marked isPedido.
                        pListener.onCapture(intent.getParcelableArrayListExtra(LISTA_ETIQUETA_BARCODE_EXTRA_PRODUTOS));
                    }

                    // After delivery, a new instance of the caller's own class is started with a
                    // plain Intent that carries no extras.
                    pActivity.startActivity(new Intent(pActivity, pActivity.getClass()));
                }
            }
        };

        // Cleared before registering, so a true value left by an earlier session does not block
        // this session's result.
        pActivity.getIntent().putExtra(LISTA_ETIQUETA_BARCODE_EXTRA_EXECUTOU, false);
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            pActivity.registerReceiver(receiver, new IntentFilter(LISTA_ETIQUETA_BARCODE_INTENT_FILTER));
        } else {
            pActivity.registerReceiver(receiver, new IntentFilter(LISTA_ETIQUETA_BARCODE_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
        }

        pActivity.startActivity(new Intent(pActivity, ListaEtiquetaBarcodeCaptureActivity.class));

        // The launched screen reads these in getLayoutId, onCreate and dataBinding. startActivity
        // only queues the launch, so they are set before that screen is created.
        mProdutoLista = produtoLista;
        mTipoLista = pTipoLista;
        mFlash = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are created before the views are wired. The adapter reads mListaProdutos on demand,
        // so the preload at the end of onCreate shows through it.
        mListaProdutos = new ArrayList<>();
        mBarcodeProdutos = new BarcodeArrayListAdapter();

        ImageView imgFlash = findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_imgFlash);
        imgFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFlash = !mFlash;
                // The view is looked up again so the current image view is passed, together with
                // the new flag value.
                setFlash(findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_imgFlash), mFlash);
            }
        });

        FloatingActionButton fabConcluido = findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_fabConcluido);
        fabConcluido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast carries every row, including preloaded ones. It is limited to this
                // app's package to match the receiver.
                Intent intent = new Intent(LISTA_ETIQUETA_BARCODE_INTENT_FILTER);
                intent.setPackage(getPackageName());
                intent.putParcelableArrayListExtra(LISTA_ETIQUETA_BARCODE_EXTRA_PRODUTOS, mListaProdutos);
                sendBroadcast(intent);

                // Closing without the back path means no second, product-less broadcast is sent.
                finish();
            }
        });

        // Turns each grade selection into a ProdutoListaItem with the grade id and quantity and
        // adds it straight to mProdutoLista, not to mListaProdutos. A failing item shows an error
        // and the loop goes on with the next one.
        mIProdutoGradeResult = new IProdutoGradeResult() {
            @Override
            public void addVenda(ArrayList<ProdutoGradeItemParcelable> pListaProdutoGradeItemParcelable) {
                for (ProdutoGradeItemParcelable produtoGradeItemParcelable : pListaProdutoGradeItemParcelable) {
                    ProdutoListaItem produtoItem = new ProdutoListaItem();
                    try {
                        produtoItem.setProdutoInteger(produtoGradeItemParcelable.getId());
                        produtoItem.setQuantidade(produtoGradeItemParcelable.getQuantidade());

                        mProdutoLista.AddItem(produtoItem);
                    } catch (Exception ex) {
                        MensagemView.show(ListaEtiquetaBarcodeCaptureActivity.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        };

        RecyclerView rvProdutos = findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos);

        // Starts the moving scan line over the capture area.
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_lyLinha));
        rvProdutos.setAdapter(mBarcodeProdutos);
        rvProdutos.setLayoutManager(new LinearLayoutManager(this));

        // Binding reads mProdutoLista, so execute must have set it before this screen was created.
        dataBinding();

        // Runs last so the preloaded rows land in the list the adapter already reads.
        setProdutoListaPedido();
    }

    private void setProdutoListaPedido() {
        // Opened without a list, the screen starts empty and only scanned items appear.
        if (mProdutoLista == null) {
            return;
        }

        for (int i = 0; i < mProdutoLista.getListItens().size(); i++) {
            ProdutoListaItem ListaItem = mProdutoLista.getProdutoListaItens().get(i);

            BarcodeReaderProdutoParcelable item = new BarcodeReaderProdutoParcelable();
            item.setIdProduto(ListaItem.getProdutoInteger());
            // The isPedido flag makes these rows faded and read-only in the adapter, and makes
            // existeItem ignore them. Price and sequence are not set here.
            item.setIsPedido(true);
            item.setQuantidade(ListaItem.getQuantidade());
            item.setCodBarra(ListaItem.getProdutoCodigoBarra());
            item.setDescricao(ListaItem.getProdutoDescricao());

            mListaProdutos.add(item);
        }
    }

    protected void dataBinding() {
        // One-way bindings copy the list's header properties into the text views; edits in the
        // views never reach mProdutoLista.
        UiBinder.bind(this, R.id.ListaEtiquetaBarcodeCaptureActivity_tvEmpresa, "Text", mProdutoLista, "EmpresaFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(this, R.id.ListaEtiquetaBarcodeCaptureActivity_tvUsuario, "Text", mProdutoLista, "UsuarioNome", BindingMode.ONE_WAY);
        // The date is shown through the date-hour-minute formatter instead of plain toString
        // output.
        UiBinder.bind(this, R.id.ListaEtiquetaBarcodeCaptureActivity_tvDtCadastro, "Text", mProdutoLista, "DataHora", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHoraMinuto()));

        // Description and price table are bound only for lists that are not BALANCO.
        if (mTipoLista != ProdutoListaTipo.BALANCO) {
            UiBinder.bind(this, R.id.ListaEtiquetaBarcodeCaptureActivity_tvDescricao, "Text", mProdutoLista, "Descricao", BindingMode.ONE_WAY);
            UiBinder.bind(this, R.id.ListaEtiquetaBarcodeCaptureActivity_tvTabela, "Text", mProdutoLista, "TabelaPrecoDescricao", BindingMode.ONE_WAY);
        }
    }

    /**
     * Loads the product for one code and adds it to the screen. The work goes through
     * runOnUiThread, so list changes and dialogs happen on the main thread whatever thread
     * delivers the code.
     */
    private void setProdutoIntoList(final String pCodigoBarras) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PedidoItem pedidoItem = new PedidoItem();
                final BarcodeReaderProdutoParcelable itemParcelable = new BarcodeReaderProdutoParcelable();
                try {
                    // The grade listener is attached before loading, so it is in place if loading
                    // the code asks for the grade dialog.
                    pedidoItem.setProdutoGradeDialogListener(new IProdutoGradeListener() {
                        @Override
                        public boolean showDialogProdutoGrade(String codigoProduto) {
                            stopCameraRead();

                            // Reading stops while the grade dialog is open. The dialog searches by
                            // barcode with the default price table, and its boolean result is
                            // handed back to the caller of showDialogProdutoGrade.
                            return ProdutoGradeDialog.show(ListaEtiquetaBarcodeCaptureActivity.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.BARCODE, codigoProduto, Parametros.getInstace().getTabelaPrecoPadraoInteger(),
                                    new IProdutoGradeResult() {
                                        @Override
                                        public void addVenda(ArrayList<ProdutoGradeItemParcelable> pListaProdutoGradeItemParcelable) {
                                            try {
                                                itensGrade:
                                                for (ProdutoGradeItemParcelable produtoGradeItemParcelable : pListaProdutoGradeItemParcelable) {
                                                    try {
                                                        PedidoItem _pedidoItem = new PedidoItem();
                                                        final BarcodeReaderProdutoParcelable _itemParcelable = new BarcodeReaderProdutoParcelable();
                                                        _pedidoItem.setProdutoInteger(produtoGradeItemParcelable.getId());

                                                        // A grade item with no unit price, or a price of
                                                        // zero, is rejected with a message that names the
                                                        // product.
                                                        if (_pedidoItem.getUnitValor() == null || _pedidoItem.getUnitValor() == 0f) {
                                                            throw new FuturaException(FuncoesUteis.formatDoisPontos(R.string.insira_valor_produto, _pedidoItem.getProduto().getDescricao()));
                                                        }
                                                        _pedidoItem.setQuantidade(produtoGradeItemParcelable.getQuantidade());

                                                        if (_pedidoItem.getUnitValor() == 0) {
                                                            throw new ExceptionRes(R.string.produto_sem_valor_cadastrado);
                                                        }

                                                        // For BALANCO lists with the repeat warning on, an
                                                        // id already in the list asks for confirmation
                                                        // instead of adding. The dialog does not block, so
                                                        // the loop goes on with the remaining items while it
                                                        // is open.
                                                        if (mTipoLista == ProdutoListaTipo.BALANCO && Parametros.getInstace().getAvisaItemRepetidoBalanco()) {
                                                            for (int i = 0; i < mListaProdutos.size(); i++) {
                                                                if (mListaProdutos.get(i).getIdProduto() == _pedidoItem.getProdutoInteger()) {
                                                                    FuncoesUteis.Confirmacao(R.string.item_repetido,
                                                                            getString(R.string.produto_inserido_balanco_confirmacao,
                                                                                    _pedidoItem.getProdutoDescricao()),
                                                                            ListaEtiquetaBarcodeCaptureActivity.this,
                                                                            new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                                    // Confirming adds the repeated item anyway;
                                                                                    // declining has no listener and drops it.
                                                                                    addProdutoGradeItem(_itemParcelable, _pedidoItem, pCodigoBarras);
                                                                                }
                                                                            }, null);

                                                                    // Skips the direct add below for this item, so it is
                                                                    // added only through the confirmation.
                                                                    continue itensGrade;
                                                                }
                                                            }
                                                        }

                                                        // Adds without a price dialog, unlike the
                                                        // single-product path.
                                                        addProdutoGradeItem(_itemParcelable, _pedidoItem, pCodigoBarras);
                                                    } catch (Exception ex) {
                                                        MensagemView.show(ListaEtiquetaBarcodeCaptureActivity.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                                    }
                                                }
                                            } finally {
                                                // Reading restarts once every grade item has been
                                                // handled, whether each one was added, rejected or
                                                // left waiting for confirmation.
                                                startCameraRead();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling the grade dialog adds nothing and only
                                            // restarts reading.
                                            startCameraRead();
                                        }
                                    });
                        }
                    });

                    // Only a true result adds a row on this path. On false nothing is added here
                    // and the camera is left as it is.
                    if (pedidoItem.setCarregarProdutoByType(pCodigoBarras)) {
                        if (pedidoItem.getUnitValor() == 0) {
                            // A zero price goes to the catch below, which shows the error.
                            throw new ExceptionRes(R.string.produto_sem_valor_cadastrado);
                        }

                        // Same repeat check as the grade path: for BALANCO lists with the warning
                        // on, a product id already in the list asks before adding it again.
                        if (mTipoLista == ProdutoListaTipo.BALANCO && Parametros.getInstace().getAvisaItemRepetidoBalanco()) {
                            for (int i = 0; i < mListaProdutos.size(); i++) {
                                if (mListaProdutos.get(i).getIdProduto() == pedidoItem.getProdutoInteger()) {
                                    FuncoesUteis.Confirmacao(R.string.item_repetido,
                                            getString(R.string.produto_inserido_balanco_confirmacao,
                                                    pedidoItem.getProdutoDescricao()),
                                            ListaEtiquetaBarcodeCaptureActivity.this,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    addProduto(itemParcelable, pedidoItem, pCodigoBarras);
                                                }
                                            }, null);

                                    // Ends here so the item is added only if the user confirms.
                                    return;
                                }
                            }
                        }

                        addProduto(itemParcelable, pedidoItem, pCodigoBarras);
                    }
                } catch (Exception ex) {
                    // Reading stays stopped until the error message is acknowledged, then starts
                    // again in OnClickOK.
                    stopCameraRead();
                    MensagemView.show(ListaEtiquetaBarcodeCaptureActivity.this, FuncoesUteis.formatDoisPontos(R.string.erro_inserir_produto, ex.getMessage()), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                        @Override
                        public void OnClickOK() {
                            startCameraRead();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the parcelable from the loaded item, adds it as the newest row and refreshes the list.
     * It then optionally opens the edit dialog for price and quantity.
     */
    private void addProduto(final BarcodeReaderProdutoParcelable itemParcelable, PedidoItem pedidoItem, String pCodigoBarras) {
        itemParcelable.setCodBarra(pCodigoBarras);
        itemParcelable.setDescricao(pedidoItem.getProdutoDescricao());
        itemParcelable.setQuantidade(pedidoItem.getQuantidade());
        itemParcelable.setValor(pedidoItem.getUnitValor());
        itemParcelable.setIdProduto(pedidoItem.getProdutoInteger());
        itemParcelable.setIdCodBarra(pedidoItem.getFk_codigo_barraInteger());
        // The sequence is the list size plus one, so with two rows the new item gets 3. Sorting
        // then puts it at position 0.
        itemParcelable.setSequencia(mListaProdutos.size() + 1);

        mListaProdutos.add(itemParcelable);

        orderByRef();
        notifyDataSetChanged();

        // The edit dialog opens when either parameter asks for typing the price or the quantity.
        // Reading stays stopped until the dialog is dismissed.
        if (Parametros.getInstace().getVendaValorDigita() || Parametros.getInstace().getVendaQuantidadeDigita()) {
            stopCameraRead();
            try {
                BarcodeProdutoDialog.show(ListaEtiquetaBarcodeCaptureActivity.this,
                        itemParcelable.getIdProduto(),
                        itemParcelable.getDescricao(),
                        itemParcelable.getQuantidade(),
                        itemParcelable.getValor(),
                        new BarcodeProdutoDialog.BarcodeListenerDialog() {
                            @Override
                            public void onSetQuantidade(float pQuantidade) {
                                // Edits change the row already in the list; the view refreshes in
                                // onDismiss.
                                itemParcelable.setQuantidade(pQuantidade);
                            }

                            @Override
                            public void onSetValorUnitario(float pValor) {
                                itemParcelable.setValor(pValor);
                            }

                            @Override
                            public void onDismiss() {
                                notifyDataSetChanged();
                                startCameraRead();
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling takes the just-added item back out of the list.
                                mListaProdutos.remove(itemParcelable);
                            }
                        });
            } catch (Exception ex) {
                MensagemView.show(ListaEtiquetaBarcodeCaptureActivity.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    /**
     * Same fill-add-sort-refresh steps as addProduto, but without the edit dialog. It serves items
     * chosen in the grade dialog.
     */
    private void addProdutoGradeItem(BarcodeReaderProdutoParcelable pBarcodeReaderProdutoParcelable, PedidoItem pedidoItem, String pCodigoBarras) {
        pBarcodeReaderProdutoParcelable.setCodBarra(pCodigoBarras);
        pBarcodeReaderProdutoParcelable.setDescricao(pedidoItem.getProdutoDescricao());
        pBarcodeReaderProdutoParcelable.setQuantidade(pedidoItem.getQuantidade());
        pBarcodeReaderProdutoParcelable.setValor(pedidoItem.getUnitValor());
        pBarcodeReaderProdutoParcelable.setIdProduto(pedidoItem.getProdutoInteger());
        pBarcodeReaderProdutoParcelable.setIdCodBarra(pedidoItem.getFk_codigo_barraInteger());
        pBarcodeReaderProdutoParcelable.setSequencia(mListaProdutos.size() + 1);

        mListaProdutos.add(pBarcodeReaderProdutoParcelable);

        orderByRef();
        notifyDataSetChanged();
    }

    /**
     * Sorts by sequence in descending order, so the highest, newest sequence comes first.
     * Collections.sort is stable, so items with equal sequences keep their relative order.
     */
    private void orderByRef() {
        Collections.sort(mListaProdutos, new Comparator<BarcodeReaderProdutoParcelable>() {
            @Override
            public int compare(BarcodeReaderProdutoParcelable barcodeReaderProdutoParcelable, BarcodeReaderProdutoParcelable barcodeReaderProdutoParcelable2) {
                // For sequences 3 and 1, the first returns -1 and is placed before the second.
                if (barcodeReaderProdutoParcelable.getSequencia() > barcodeReaderProdutoParcelable2.getSequencia()) {
                    return -1;
                } else if (barcodeReaderProdutoParcelable.getSequencia() < barcodeReaderProdutoParcelable2.getSequencia()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Refreshes through the RecyclerView's current adapter, and does nothing if none is attached.
     */
    private void notifyDataSetChanged() {
        RecyclerView rvProdutos = findViewById(R.id.ListaEtiquetaBarcodeCaptureActivity_rvProdutos);
        RecyclerView.Adapter adapter = rvProdutos.getAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when items scanned on this screen would be lost. Items
        // preloaded from the list do not trigger the prompt. Leaving sends a broadcast without the
        // products, which ends the caller's receiver.
        if (existeItem()) {
            FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_inclusao_produtos_confirmacao, this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After confirmation, the product-less broadcast ends the caller's
                            // receiver; then the screen closes. Declining keeps the screen and its
                            // items.
                            sendBroadcast(new Intent(LISTA_ETIQUETA_BARCODE_INTENT_FILTER).setPackage(getPackageName()));
                            ListaEtiquetaBarcodeCaptureActivity.super.onBackPressed();
                        }
                    }
                    , null);
        } else {
            sendBroadcast(new Intent(LISTA_ETIQUETA_BARCODE_INTENT_FILTER).setPackage(getPackageName()));
            super.onBackPressed();
        }
    }

    /**
     * True as soon as one row is not a preloaded item; an empty list or a list of only preloaded
     * items gives false.
     */
    private boolean existeItem() {
        for (int i = 0; i < mListaProdutos.size(); i++) {
            if (!mListaProdutos.get(i).isPedido()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Id of the view that marks the capture region, handed to the base class.
     */
    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.ListaEtiquetaBarcodeCaptureActivity_lyCaptureRegion;
    }

    /**
     * Id of the screen's main layout view, handed to the base class.
     */
    @Override
    public int getMainLayoutId() {
        return R.id.ListaEtiquetaBarcodeCaptureActivity_lyMain;
    }

}
