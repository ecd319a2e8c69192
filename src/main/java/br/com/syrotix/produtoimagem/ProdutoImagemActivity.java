/*
 * Lets a user choose a product by typed code, barcode scan or search, shows its details and a
 * horizontal strip of its images, and takes new photos that a replication control then sends.
 * Codes pass through the two-way bound setProdutoCodigoBarra into the ProdutoImagemCamera held by
 * the nested Controle, whose grade listener lets the user pick one product. The bound text views
 * and the adapter read the same Produto. After a photo, or a tap on a pending image, a replication
 * run reloads the product from ProdutoDB and refreshes the list; a failed run sets erroAoEnviar,
 * which makes the adapter skip binding rows. Controle is saved in onSaveObjects and popped back in
 * onCreate.
 */
package br.com.syrotix.produtoimagem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;
import br.com.syrotix.produtoimagem.camerafactory.CameraActivity;
import br.com.syrotix.replicador.controle.ControleReplicacaoProdutoCameraImagem;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.view.NavigationDrawerView;
import br.com.syrotix.view.ProdutoImagemCameraMaisInfoView;

import futura.android.application.br.ExceptionRes;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.view.ConsultaView;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.util.ArrayList;

public class ProdutoImagemActivity extends NavigationDrawerView implements View.OnClickListener, ProdutoBarcodeCaptureActivity.OnCaptureListener,
        DinamicaConsultaView.DinamicaConsultaResult {
    /**
     * Key for saving and restoring Controle; onCreate and onSaveObjects must use the same key.
     */
    private static final String PRODUTO_IMAGEM_CONTROLE = "produto_imagem_controle";
    private Controle mControle;
    /**
     * True after a replication run fails and reset to false before each new run; while it is true,
     * bindViewHolderProduto leaves rows unbound.
     */
    private boolean erroAoEnviar = false;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved controller is restored instead of building a new one, so the
        // loaded product survives, and it opens the grade search on this instance from then on.
        // The key must match the one used in onSaveObjects.
        if (hasSavedInstance()) {
            mControle = (Controle) popObject(PRODUTO_IMAGEM_CONTROLE);
            mControle.mActivity = this;
        } else
            mControle = new Controle(this);

        initComponents();
        dataBinding();
    }

    private void dataBinding() {
        // Horizontal layout, so the images form one scrolling row.
        LinearLayoutManager linear = new LinearLayoutManager(this);
        linear.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView = findViewById(R.id.ProdutoImagemCamera_rvImage);
        mRecyclerView.setLayoutManager(linear);
        mRecyclerView.setAdapter(new ProdutoImageAdapter());
    }

    private void initComponents() {
        // On collector devices the code field takes plain text input rather than the layout's
        // input type.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR) {
            ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The binder reaches getProdutoCodigoBarra/setProdutoCodigoBarra of this activity through
        // the name "ProdutoCodigoBarra", so the string must match those accessors.
        EditTextTextPropertyString etpf = new EditTextTextPropertyString(
                findViewById(R.id.ProdutoImagemCamera_edCodigoBarra), Property.OnBlinding.FOCUS, true);
        UiBinder.bind(etpf, this, "ProdutoCodigoBarra", BindingMode.TWO_WAY);
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR)
            ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);

        // The hint tells the user which code the field expects. There is no default branch, so any
        // other type keeps the layout's hint.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.CodigoDeBarras);
                break;
            case REFERENCIA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.Ref);
                break;
            case ID:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.ReferenciaCodigoBarras);
                break;
        }
        ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // These one-way bindings attach to the Produto returned by mControle at this moment and
        // show its description, id, first barcode, colour, specification and size.
        UiBinder.bind(this, R.id.ProdutoImagemCamera_Descricao, "Text",
                mControle.getProduto(), "Descricao", BindingMode.ONE_WAY);
        UiBinder.bind(this, R.id.ProdutoImagemCamera_Id, "Text",
                mControle.getProduto(), "IdStr", BindingMode.ONE_WAY);
        UiBinder.bind(this, R.id.ProdutoImagemCamera_CodigosBarras, "Text",
                mControle.getProduto(), "FirstProdutoCodigoBarras", BindingMode.ONE_WAY);
        UiBinder.bind(this, R.id.ProdutoImagemCamera_CorDescricao, "Text",
                mControle.getProduto(), "ProdutoCorDescricao", BindingMode.ONE_WAY);
        UiBinder.bind(this, R.id.ProdutoImagemCamera_Especificacao, "Text",
                mControle.getProduto(), "ProdutoEspecificacaoDescricao", BindingMode.ONE_WAY);
        UiBinder.bind(this, R.id.ProdutoImagemCamera_Tamanho, "Text",
                mControle.getProduto(), "ProdutoTamanhoDescricao", BindingMode.ONE_WAY);
        findViewById(R.id.ProdutoImagemCamera_imgBtnScanner).setOnClickListener(this);
        findViewById(R.id.ProdutoImagemCamera_btnConsulta).setOnClickListener(this);
        findViewById(R.id.ProdutoImagemCamera_fabNovo).setOnClickListener(this);

    }

    /**
     * An empty code is ignored. A null code throws inside the try and is shown as an error
     * message, like any load failure.
     */
    public void setProdutoCodigoBarra(String pProdutoCodigoBarra) {
        try {
            if (pProdutoCodigoBarra.equals(""))
                return;
            // Loading goes through ProdutoImagemCamera, whose grade listener from Controle can
            // open the grade dialog to pick one product.
            mControle.getProdutoImagemCamera().setCarregarProdutoByType(pProdutoCodigoBarra);
            notifyDataSetChanged();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * initComponents binds the code field before dataBinding creates the RecyclerView, so a value
     * pushed during binding would find it null without this guard.
     */
    private void notifyDataSetChanged(){

        if(mRecyclerView == null){
            return;
        }
        if(mRecyclerView.getAdapter() != null){
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    public String getProdutoCodigoBarra() {
        return mControle.getProdutoImagemCamera().getProdutoCodigoBarra();
    }

    @Override
    protected void onSaveObjects() {
        // Saves the whole Controle so the loaded product survives recreation; onCreate restores it
        // with the same key.
        putObject(PRODUTO_IMAGEM_CONTROLE, mControle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The search screen depends on the code type. Combined types open the search for their
            // first component, for example CODIGO_BARRA_REFERENCIA opens the barcode search. The
            // result comes back through OnResult under this button's id.
            case R.id.ProdutoImagemCamera_btnConsulta: {
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        ConsultaView.Produto(view, this, this);
                        break;
                    case REFERENCIA:
                        ConsultaView.ProdutoReferencia(view, this, this);
                        break;
                    case ID:
                        ConsultaView.ProdutoId(view, this, this);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        ConsultaView.Produto(view, this, this);
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        ConsultaView.ProdutoReferencia(view, this, this);
                        break;
                }
                break;
            }
            case R.id.ProdutoImagemCamera_fabNovo: {
                // An id of 0 means no product is loaded yet, so the camera is not opened.
                if (mControle.getProduto().getId() == 0) {
                    MensagemView.show(this, R.string.necessario_selecionar_produto, MensagemView.MensageTipo.AVISO);
                    break;
                }

                // When the camera reports success, a new instance of this activity is started and
                // the product's pending images are sent.
                CameraActivity.execute(this, mControle.getProduto().getId(), new CameraActivity.Listener() {
                    @Override
                    public void onSuccess() {
                        startActivity(new Intent(ProdutoImagemActivity.this, ProdutoImagemActivity.class));
                        enviarImagensPendentes();
                    }
                });

                break;
            }
            case R.id.ProdutoImagemCamera_imgBtnScanner: {
                if (this instanceof ProdutoBarcodeCaptureActivity.OnCaptureListener)
                    ProdutoBarcodeCaptureActivity.execute(this, this);
                break;
            }
        }
    }

    @Override
    public void onCapture(String result) {
        try {
            setProdutoCodigoBarra(result);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Sends every pending image of the current product. Success and failure both reload the
     * product, and on failure erroAoEnviar is set before the reload so the refreshed list skips
     * binding.
     */
    private void enviarImagensPendentes() {
        try {
            if (mControle.getProduto().getId() == 0)
                return;

            final ControleReplicacaoProdutoCameraImagem controle = new ControleReplicacaoProdutoCameraImagem();
            controle.setProdutoId(mControle.getProduto().getId());
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    reload();
                }

                @Override
                public void OnErro(String pMensagem) {
                    erroAoEnviar = true;
                    reload();
                    MensagemView.show(ProdutoImagemActivity.this, pMensagem, MensagemView.MensageTipo.ERRO);
                }
            });
            // Reset before each run so an earlier failure does not keep rows unbound.
            erroAoEnviar = false;
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Same flow as enviarImagensPendentes, but limited to the image with the given id.
     */
    private void enviarImagemPendente(int pIdImagem) {
        try {

            final ControleReplicacaoProdutoCameraImagem controle = new ControleReplicacaoProdutoCameraImagem();
            controle.setProdutoId(mControle.getProduto().getId());
            controle.setImagemId(pIdImagem);
            controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    reload();
                }

                @Override
                public void OnErro(String pMensagem) {
                    erroAoEnviar = true;
                    reload();
                    MensagemView.show(ProdutoImagemActivity.this, pMensagem, MensagemView.MensageTipo.ERRO);
                }
            });
            erroAoEnviar = false;
            controle.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private void reload() {
        try {

            // Reloads by the current product id and passes the current Produto object as the
            // target, then refreshes the image strip.
            ProdutoDB.getInstance().LoadProduto(
                    mControle.getProdutoImagemCamera().getProduto().getId(),
                    mControle.getProdutoImagemCamera().getProduto());
            notifyDataSetChanged();
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void OnResult(Object pResult, Integer pId) {
        try {
            switch (pId) {
                case R.id.ProdutoImagemCamera_btnConsulta: {
                    setProdutoCodigoBarra((String) pResult);
                    break;
                }
            }
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.produto_imagem_activity;
    }

    public class ProdutoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public ProdutoImagemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.produto_imagem_camera_item, parent, false);
            return new ProdutoImagemViewHolder(vg);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder, int pPosition) {
            bindViewHolderProduto((ProdutoImagemViewHolder) pViewHolder, pPosition);
        }

        /**
         * After a failed send, no row is bound until a new run resets the flag.
         */
        private void bindViewHolderProduto(final ProdutoImagemViewHolder pViewHolder, final int pPosition) {
            if (erroAoEnviar)
                return;

            final int idProduto = mControle.getProduto().getId();
            final int idImagem = mControle.getProduto().getProdutoImagem(pPosition).getId();
            // A positive image id hides the pending-upload marker. For example, id 15 gives GONE
            // and a tap opens details; id 0 gives VISIBLE and a tap sends it.
            final int visi = idImagem > 0 ? View.GONE : View.VISIBLE;

            pViewHolder.mImageView = pViewHolder.mRootView.findViewById(R.id.ProdutoImagemItemCamera_ivImagem);
            // Clears any bitmap left in a recycled holder so the previous row's photo does not
            // show while this one loads.
            pViewHolder.mImageView.setImageBitmap(null);
            setImagem(pViewHolder, pPosition);

            pViewHolder.mRootView.findViewById(R.id.ProdutoImagemItemCamera_ivEnvioPendente).setVisibility(visi);

            pViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (idImagem > 0)
                        showProdutoMaisInfo(idProduto, idImagem);
                    else
                        enviarImagemPendente(idImagem);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null image list counts as 0 rows; otherwise the count comes from the product.
            return (mControle.getProduto().getProdutoImagens() == null) ? 0 : mControle.getProduto().getProdutoImagensCount();
        }

        public class ProdutoImagemViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public ViewGroup mRootView;

            public ProdutoImagemViewHolder(ViewGroup v) {
                super(v);
                mRootView = v;
            }
        }
    }

    private void setImagem(final ProdutoImageAdapter.ProdutoImagemViewHolder pViewHolder, final int pPosition) {
        // A one-element array lets the background step hand the bitmap to onPostExecute from
        // inside the anonymous listener.
        final Bitmap[] bitmap = new Bitmap[1];
        CustomAsyncTask.execute(this, R.string.carregando_foto_online, new CustomAsyncTask.CustomAsyncTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() throws Exception {
                // The photo is decoded off the UI thread because getFotoBitmap can be slow.
                bitmap[0] = mControle.getProduto().getProdutoImagem(pPosition).getFotoBitmap();
            }

            @Override
            public void onPostExecute() throws Exception {
                // The view is set on the UI thread, and only while the holder still shows this row.
                if (bitmap[0] == null || pViewHolder.getBindingAdapterPosition() != pPosition) return;
                pViewHolder.mImageView.setImageBitmap(bitmap[0]);
                pViewHolder.mImageView.setAlpha(1.0f);
            }

            @Override
            public void onSucesso() {

            }

            @Override
            public void onErro(Exception e) {

            }
        });
    }

    private void showProdutoMaisInfo(int pProdutoId, int pProdutoImagemId) {
        Intent intent = new Intent(this, ProdutoImagemCameraMaisInfoView.class);
        intent.putExtra(ProdutoImagemCameraMaisInfoView.PRODUTO_ID_EXTRA_NAME, pProdutoId);
        intent.putExtra(ProdutoImagemCameraMaisInfoView.PRODUTO_IMAGEM_ID, pProdutoImagemId);
        startActivity(intent);
    }

    /**
     * Static nested class, so it holds no hidden reference to the activity. mActivity is not final
     * so onCreate can point it at the recreated activity.
     */
    private static class Controle {

        private Activity mActivity;
        private final ProdutoImagemCamera mProdutoImagemCamera;

        public Controle(Activity pActivity){
            mActivity = pActivity;
            mProdutoImagemCamera = new ProdutoImagemCamera();
            // The listener reads mActivity when it is called, so after restore the grade dialog
            // opens on the current activity.
            mProdutoImagemCamera.setProdutoGradeDialogListener(new IProdutoGradeListener() {
                @Override
                public boolean showDialogProdutoGrade(String pCodigo) {
                    // Returns the result of ProdutoGradeDialog.show to ProdutoImagemCamera. The
                    // dialog limits the search to one product, using the default price table.
                    return ProdutoGradeDialog.show(mActivity,
                            ProdutoGradeDialog.ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO,
                            pCodigo, Parametros.getInstace().getTabelaPrecoPadraoInteger(),
                            new IProdutoGradeResult() {
                                @Override
                                public void addVenda(ArrayList<ProdutoGradeItemParcelable> pItems) {
                                    try {
                                        // Only the first selected item is used. An empty list
                                        // throws here, and the error is caught and shown as a
                                        // message.
                                        mProdutoImagemCamera.setProdutoInteger(pItems.get(0).getId());
                                        // The inactive check runs after the product has been set,
                                        // so an inactive product stays loaded while the error
                                        // message is shown.
                                        if(mProdutoImagemCamera.getProduto().getStatus() == ProdutoLoockup.ProdutoStatus.INATIVO){
                                            throw new ExceptionRes(R.string.produto_inativo);
                                        }
                                    }catch (Exception pE){
                                        MensagemView.show(mActivity, pE.getMessage(), MensagemView.MensageTipo.ERRO);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        }

        public Produto getProduto() {
            return mProdutoImagemCamera.getProduto();
        }

        public ProdutoImagemCamera getProdutoImagemCamera() {
            return mProdutoImagemCamera;
        }


    }
}
