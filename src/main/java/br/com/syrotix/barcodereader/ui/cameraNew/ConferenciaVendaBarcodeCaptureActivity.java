/*
 * Runs a camera barcode screen that counts the items of a checking list handed over by a calling
 * activity, then returns the counted list to that caller through a broadcast limited to this app's
 * package. execute stores the screen to return to in a static field, registers a one-shot receiver
 * on the caller and starts this activity with the list as an extra. Each scanned code is looked up
 * in the local database and matched to a list item, whose count rises by one, rises by a box
 * conversion factor, or is typed into a dialog. The changed row is then redrawn. The finish button
 * broadcasts the list back, while a confirmed back press broadcasts without it.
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
import br.com.syrotix.view.PedidoConferenciaEntregaView;
import br.com.syrotix.view.PedidoConferenciaVendaView;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.PedidoConferenciaItemInterface;
import genericFutura.model.produto.Produto;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;

public class ConferenciaVendaBarcodeCaptureActivity extends BarcodeCaptureActivity {

    /**
     * Action shared by the receiver's filter in execute and by both broadcasts this activity
     * sends; the sender and the receiver must use the same value.
     */
    private static final String CONFERENCIA_BARCODE_INTENT_FILTER = "conferencia_barcode_intent_filter";
    private static final String CONFERENCIA_BARCODE_EXTRA_PRODUTOS = "conferencia_barcode_extra_produtos";
    /**
     * Flag kept in the caller activity's own Intent. execute resets it to false, and the first
     * delivery sets it to true, so the listener runs at most once per launch.
     */
    private static final String CONFERENCIA_BARCODE_EXTRA_EXECUTOU = "conferencia_barcode_extra_executou";
    /**
     * List received from the caller. Items are changed in place and this same list is sent back,
     * so adapter positions equal list indices.
     */
    private ArrayList<BarcodeReaderConferenciaItemParcelable> mListaProdutos;
    private boolean mFlash;
    /**
     * Static, so every instance shares it. execute sets it before starting the activity, and the
     * finish and back handlers read it later; if execute is called again, the last value wins.
     */
    private static OriginToComeBack comeBackTo = OriginToComeBack.CONFERENCIA_VENDA;

    public enum OriginToComeBack {
        CONFERENCIA_VENDA,
        CONFERENCIA_ENTREGA
    }

    /**
     * The receiver is registered before startActivity, so it is already listening when this screen
     * sends its result. The caller gets the list only through pListener, and only after the finish
     * button is pressed.
     */
    public static void execute(final Activity pActivity, final OnArrayCaptureListener pListener, final ArrayList<BarcodeReaderConferenciaItemParcelable> pListaProdutos, final OriginToComeBack comeBackTo) {

        ConferenciaVendaBarcodeCaptureActivity.comeBackTo = comeBackTo;
        final BroadcastReceiver br = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent pIntent) {

                // Unregisters on the first delivery whether or not it carries the list, so each
                // execute call handles at most one broadcast.
                pActivity.unregisterReceiver(this);
                // Skips delivery if this caller's Intent already records one for the current
                // launch.
                if(pIntent != null && !pActivity.getIntent().getBooleanExtra(CONFERENCIA_BARCODE_EXTRA_EXECUTOU,false))
                {
                    pActivity.getIntent().putExtra(CONFERENCIA_BARCODE_EXTRA_EXECUTOU,true);
                    // The cancel broadcast from onBackPressed has no list extra, so in that case
                    // the listener is not called.
                    if (pIntent.hasExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS)  && pListener != null)
                        pListener.onCapture(pIntent.getParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS));
                }
            }
        };

        final Intent lIntent = new Intent(pActivity, ConferenciaVendaBarcodeCaptureActivity.class);
        lIntent.putParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS,pListaProdutos);
        pActivity.getIntent().putExtra(CONFERENCIA_BARCODE_EXTRA_EXECUTOU,false);
        // Android 13 added the exported flag for receivers registered at run time.
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app, which matches
        // the setPackage calls on the sending side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // android 13
            pActivity.registerReceiver(br, new IntentFilter(CONFERENCIA_BARCODE_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
        } else {
            pActivity.registerReceiver(br, new IntentFilter(CONFERENCIA_BARCODE_INTENT_FILTER));
        }
        pActivity.startActivity(lIntent);
    }

    public interface OnArrayCaptureListener {
        void onCapture(ArrayList<BarcodeReaderConferenciaItemParcelable> pListaProdutos);
    }

    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // Items in this list are what setCodBarra matches scans against and what the adapter
        // shows.
        this.mListaProdutos = getIntent().getParcelableArrayListExtra(CONFERENCIA_BARCODE_EXTRA_PRODUTOS);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.ConferenciaBarcodeCaptureActivity_lyLinha));

        findViewById(R.id.ConferenciaBarcodeCaptureActivity_imgFlash).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View pV) {

                // The flash state flips on each tap.
                ConferenciaVendaBarcodeCaptureActivity.this.mFlash =  !ConferenciaVendaBarcodeCaptureActivity.this.mFlash;
                ConferenciaVendaBarcodeCaptureActivity.this.setFlash(ConferenciaVendaBarcodeCaptureActivity.this.findViewById(R.id.ConferenciaBarcodeCaptureActivity_imgFlash), ConferenciaVendaBarcodeCaptureActivity.this.mFlash);
            }
        });

        findViewById(R.id.ConferenciaBarcodeCaptureActivity_fabConcluido).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View pV) {

                // Opens the origin screen chosen in execute before broadcasting the result and
                // finishing this one.
                switch (ConferenciaVendaBarcodeCaptureActivity.comeBackTo)
                {
                    case CONFERENCIA_VENDA:
                        ConferenciaVendaBarcodeCaptureActivity.this.startActivity(new Intent(ConferenciaVendaBarcodeCaptureActivity.this, PedidoConferenciaVendaView.class));
                        break;
                    case CONFERENCIA_ENTREGA:
                        ConferenciaVendaBarcodeCaptureActivity.this.startActivity(new Intent(ConferenciaVendaBarcodeCaptureActivity.this, PedidoConferenciaEntregaView.class));
                        break;
                }

                final Intent lIntent = new Intent(ConferenciaVendaBarcodeCaptureActivity.CONFERENCIA_BARCODE_INTENT_FILTER);
                // Limits delivery to this app's package, which the receiver registered as not
                // exported needs on newer Android versions.
                lIntent.setPackage(ConferenciaVendaBarcodeCaptureActivity.this.getPackageName());
                // Sends back the same list with its updated counts.
                lIntent.putParcelableArrayListExtra(ConferenciaVendaBarcodeCaptureActivity.CONFERENCIA_BARCODE_EXTRA_PRODUTOS, ConferenciaVendaBarcodeCaptureActivity.this.mListaProdutos);
                ConferenciaVendaBarcodeCaptureActivity.this.sendBroadcast(lIntent);

                ConferenciaVendaBarcodeCaptureActivity.this.finish();
            }
        });

        final RecyclerView rvProdutos = findViewById(R.id.ConferenciaBarcodeCaptureActivity_rvProdutos);
        rvProdutos.setAdapter(new BarcodeArrayListAdapter());
        rvProdutos.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public int getCaptureRegionLayoutId(){

        return R.id.ConferenciaBarcodeCaptureActivity_lyCaptureRegion;
    }

    @Override
    public int getCameraSourceId(){

        // Chooses the preview view by reader type. GOOGLE shows the first preview and hides the
        // ZXing one, and BARCODE does the reverse. Any other value returns the first id without
        // changing visibility.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                this.findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview).setVisibility(View.VISIBLE);
                this.findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.GONE);
                return R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview;
            case BARCODE:
                this.findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview).setVisibility(View.GONE);
                this.findViewById(R.id.ConferenciaBarcodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.VISIBLE);
                return R.id.ConferenciaBarcodeCaptureActivity_camSrcPreviewZXing;
            default: {
                return R.id.ConferenciaBarcodeCaptureActivity_camSrcPreview;
            }
        }
    }

    @Override
    public int getMainLayoutId(){

        return R.id.ConferenciaBarcodeCaptureActivity_lyMain;
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_conferencia_barcode_capture;
    }

    /**
     * Posted to the UI thread because setCodBarra updates the list view and shows toasts, dialogs
     * and messages.
     */
    @Override
    public void onSelectCodBarra(final String pCodigoBarras) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ConferenciaVendaBarcodeCaptureActivity.this.setCodBarra(pCodigoBarras);
            }
        });
    }

    /**
     * Walks the list in order and, for each item, tries the box-barcode path first and then the
     * plain barcode path. The first item that matches gets counted, and the method returns. If no
     * item matches, ExceptionRes is thrown; it and any other failure, such as a non-numeric id,
     * are shown as an error message. The database lookups use only the scanned code, so they give
     * the same results for every item.
     */
    private void setCodBarra(String pCodigoBarras) {

        try {

            int lIdProduto;
            for (int i = 0; i < this.mListaProdutos.size(); i++) {

                final BarcodeReaderConferenciaItemParcelable lProdutoTemp = this.mListaProdutos.get(i);
                lIdProduto = 0;

                // a box barcode counts its product by the box conversion factor
                if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {

                    // Finds the barcode row's _ID by its code, then uses it as FK_COD_BAR_CAIXA to
                    // read the box row: the product barcode id, the operation and the conversion
                    // factor, in that order.
                    String lCodBarProduto = BaseDados.getInstance().getLoockup(String.valueOf(pCodigoBarras), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");
                    String[] lCodBarCaixa = lCodBarProduto != null && !lCodBarProduto.isEmpty() ? BaseDados.getInstance().getLoockup(
                            lCodBarProduto,
                            "PRODUTO_CODIGO_CAIXA",
                            "FK_COD_BAR_CAIXA",
                            new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"},
                            ""
                    ) : null;

                    if (lCodBarCaixa != null && lCodBarCaixa.length != 0) {

                        // Resolves the product behind the box's product barcode. It is compared
                        // with getProdutoInteger, while the plain path below compares with
                        // getIdProduto.
                        String lIdProdutoCaixa = BaseDados.getInstance().getLoockup(lCodBarCaixa[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                        lIdProduto = lIdProdutoCaixa == null || lIdProdutoCaixa.isEmpty() ? 0 : Integer.valueOf(lIdProdutoCaixa);

                        if (lIdProduto != 0 && lProdutoTemp.getProdutoInteger() == lIdProduto) {

                            // OPERACAO is used as an ordinal of TipoFatorConversao, so the stored
                            // numbers must follow the enum's declaration order.
                            this.beforeSetContagemPacote(
                                    lProdutoTemp,
                                    Produto.TipoFatorConversao.values()[Integer.valueOf(lCodBarCaixa[1])],
                                    Float.valueOf(lCodBarCaixa[2]));
                            return;
                        }
                    }
                }

                // If this lookup finds nothing, lIdProduto still holds any id found through the
                // box path, and that id is then compared with getIdProduto.
                String lCodBarProduto = BaseDados.getInstance().getLoockup(String.valueOf(pCodigoBarras), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                if (lCodBarProduto != null && !lCodBarProduto.isEmpty()) {
                    lIdProduto = Integer.valueOf(lCodBarProduto);
                }
                if (lIdProduto != 0) {

                    if (lProdutoTemp.getIdProduto() == lIdProduto) {

                        this.beforeSetContagem(lProdutoTemp);
                        return;
                    }
                }
            }
            // Reached only after no item matched. The catch below turns it into the not-found
            // message.
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * With typed quantities switched on, the dialog sets the count; otherwise each scan adds one
     * and shows a toast.
     */
    private void beforeSetContagem(final BarcodeReaderConferenciaItemParcelable pItem) throws Exception {

        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            this.showItemDialog(pItem);
        } else {
            this.setContagem(pItem, pItem.getContagem() + 1, true);
        }
    }

    /**
     * Example: DIVISAO with factor 4 adds 1/4 = 0.25. Because pFatorConversao is a Float, it is
     * unboxed and the division is in floating point, not integer 0. MULTIPLICACAO with factor 12
     * turns a count of 3 into 15.
     */
    private void beforeSetContagemPacote(final BarcodeReaderConferenciaItemParcelable pItem, final Produto.TipoFatorConversao pTipoFatorConversao, final Float pFatorConversao) throws Exception {

        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            this.showItemDialog(pItem);
        } else {

            switch (pTipoFatorConversao) {
                case DIVISAO:
                    this.setContagem(pItem, pItem.getContagem() + (1 / pFatorConversao), true);
                    break;
                case MULTIPLICACAO:
                    this.setContagem(pItem, pItem.getContagem() + pFatorConversao, true);
                    break;
            }
        }
    }

    /**
     * Camera reading stops while the dialog is open, so further scans are not handled until the
     * dialog closes. Both confirm and cancel restart reading, and the finally block restarts it
     * even if setContagem throws.
     */
    private void showItemDialog(final BarcodeReaderConferenciaItemParcelable pItem) throws Exception {

        this.stopCameraRead();
        PedidoConferenciaItemDialog.show(this, pItem, new PedidoConferenciaItemDialog.Listener() {

            @Override
            public void onSetContagem(final PedidoConferenciaItemInterface pItem, final Float pContagem) {

                try {
                    ConferenciaVendaBarcodeCaptureActivity.this.setContagem((BarcodeReaderConferenciaItemParcelable) pItem, pContagem);
                } finally {
                    ConferenciaVendaBarcodeCaptureActivity.this.startCameraRead();
                }
            }

            @Override
            public void onCancel() {

                ConferenciaVendaBarcodeCaptureActivity.this.startCameraRead();
            }
        }, null);
    }

    /**
     * Used by the dialog, which replaces the count with the typed value and shows no toast.
     */
    private void setContagem(final BarcodeReaderConferenciaItemParcelable pProduto, final float pContagem) {

        this.setContagem(pProduto, pContagem, false);
    }

    private void setContagem(final BarcodeReaderConferenciaItemParcelable pProduto, final float pContagem, boolean pAvisar) {

        pProduto.setContagem(pContagem);
        // The item comes from mListaProdutos itself, so indexOf finds its row position for the
        // redraw.
        this.notifyItemChanged(this.mListaProdutos.indexOf(pProduto));

        if (pAvisar)
            Toast.makeText(this, "Efetuando contagem do produto...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the RecyclerView on each call rather than keeping it in a field, and does nothing
     * if no adapter is set.
     */
    public void notifyItemChanged(int position) {

        final RecyclerView rvProdutos = findViewById(R.id.ConferenciaBarcodeCaptureActivity_rvProdutos);
        final RecyclerView.Adapter lAdapter = rvProdutos.getAdapter();
        if (lAdapter != null) {
            lAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onBackPressed() {

        // Confirming returns to the origin screen with a broadcast that carries no list: the
        // caller's receiver unregisters, its listener is not called and the counts here are dropped.
        FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_contagem_confirmacao, this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface pDialog, final int pId) {

                switch (ConferenciaVendaBarcodeCaptureActivity.comeBackTo)
                {
                    case CONFERENCIA_VENDA:
                        ConferenciaVendaBarcodeCaptureActivity.this.startActivity(new Intent(ConferenciaVendaBarcodeCaptureActivity.this, PedidoConferenciaVendaView.class));
                        break;
                    case CONFERENCIA_ENTREGA:
                        ConferenciaVendaBarcodeCaptureActivity.this.startActivity(new Intent(ConferenciaVendaBarcodeCaptureActivity.this, PedidoConferenciaEntregaView.class));
                        break;
                }
                // This broadcast carries no list, so the receiver in execute only unregisters
                // itself.
                ConferenciaVendaBarcodeCaptureActivity.this.sendBroadcast(new Intent(CONFERENCIA_BARCODE_INTENT_FILTER).setPackage(ConferenciaVendaBarcodeCaptureActivity.this.getPackageName()));
                ConferenciaVendaBarcodeCaptureActivity.this.finish();
            }
        }, null);
    }

    /**
     * Reads mListaProdutos directly. Scans only change counts and never add or remove items, so
     * item positions stay fixed.
     */
    public class BarcodeArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup pParent, final int pViewType) {

            return new ViewHolder((LinearLayout) LayoutInflater.from(pParent.getContext()).inflate(R.layout.barcode_conferencia_item, pParent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder pHolder, final int pPosition) {

            final BarcodeReaderConferenciaItemParcelable produto = ConferenciaVendaBarcodeCaptureActivity.this.mListaProdutos.get(pPosition);
            final LinearLayout linearLayout = pHolder.mLinearLayout;
            // Expected minus counted. For example, quantity 10 with count 7.5 shows 2.5, and a
            // count above the quantity shows a negative value.
            final float diferenca = produto.getQuantidade() - produto.getContagem();

            // Hides the divider on the first row only, so dividers appear between rows.
            linearLayout.findViewById(R.id.BarcodeConferenciaItens_lyDivider).setVisibility(pPosition == 0 ? View.GONE : View.VISIBLE);
            ((TextView) linearLayout.findViewById(R.id.BarcodeConferenciaItens_tvId)).setText(String.valueOf(produto.getIdProduto()));
            ((TextView) linearLayout.findViewById(R.id.BarcodeConferenciaItens_tvCodBarra)).setText(produto.getCodBarra());
            ((TextView) linearLayout.findViewById(R.id.BarcodeConferenciaItens_tvDescricao)).setText(produto.getDescricao());
            ((TextView) linearLayout.findViewById(R.id.BarcodeConferenciaItens_tvQuantidade)).setText(GenericUtils.formatarQuantidade(produto.getQuantidade()));
            ((TextView) linearLayout.findViewById(R.id.BarcodeConferenciaItens_tvContagem)).setText(GenericUtils.formatarQuantidade(produto.getContagem()));
            ((TextView) linearLayout.findViewById(R.id.BarcodeConferenciaItens_tvDiferenca)).setText(GenericUtils.formatarQuantidade(diferenca));

            // The listener captures the item bound here. When the row is rebound, a new listener
            // replaces it.
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View pV) {

                    ConferenciaVendaBarcodeCaptureActivity.this.onItemClick(produto);
                }
            });
        }

        @Override
        public int getItemCount() {

            return ConferenciaVendaBarcodeCaptureActivity.this.mListaProdutos.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mLinearLayout;

        public ViewHolder(final LinearLayout pLinearLayout) {

            super(pLinearLayout);
            this.mLinearLayout = pLinearLayout;
        }
    }

    /**
     * Tapping a row opens the same dialog used for typed quantities, even when typed quantities
     * are switched off, and any failure is shown as an error message.
     */
    private void onItemClick(final BarcodeReaderConferenciaItemParcelable pProduto) {

        try {

            this.showItemDialog(pProduto);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
