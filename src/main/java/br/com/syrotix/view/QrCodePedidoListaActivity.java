/*
 * Runs a camera code scanner screen that gathers distinct codes into a list and returns the whole
 * list when the user taps the done button. Each code read arrives in onSelectCodBarra. A new code
 * is appended to mListaPedido and the RecyclerView is refreshed on the UI thread, and a repeated
 * code only brings up a warning. The inner adapter reads mListaPedido directly, so the list is the
 * single state shared by the scanner callback and the on-screen rows. The done button refuses an
 * empty list. Otherwise finishAndReturn puts the list under QR_CODE_VALUE_RETURN with RESULT_OK
 * and closes the screen.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;

import java.util.ArrayList;

public class QrCodePedidoListaActivity extends BarcodeCaptureActivity {
    /**
     * Same key string as the single-code scanner screens, but here the extra holds an ArrayList of
     * strings, so the caller must read a string list, not a single string.
     */
    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    private RecyclerView mRegistros;
    private FloatingActionButton mBotaoConcluido;
    /**
     * Codes read so far, in the order first read and with no repeats. Adapter positions index
     * straight into this list.
     */
    private ArrayList<String> mListaPedido;
    private QrCodePedidoListaActivity.QrCodeArrayListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.QRCodeCaptureActivity_lyLinha));// Seta a Animação da linha de leitura
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Deixa a tela acessa

        // Must exist before the adapter is attached, because getItemCount and onBindViewHolder use
        // it with no null check.
        mListaPedido = new ArrayList<>();  // Lista de pedidos lidos

        mAdapter = new QrCodeArrayListAdapter();
        mRegistros = findViewById(R.id.QrCodePedidoActivity_rvPedidos);
        mRegistros.setAdapter(mAdapter);
        mRegistros.setLayoutManager(new LinearLayoutManager(this));

        mBotaoConcluido = findViewById(R.id.QrCodePedidoActivity_fabConcluido);//Botão Concluído
        mBotaoConcluido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListaPedido.isEmpty()) { //Verifica se a lista de pedidos está vazia
                    MensagemView.show(QrCodePedidoListaActivity.this, "Selecione pelo menos um pedido para continuar!", MensagemView.MensageTipo.AVISO); // Emite a mensagem de aviso
                    return;
                }
                finishAndReturn();
            }
        });
    }

    //Verifica o tipo de Câmera que será utilizada para leitura
    @Override
    public int getCameraSourceId() {
        // Picks the preview matching the configured reader. GOOGLE shows the standard preview and
        // BARCODE shows the ZXing one. Any other type returns the standard id without changing
        // visibility.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreview).setVisibility(View.VISIBLE);
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.GONE);
                return R.id.QRCodeCaptureActivity_camSrcPreview;
            case BARCODE:
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreview).setVisibility(View.GONE);
                findViewById(R.id.QRCodeCaptureActivity_camSrcPreviewZXing).setVisibility(View.VISIBLE);
                return R.id.QRCodeCaptureActivity_camSrcPreviewZXing;
            default:
                return R.id.QRCodeCaptureActivity_camSrcPreview;
        }
    }

    // Função para adicionar os itens na lista
    @Override
    protected void onSelectCodBarra(String codigo) {
        // contains compares with equals. Reading "A", "B", "A" leaves the list as A, B and shows
        // the warning once.
        if (!mListaPedido.contains(codigo)) {
            mListaPedido.add(codigo);

            // Posted with runOnUiThread so the view work runs on the UI thread whatever thread
            // delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MensagemView.show(QrCodePedidoListaActivity.this, "Pedido já inserido", MensagemView.MensageTipo.AVISO);
                }
            });
        }
    }

    //Atualiza o RecyclerView
    private void notifyDataSetChanged() {
        // Refreshes every row rather than only the appended one.
        if (mRegistros.getAdapter() != null) {
            mRegistros.getAdapter().notifyDataSetChanged();
        }
    }

    //Finaliza e retorna a lista de pedidos leído. A lista de pedidos está no atributo mListaPedido
    public void finishAndReturn() {
        Intent returnIntent = new Intent();
        // An ArrayList of strings is Serializable, so this picks the Serializable overload of
        // putExtra.
        returnIntent.putExtra(QR_CODE_VALUE_RETURN, mListaPedido);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    //Volta para a tela anterior
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //Pega o Layout da região da Camera de leitura
    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.QRCodeCaptureActivity_lyCaptureRegion;
    }

    //Qual é a View que será aberta
    @Override
    public int getLayoutId() {
        return R.layout.qr_code_pedido_lista_activity;
    }

    //Pega o Layout Principal da Activity
    @Override
    public int getMainLayoutId() {
        return R.id.QRCodeCaptureActivity_lyMain;
    }

    /**
     * An inner class, so it reads the activity's live mListaPedido, and a notifyDataSetChanged
     * after each add is enough to show new codes.
     */
    public class QrCodeArrayListAdapter extends RecyclerView.Adapter<ViewHolderson> {
        @Override
        public ViewHolderson onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of the row layout must be a LinearLayout, or this cast throws
            // ClassCastException.
            LinearLayout v = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.qrcode_pedido, parent, false);
            return new ViewHolderson(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderson holder, final int position) {
            String protocolo = mListaPedido.get(position);

            TextView numeroSequencia = holder.mCardView.findViewById(R.id.QrCodePedido_tvProdutoSequencia);
            // Shows a 1-based sequence number, so position 0 displays 1 and position 2 displays 3.
            numeroSequencia.setText(Integer.toString(position + 1));
            TextView descricao = holder.mCardView.findViewById(R.id.QrCodePedido_tvProdutoDescricao);
            descricao.setText(protocolo);
        }

        @Override
        public int getItemCount() {
            return mListaPedido.size();
        }
    }

    /**
     * Keeps only the row root, and the text views inside it are looked up again on every bind.
     */
    public class ViewHolderson extends RecyclerView.ViewHolder {
        public LinearLayout mCardView;

        public ViewHolderson(LinearLayout cardView) {
            super(cardView);
            mCardView = cardView;
        }
    }
}
