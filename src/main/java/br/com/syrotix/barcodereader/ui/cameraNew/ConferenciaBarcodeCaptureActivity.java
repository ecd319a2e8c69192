/*
 * Runs a counting session over a list of order items with the camera barcode reader, then hands
 * the counted list back to the screen that started it. execute registers a one-shot broadcast
 * receiver on the caller, clears a flag in the caller's intent and starts this activity with the
 * list as an extra. Each detected barcode is turned into a product id by a database lookup and
 * matched against the list. The match is then raised by one or set through a quantity dialog, and
 * its RecyclerView row is rebound. Finishing or cancelling sends an app-only broadcast, with or
 * without the list, that the receiver passes to the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderConferenciaItemParcelable;
import br.com.syrotix.dialog.PedidoConferenciaItemDialog;
import br.com.syrotix.view.PedidoConferenciaView;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.PedidoConferenciaItemInterface;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;

public class ConferenciaBarcodeCaptureActivity extends BarcodeCaptureActivity {

    /**
     * Flag kept in the caller's own intent, not this activity's. execute sets it false, and the
     * receiver sets it true on its first delivery.
     */
    private static final String CONFERENCIA_BARCODE_EXTRA_EXECUTOU = "conferencia_barcode_extra_executou";
    private static final String CONFERENCIA_BARCODE_EXTRA_PRODUTOS = "conferencia_barcode_extra_produtos";
    private static final String CONFERENCIA_BARCODE_INTENT_FILTER = "conferencia_barcode_intent_filter";

    /**
     * pListener may be null. If execute runs twice before any broadcast, two receivers are
     * registered and both get the broadcast; the shared flag lets only the first one call its
     * listener.
     */
    public static void execute(final Activity pActivity, final OnArrayCaptureListener pListener, ArrayList<BarcodeReaderConferenciaItemParcelable> pListaCodigosBarrasParcelableContados) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering before anything else limits each receiver to one broadcast at
                // most, whatever that broadcast carries.
                pActivity.unregisterReceiver(this);
                if (intent != null) {

                    if (pActivity.getIntent().getBooleanExtra(CONFERENCIA_BARCODE_EXTRA_EXECUTOU, false)) {
                        return;
                    } else {
                        pActivity.getIntent().putExtra(CONFERENCIA_BARCODE_EXTRA_EXECUTOU, true);
                    }

                    // The cancel path in onBackPressed sends no list extra, so the listener is not
                    // called then.
                    if (intent.hasExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS) && pListener != null) {
                        pListener.onCapture(intent.getParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS));
                    }
                }
            }
        };
        Intent intent = new Intent(pActivity, ConferenciaBarcodeCaptureActivity.class);
        intent.putParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS, pListaCodigosBarrasParcelableContados);
        pActivity.getIntent().putExtra(CONFERENCIA_BARCODE_EXTRA_EXECUTOU, false);

        // From Android 13 a registered receiver takes an export flag. RECEIVER_NOT_EXPORTED stops
        // other apps from delivering this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pActivity.registerReceiver(broadcastReceiver, new IntentFilter(CONFERENCIA_BARCODE_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
        } else {
            pActivity.registerReceiver(broadcastReceiver, new IntentFilter(CONFERENCIA_BARCODE_INTENT_FILTER));
        }

        pActivity.startActivity(intent);
    }

    public interface OnArrayCaptureListener {
        void onCapture(ArrayList<BarcodeReaderConferenciaItemParcelable> parcelable);
    }

    /**
     * Items being counted, taken from the launch intent. The adapter, barcode matching and the
     * done broadcast all use this one list, and counts are written into its elements.
     */
    private ArrayList<BarcodeReaderConferenciaItemParcelable> mListaProdutos;
    private boolean mFlash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launch intent lacks the extra this is null, and the adapter and matching below
        // both read it.
        mListaProdutos = getIntent().getParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.ConferenciaBarcodeCaptureActivity_lyLinha));

        findViewById(R.id.ConferenciaBarcodeCaptureActivity_imgFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored state and passes the new value to setFlash.
                mFlash = !mFlash;
                setFlash(findViewById(R.id.ConferenciaBarcodeCaptureActivity_imgFlash), mFlash);
            }
        });

        findViewById(R.id.ConferenciaBarcodeCaptureActivity_fabConcluido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order conference screen, then sends the counted list to the receiver
                // registered by execute. setPackage limits the broadcast to this app.
                startActivity(new Intent(ConferenciaBarcodeCaptureActivity.this, PedidoConferenciaView.class));
                Intent intent = new Intent(CONFERENCIA_BARCODE_INTENT_FILTER);
                intent.setPackage(getPackageName());
                intent.putParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS, mListaProdutos);
                sendBroadcast(intent);
                finish();
            }
        });

        RecyclerView rvProdutos = findViewById(R.id.ConferenciaBarcodeCaptureActivity_rvProdutos);
        rvProdutos.setAdapter(new BarcodeArrayListAdapter());
        rvProdutos.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conferencia_barcode_capture;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.ConferenciaBarcodeCaptureActivity_lyMain;
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.ConferenciaBarcodeCaptureActivity_lyCaptureRegion;
    }

    @Override
    public int getCameraSourceId() {
        // Chooses the preview view for capture. GOOGLE shows camSrcPreview and hides
        // camSrcPreviewZXing, and BARCODE does the reverse. Any other type returns camSrcPreview
        // without changing either view's visibility.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview).setVisibility(View.VISIBLE);
                findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.GONE);
                return R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview;
            case BARCODE:
                findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview).setVisibility(View.GONE);
                findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.VISIBLE);
                return R.id.ConferenciaBarcodeCaptureActivity_camSrcPreviewZXing;
            default:
                return R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview;}
    }

    @Override
    public void onSelectCodBarra(final String pCodigoBarras) {
        // setCodBarra touches views, toasts and dialogs, so it is posted to the main thread.
        // runOnUiThread runs it at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCodBarra(pCodigoBarras);
            }
        });
    }

    /**
     * Maps the barcode to FK_PRODUTO through PRODUTO_CODIGO_BARRA and counts the first list item
     * with that product id. A missing or empty lookup leaves the id at 0, which matches nothing.
     * No match, an empty list or a non-numeric FK_PRODUTO all end in an exception that is shown as
     * an error message rather than propagated.
     */
    private void setCodBarra(String pCodigoBarras) {
        try {

            for (int i = 0; i < mListaProdutos.size(); i++) {
                BarcodeReaderConferenciaItemParcelable parcelable = mListaProdutos.get(i);
                String fkProduto = BaseDados.getInstance().getLoockup(String.valueOf(pCodigoBarras), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                int idProduto = 0;
                if (fkProduto != null && !fkProduto.isEmpty()) {
                    idProduto = Integer.valueOf(fkProduto);
                }
                // Returning on the first match means an item listed twice is only ever counted at
                // its first position.
                if (idProduto != 0 && parcelable.getIdProduto() == idProduto) {
                    beforeSetContagem(parcelable);
                    return;
                }
            }

            throw new ExceptionRes(R.string.produto_nao_encontrado, "\nCod. de Barras: " + pCodigoBarras);

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void beforeSetContagem(BarcodeReaderConferenciaItemParcelable pProduto) throws Exception {
        // With typed quantities on, the dialog sets the count. Otherwise each scan adds one: a
        // count of 2.0 becomes 3.0 and a toast is shown.
        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            showItemDialog(pProduto);
        } else {
            setContagem(pProduto, pProduto.getContagem() + 1, true);
        }
    }

    private void showItemDialog(final BarcodeReaderConferenciaItemParcelable pProduto) throws Exception {
        // Reading stays stopped while the dialog is open. Both dialog outcomes restart it, and the
        // finally restarts it even if setting the count throws.
        stopCameraRead();
        PedidoConferenciaItemDialog.show(this, pProduto, new PedidoConferenciaItemDialog.Listener() {
            @Override
            public void onSetContagem(PedidoConferenciaItemInterface pItem, Float pContagem) {
                try {
                    setContagem(((BarcodeReaderConferenciaItemParcelable) pItem), pContagem);
                } finally {
                    startCameraRead();
                }
            }

            @Override
            public void onCancel() {
                startCameraRead();
            }
        }, null);
    }

    private void setContagem(BarcodeReaderConferenciaItemParcelable pItem, float pQuantidade) {
        setContagem(pItem, pQuantidade, false);
    }

    /**
     * Writes the count into the list element and rebinds only that row, where onBindViewHolder
     * recomputes count and difference. pNotifyFocusItem is true only on the add-one-per-scan path.
     */
    private void setContagem(BarcodeReaderConferenciaItemParcelable pItem, float pQuantidade, boolean pNotifyFocusItem) {
        pItem.setContagem(pQuantidade);
        notifyItemChanged(mListaProdutos.indexOf(pItem));
        if (pNotifyFocusItem) {
            Toast.makeText(this, "Efetuando contagem do produto...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks the RecyclerView up on every call. With no adapter attached, nothing is refreshed.
     */
    public void notifyItemChanged(int position) {
        RecyclerView rvProdutos = findViewById(R.id.ConferenciaBarcodeCaptureActivity_rvProdutos);
        RecyclerView.Adapter adapter = rvProdutos.getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onBackPressed() {
        // If the user confirms, the screen closes with a broadcast that carries no list: the
        // caller's receiver unregisters, and its listener gets no counts from this session.
        FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_contagem_confirmacao, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ConferenciaBarcodeCaptureActivity.this, PedidoConferenciaView.class));
                sendBroadcast(new Intent(CONFERENCIA_BARCODE_INTENT_FILTER).setPackage(getPackageName()));
                finish();
            }
        }, null);
    }

    /**
     * Row taps open the same quantity dialog whatever the typed-quantity parameter says, so any
     * count can be set directly.
     */
    private void onItemClick(final BarcodeReaderConferenciaItemParcelable pItem) {
        try {
            showItemDialog(pItem);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Holds the row root. onBindViewHolder finds each field inside it by id on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mLinearLayout;

        public ViewHolder(LinearLayout v) {
            super(v);
            this.mLinearLayout = v;
        }

    }

    public class BarcodeArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast requires the root of barcode_conferencia_item to be a LinearLayout.
            return new ViewHolder((LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.barcode_conferencia_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return mListaProdutos.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final BarcodeReaderConferenciaItemParcelable produto = mListaProdutos.get(position);
            LinearLayout lyLayout = holder.mLinearLayout;
            // Remaining amount: a quantity of 10 with a count of 3 shows 7. Counting past the
            // quantity gives a negative value.
            final float diferenca = produto.getQuantidade() - produto.getContagem();
            // Hiding the divider on the first row only leaves dividers between rows.
            lyLayout.findViewById(R.id.BarcodeConferenciaItens_lyDivider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ((TextView) lyLayout.findViewById(R.id.BarcodeConferenciaItens_tvId)).setText(String.valueOf(produto.getIdProduto()));
            ((TextView) lyLayout.findViewById(R.id.BarcodeConferenciaItens_tvCodBarra)).setText(produto.getCodBarra());
            ((TextView) lyLayout.findViewById(R.id.BarcodeConferenciaItens_tvDescricao)).setText(produto.getDescricao());
            ((TextView) lyLayout.findViewById(R.id.BarcodeConferenciaItens_tvQuantidade)).setText(GenericUtils.formatarQuantidade(produto.getQuantidade()));
            ((TextView) lyLayout.findViewById(R.id.BarcodeConferenciaItens_tvContagem)).setText(GenericUtils.formatarQuantidade(produto.getContagem()));
            ((TextView) lyLayout.findViewById(R.id.BarcodeConferenciaItens_tvDiferenca)).setText(GenericUtils.formatarQuantidade(diferenca));

            // The listener captures this row's element, so a tap edits that same object in
            // mListaProdutos.
            lyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(produto);
                }
            });
        }
    }

}
