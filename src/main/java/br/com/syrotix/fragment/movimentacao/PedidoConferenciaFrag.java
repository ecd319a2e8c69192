/*
 * Shows the items of an order obtained from the host activity in a list with expected quantity,
 * counted quantity and their difference, and lets the user raise an item's count. A typed code, a
 * product picked from a lookup, or a camera scan each lead to an item of that order. Typed and
 * picked codes are turned into a product id through database lookups chosen by the configured code
 * type, then matched against each item's product. A match adds one, adds a box conversion factor,
 * or opens a quantity dialog when typed quantities are configured. Every path writes into the
 * shared mPedido and then refreshes the list, so mPedido must be set in onActivityCreated before
 * any handler can run.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderConferenciaItemParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.ConferenciaBarcodeCaptureActivity;
import br.com.syrotix.dialog.PedidoConferenciaItemDialog;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.PedidoConferencia;
import genericFutura.model.pedido.PedidoConferenciaItem;
import genericFutura.model.pedido.PedidoConferenciaItemInterface;
import genericFutura.model.produto.Produto;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ConsultaView;

import java.util.ArrayList;

/**
 * Acts as click listener for the lookup and scanner buttons, receiver of lookup results, and
 * receiver of the counts that come back from the camera capture activity.
 */
public class PedidoConferenciaFrag extends Fragment
        implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, ConferenciaBarcodeCaptureActivity.OnArrayCaptureListener {

    /**
     * Order shared by the adapter and every handler; all counts are written straight into its
     * items. It stays null when the host activity does not implement Listener, but in that case no
     * listeners are attached, so no handler can reach it.
     */
    private PedidoConferencia mPedido;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pedido_conferencia_view, container, false);
    }

    /**
     * Runs once the activity exists and the view is inflated, so both getActivity() and getView()
     * are usable for the wiring below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the host interface there is no order to show, so the error is displayed and the
        // view is left unwired: buttons, list and code field stay inert.
        if (! (getActivity() instanceof  Listener)) {
            MensagemView.show(getActivity(), "Interface " + PedidoConferenciaFrag.class.getSimpleName() + ".Listener não implementada.", MensagemView.MensageTipo.ERRO);
            return;
        }
        mPedido = ((Listener) getActivity()).onGetPedidoConferencia();
        iniciaComponentes();
    }

    /**
     * Requires getView() to be non-null; attaches the button listeners, the adapter, the Enter-key
     * handling, the input type and a hint that matches the configured code type.
     */
    private void iniciaComponentes() {
        getView().findViewById(R.id.PedidoConferenciaFrag_btnConsulta).setOnClickListener(this);
        getView().findViewById(R.id.PedidoConferenciaFrag_imgBtnScanner).setOnClickListener(this);

        RecyclerView vRecyclerView = getView().findViewById(R.id.PedidoConferenciaFrag_rvItens);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ItemAdapter vItemAdapter = new ItemAdapter();
        vRecyclerView.setAdapter(vItemAdapter);

        final EditText vEdCodigoBarra = getView().findViewById(R.id.PedidoConferenciaFrag_edCodigoBarra);
        // The handler acts only on Enter, only for ACTION_DOWN so that one key press is not
        // handled twice, and only when the field is not empty; returning false leaves the key
        // event unconsumed.
        vEdCodigoBarra.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (! ((EditText) v).getText().toString().equalsIgnoreCase("")) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            setItemByCodigo();
                        }
                    }
                }
                return false;
            }
        });
        // Pointing the next-focus-down target at the field itself keeps focus here after Enter, so
        // the next code can be entered without tapping the field again.
        vEdCodigoBarra.setNextFocusDownId(R.id.PedidoConferenciaFrag_edCodigoBarra);

        // Only for the COLETOR device type is the field switched to plain text input; otherwise
        // the input type from the layout stays.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR) {
            vEdCodigoBarra.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The same configured code type drives the lookup order in setItemByCodigo, the lookup
        // list chosen in onClick, the resolution in OnResult and the code sent to the scanner in
        // conferenciaItensToBarcode.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                vEdCodigoBarra.setHint(R.string.CodigoDeBarras);
                break;
            case REFERENCIA:
                vEdCodigoBarra.setHint(R.string.Ref);
                break;
            case ID:
                vEdCodigoBarra.setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                vEdCodigoBarra.setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                vEdCodigoBarra.setHint(R.string.ReferenciaCodigoBarras);
                break;
        }
    }

    /**
     * Walks the order's items in sequence and, for each one, resolves the typed code to a product
     * id by the configured code type, stopping at the first item whose product id equals it. Any
     * exception, including the not-found one thrown at the end, is caught and shown as an error
     * message.
     */
    private void setItemByCodigo() {
        try {
            String vLabel = "";

            EditText vEdCodigoBarra = getView().findViewById(R.id.PedidoConferenciaFrag_edCodigoBarra);
            String vCodigo = vEdCodigoBarra.getText().toString().trim();
            // A whitespace-only entry ends here with the prompt message instead of reaching any
            // lookup.
            if (vCodigo.equals("")) {
                throw new ExceptionRes(R.string.digite_o_produto);
            }
            // The field is emptied before the search, so a failed match also leaves it ready for
            // the next code.
            vEdCodigoBarra.setText("");

            for (int i = 0; i < mPedido.getItemCount(); i++) {
                PedidoConferenciaItem vPedidoItem = mPedido.getItem(i);
                // Zero marks an unresolved code; it is reset for each item, and the match test
                // below only accepts a non-zero id.
                int vId = 0;

                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        vLabel = "Código de barras";
                        // Box barcode: the packed product is counted by its conversion factor
                        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                            // Box chain: barcode text to its PRODUTO_CODIGO_BARRA row id, that id
                            // as FK_COD_BAR_CAIXA to the box row [inner barcode id, operation,
                            // factor], then the inner barcode id to its FK_PRODUTO.
                            String vIdCodigoBarra = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");

                            if ((vIdCodigoBarra != null) && (! vIdCodigoBarra.isEmpty())) {
                                String[] vCodigoCaixa = BaseDados.getInstance().getLoockup(vIdCodigoBarra, "PRODUTO_CODIGO_CAIXA", "FK_COD_BAR_CAIXA", new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"}, "");

                                if ((vCodigoCaixa != null) && (vCodigoCaixa.length != 0)) {
                                    String vCodigoBarraPacote = BaseDados.getInstance().getLoockup(vCodigoCaixa[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                                    if ((vCodigoBarraPacote != null) && (! vCodigoBarraPacote.isEmpty())) {
                                        // Integer.valueOf throws on non-numeric text; the outer
                                        // catch turns that into an error message.
                                        vId = Integer.valueOf(vCodigoBarraPacote);
                                    }
                                    // Counting by factor happens only when the box holds this
                                    // item's product; otherwise the code falls through to the
                                    // plain barcode lookup below.
                                    if ((vId != 0) && vPedidoItem.getProduto().getId().equals(vId)) {
                                        // OPERACAO is stored as an ordinal of TipoFatorConversao;
                                        // a value outside the enum's range throws and is shown as
                                        // an error. For example OPERACAO naming MULTIPLICACAO with
                                        // FATOR_CONVERSAO "12" adds 12 to the count.
                                        Produto.TipoFatorConversao vTipoFatorConversao = Produto.TipoFatorConversao.values()[Integer.valueOf(vCodigoCaixa[1])];
                                        Float vFatorConversao = Float.valueOf(vCodigoCaixa[2]);

                                        this.beforeSetContagemPacote(vPedidoItem, vTipoFatorConversao, vFatorConversao);
                                        return;
                                    }
                                }
                            }
                        }

                        // Plain barcode lookup: the barcode row's FK_PRODUTO is the product id
                        // compared with the item below.
                        String vRetorno = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");

                        if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                            vId = Integer.valueOf(vRetorno);
                        }

                        break;
                    case REFERENCIA:
                        vLabel = "Ref.";

                        vId = 0;
                        // Reference mode looks the code up in PRODUTO.REFERENCIA and uses that
                        // row's _ID.
                        vRetorno = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO", "REFERENCIA", "_ID", "");

                        if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                            vId = Integer.valueOf(vRetorno);
                        }

                        break;
                    case ID:
                        vLabel = "ID";
                        // The code itself is taken as the product id; non-numeric input such as
                        // "12a" throws and is shown as an error.
                        vId = Integer.valueOf(vCodigo);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        vLabel = "Cod. Barras / Ref.";

                        // Same box chain as in barcode mode, tried before falling back to barcode
                        // and then reference.
                        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                            String vIdCodigoBarra = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");

                            if ((vIdCodigoBarra != null) && (! vIdCodigoBarra.isEmpty())) {
                                String[] vCodigoCaixa = BaseDados.getInstance().getLoockup(vIdCodigoBarra, "PRODUTO_CODIGO_CAIXA", "FK_COD_BAR_CAIXA", new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"}, "");

                                if ((vCodigoCaixa != null) && (vCodigoCaixa.length != 0)) {
                                    String vCodigoBarraPacote = BaseDados.getInstance().getLoockup(vCodigoCaixa[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                                    if ((vCodigoBarraPacote != null) && (! vCodigoBarraPacote.isEmpty())) {
                                        vId = Integer.valueOf(vCodigoBarraPacote);
                                    }
                                    if ((vId != 0) && vPedidoItem.getProduto().getId().equals(vId)) {
                                        Produto.TipoFatorConversao vTipoFatorConversao = Produto.TipoFatorConversao.values()[Integer.valueOf(vCodigoCaixa[1])];
                                        Float vFatorConversao = Float.valueOf(vCodigoCaixa[2]);

                                        this.beforeSetContagemPacote(vPedidoItem, vTipoFatorConversao, vFatorConversao);
                                        return;
                                    }
                                }
                            }
                        }

                        // The barcode is tried first; the reference lookup runs only when no
                        // barcode row was found.
                        vRetorno = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");

                        if ((vRetorno == null) || (vRetorno.isEmpty())) {
                            vRetorno = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO", "REFERENCIA", "_ID", "");
                        }

                        if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                            vId = Integer.valueOf(vRetorno);
                        }

                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        vLabel = "Ref. / Cod. Barras";

                        vId = 0;
                        vRetorno = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO", "REFERENCIA", "_ID", "");

                        // With the reference tried first, the box chain runs only when that lookup
                        // found nothing and box codes are enabled.
                        if (((vRetorno == null) || (vRetorno.isEmpty())) && Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                            String vIdCodigoBarra = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");

                            if ((vIdCodigoBarra != null) && (! vIdCodigoBarra.isEmpty())) {
                                String[] vCodigoCaixa = BaseDados.getInstance().getLoockup(vIdCodigoBarra, "PRODUTO_CODIGO_CAIXA", "FK_COD_BAR_CAIXA", new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"}, "");

                                if ((vCodigoCaixa != null) && (vCodigoCaixa.length != 0)) {
                                    // A box of another product leaves vRetorno empty, so the plain
                                    // barcode lookup below still runs.
                                    String vCodigoBarraPacote = BaseDados.getInstance().getLoockup(vCodigoCaixa[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                                    if ((vCodigoBarraPacote != null) && (! vCodigoBarraPacote.isEmpty())) {
                                        vId = Integer.valueOf(vCodigoBarraPacote);
                                    }
                                    if ((vId != 0) && vPedidoItem.getProduto().getId().equals(vId)) {
                                        Produto.TipoFatorConversao vTipoFatorConversao = Produto.TipoFatorConversao.values()[Integer.valueOf(vCodigoCaixa[1])];
                                        Float vFatorConversao = Float.valueOf(vCodigoCaixa[2]);

                                        this.beforeSetContagemPacote(vPedidoItem, vTipoFatorConversao, vFatorConversao);
                                        return;
                                    }
                                }
                            }
                        }

                        if ((vRetorno == null) || (vRetorno.isEmpty())) {
                            vRetorno = BaseDados.getInstance().getLoockup(vCodigo, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        }

                        if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                            vId = Integer.valueOf(vRetorno);
                        }

                        break;
                }

                // Shared match test for every mode; the first item whose product id equals the
                // resolved id gets counted and the search ends.
                if ((vId != 0) && vPedidoItem.getProduto().getId().equals(vId)) {
                    this.beforeSetContagem(vPedidoItem);
                    return;
                }
            }

            // Reached when no item matched, including when the code resolves to a product that is
            // not in this order. The label and code are appended to the message, for example
            // "\nRef. : ABC". With an order that has no items the loop never runs, so the label
            // stays empty.
            throw new ExceptionRes(R.string.produto_nao_encontrado, new Object[]{"\n" + vLabel + " : " + vCodigo});
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Used after a lookup pick. It matches on getProdutoInteger() rather than
     * getProduto().getId(), counts the first matching item, and reports not-found with the given
     * label and code otherwise.
     */
    private void setItemById(int pId, String pLabel, String pCodigo) {
        try {
            for (int i = 0; i < mPedido.getItemCount(); i++) {
                PedidoConferenciaItem vItem = mPedido.getItem(i);
                if (pId != vItem.getProdutoInteger()) {
                    continue;
                }

                this.beforeSetContagem(vItem);
                return;
            }

            throw new ExceptionRes(R.string.produto_nao_encontrado, new Object[]{"\n" + pLabel + " : " + pCodigo});
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * With typed quantities enabled the dialog decides the new count; otherwise one unit is added
     * and a toast confirms it.
     */
    private void beforeSetContagem(PedidoConferenciaItem pItem) throws Exception {
        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            this.showItemDialog(pItem);
        } else {
            this.setContagem(pItem, pItem.getContagem() + 1, true);
        }
    }

    /**
     * For a box code, DIVISAO adds 1 / factor and MULTIPLICACAO adds the factor. For example,
     * factor 4 with DIVISAO adds 0.25, so four scans make one unit. The division is in float, so a
     * factor of 0 gives Infinity rather than an exception.
     */
    private void beforeSetContagemPacote(PedidoConferenciaItem pItem, Produto.TipoFatorConversao pTipoFatorConversao, Float pFatorConversao) throws Exception {
        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            this.showItemDialog(pItem);
        } else {
            switch (pTipoFatorConversao){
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
     * The dialog receives the item and the order's company id. The value it returns is stored as
     * the item's count as given, not added to it, and without a toast; cancelling changes nothing.
     */
    private void showItemDialog(PedidoConferenciaItem pItem) throws Exception {
        PedidoConferenciaItemDialog.show(getActivity(), pItem, new PedidoConferenciaItemDialog.Listener() {
            public void onSetContagem(PedidoConferenciaItemInterface pItem, Float pContagem) {
                PedidoConferenciaFrag.this.setContagem((PedidoConferenciaItem) pItem, pContagem);
            }

            public void onCancel() {
            }
        }, mPedido.getEmpresaInteger());
    }

    /**
     * Overload used by the dialog path; it updates without showing the toast.
     */
    private void setContagem(PedidoConferenciaItem pItem, float pContagem) {
        this.setContagem(pItem, pContagem, false);
    }

    /**
     * Writes the count into the shared item and refreshes only its row. If indexOfItem gives a
     * negative index, notifyDataSetChanged falls back to refreshing the whole list.
     */
    private void setContagem(PedidoConferenciaItem pItem, float pContagem, boolean vExibirMsg) {
        pItem.setContagem(pContagem);
        this.notifyDataSetChanged(this.mPedido.indexOfItem(pItem));

        if (vExibirMsg) {
            Toast.makeText(getActivity(), R.string.efetuando_contagem_do_produto, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tapping a row always opens the quantity dialog, whatever the typed-quantity setting.
     */
    private void onItemClick(PedidoConferenciaItem pItem) {
        try {
            this.showItemDialog(pItem);
        } catch (Exception ex) {
            MensagemView.show(this.getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * The -1 position is the marker for a full-list refresh.
     */
    public void notifyDataSetChanged() {
        this.notifyDataSetChanged(-1);
    }

    public void notifyDataSetChanged(int pPosition) {
        // The view is absent before creation and after destruction; returning here lets late
        // callbacks such as the capture result run without touching a missing view.
        if (this.getView() == null) {
            return;
        }

        RecyclerView vRecyclerView = this.getView().findViewById(R.id.PedidoConferenciaFrag_rvItens);
        RecyclerView.Adapter vAdapter = vRecyclerView.getAdapter();

        if (vAdapter != null) {
            if (pPosition >= 0) {
                vAdapter.notifyItemChanged(pPosition);
            } else {
                vAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The lookup button opens the product list that matches the first code kind of the configured
     * type, and the pick comes back through OnResult with this button's id. The scanner button
     * passes a snapshot of the items to the capture activity, which reports back through
     * onCapture.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.PedidoConferenciaFrag_btnConsulta:
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        ConsultaView.Produto(v, this.getActivity(), this);
                        break;
                    case REFERENCIA:
                        ConsultaView.ProdutoReferencia(v, this.getActivity(), this);
                        break;
                    case ID:
                        ConsultaView.ProdutoId(v, this.getActivity(), this);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        ConsultaView.Produto(v, this.getActivity(), this);
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        ConsultaView.ProdutoReferencia(v, this.getActivity(), this);
                        break;
                }
                break;

            case R.id.PedidoConferenciaFrag_imgBtnScanner:
                ConferenciaBarcodeCaptureActivity.execute(this.getActivity(), this, conferenciaItensToBarcode());
                break;
        }
    }

    /**
     * Resolves a picked code the same way as setItemByCodigo but without the box chain, and only
     * for results tagged with the lookup button's id; other ids are ignored. An unresolved code
     * throws not-found here, and a product absent from the order throws it in setItemById; both
     * are shown as error messages.
     */
    public void OnResult(Object pCodigo, Integer pViewId) {
        try {
            String vLabel;
            int vId;

            switch (pViewId) {
                case R.id.PedidoConferenciaFrag_btnConsulta:
                    vLabel = "";
                    vId = 0;

                    switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                        case CODIGO_BARRA:
                            vLabel = "Código de barras";
                            String vRetorno = BaseDados.getInstance().getLoockup(String.valueOf(pCodigo), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");

                            if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                                vId = Integer.valueOf(vRetorno);
                            }

                            break;
                        case REFERENCIA:
                            vLabel = "Ref.";
                            vRetorno = BaseDados.getInstance().getLoockup(String.valueOf(pCodigo), "PRODUTO", "REFERENCIA", "_ID", "");

                            if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                                vId = Integer.valueOf(vRetorno);
                            }

                            break;
                        case ID:
                            vLabel = "ID";
                            // String.valueOf turns a null pick into "null", which fails to parse
                            // and ends up as an error message.
                            vId = Integer.valueOf(String.valueOf(pCodigo));
                            break;
                        case CODIGO_BARRA_REFERENCIA:
                            vLabel = "Cod. Barras / Ref.";
                            vRetorno = BaseDados.getInstance().getLoockup(String.valueOf(pCodigo), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");

                            if ((vRetorno == null) || (vRetorno.isEmpty())) {
                                vRetorno = BaseDados.getInstance().getLoockup(String.valueOf(pCodigo), "PRODUTO", "REFERENCIA", "_ID", "");
                            }

                            if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                                vId = Integer.valueOf(vRetorno);
                            }

                            break;
                        case REFERENCIA_CODIGO_BARRA:
                            vLabel = "Ref. / Cod. Barras";
                            vRetorno = BaseDados.getInstance().getLoockup(String.valueOf(pCodigo), "PRODUTO", "REFERENCIA", "_ID", "");

                            if ((vRetorno == null) || (vRetorno.isEmpty())) {
                                vRetorno = BaseDados.getInstance().getLoockup(String.valueOf(pCodigo), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                            }

                            if ((vRetorno != null) && (! vRetorno.isEmpty())) {
                                vId = Integer.valueOf(vRetorno);
                            }

                            break;
                    }

                    // vId stays 0 whenever the lookups return null or empty, so nothing is
                    // counted.
                    if (vId == 0) {
                        throw new ExceptionRes(R.string.produto_nao_encontrado, new Object[]{"\n" + vLabel + " : " + pCodigo});
                    }

                    this.setItemById(vId, vLabel, String.valueOf(pCodigo));
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(this.getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Builds one parcelable per item, in the order's item order, carrying sequence, product id, a
     * code of the configured kind (barcode, reference, or the id as text), expected quantity,
     * current count and description. onCapture relies on this order to map results back.
     */
    private ArrayList<BarcodeReaderConferenciaItemParcelable> conferenciaItensToBarcode() {
        ArrayList<BarcodeReaderConferenciaItemParcelable> vConferenciaItens = new ArrayList<>();

        for (int i = 0; i < mPedido.getItemCount(); i++) {
            PedidoConferenciaItem vItem = mPedido.getItem(i);
            BarcodeReaderConferenciaItemParcelable vConferenciaItem = new BarcodeReaderConferenciaItemParcelable();
            vConferenciaItem.setSequencia(vItem.getSequencia());
            vConferenciaItem.setIdProduto(vItem.getProdutoInteger());

            switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                case CODIGO_BARRA:
                    vConferenciaItem.setCodBarra(vItem.getProdutoCodigoBarra());
                    break;
                case REFERENCIA:
                    vConferenciaItem.setCodBarra(vItem.getProdutoCodigoReferencia());

                    break;
                case ID:
                    vConferenciaItem.setCodBarra(String.valueOf(vItem.getProdutoInteger()));

                    break;
                case CODIGO_BARRA_REFERENCIA:
                    vConferenciaItem.setCodBarra(vItem.getProdutoCodigoBarra());

                    break;
                case REFERENCIA_CODIGO_BARRA:
                    vConferenciaItem.setCodBarra(vItem.getProdutoCodigoReferencia());

                    break;
            }

            vConferenciaItem.setQuantidade(vItem.getQuantidade());
            vConferenciaItem.setContagem(vItem.getContagem());
            vConferenciaItem.setDescricao(vItem.getProduto().getDescricao());

            vConferenciaItens.add(vConferenciaItem);
        }

        return vConferenciaItens;
    }

    /**
     * Copies counts back by position: entry i of the returned list updates item i, so the list
     * must keep the order and size produced by conferenciaItensToBarcode. Any number of rows may
     * change, so the whole list is refreshed.
     */
    @Override
    public void onCapture(ArrayList<BarcodeReaderConferenciaItemParcelable> pItens) {
        for (int i = 0; i < pItens.size(); i++) {
            mPedido.getItem(i).setContagem(pItens.get(i).getContagem());
        }

        this.notifyDataSetChanged();
    }

    /**
     * Reads mPedido directly and keeps no copy of its own, so every count change needs one of the
     * notify calls to become visible.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLinearLayout;

            public ViewHolder(LinearLayout ll) {
                super(ll);
                mLinearLayout = ll;
            }
        }

        @Override
        public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
            LayoutInflater vInflater = LayoutInflater.from(pParent.getContext());
            // Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
            LinearLayout vLinearLayout = (LinearLayout) vInflater.inflate(R.layout.pedido_conferencia_lista_itens, pParent, false);
            return new ItemAdapter.ViewHolder(vLinearLayout);
        }

        @Override
        public void onBindViewHolder(ViewHolder pViewHolder, final int pPosition) {
            final PedidoConferenciaItem vItem = mPedido.getItem(pPosition);
            LinearLayout vll = pViewHolder.mLinearLayout;
            // Expected minus counted: 10 expected and 7.5 counted gives 2.5; counting past the
            // expected quantity gives a negative value.
            float vQuantidadeDiferenca = vItem.getQuantidade() - vItem.getContagem();

            // The divider is hidden on the first row so the list does not begin with a separator
            // line.
            vll.findViewById(R.id.PedidoConferenciaItens_lyDivider).setVisibility((pPosition == 0 ? View.GONE : View.VISIBLE));
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvId)).setText(vItem.getProduto().getId().toString());
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvCodBarra)).setText(vItem.getProdutoCodigoBarra());
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvDescricao)).setText(vItem.getProduto().getDescricao());
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvQuantidade)).setText(GenericUtils.formatarQuantidade(vItem.getQuantidade()));
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvContagem)).setText(GenericUtils.formatarQuantidade(vItem.getContagem()));
            ((TextView) vll.findViewById(R.id.PedidoConferenciaItens_tvDiferenca)).setText(GenericUtils.formatarQuantidade(vQuantidadeDiferenca));
            setStatusColor(vll.findViewById(R.id.PedidoConferenciaItens_lyStatus), vQuantidadeDiferenca);

            // The listener captures this row's item and is replaced on every bind, so a recycled
            // row opens the item it currently shows.
            vll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PedidoConferenciaFrag.this.onItemClick(vItem);
                }
            });
        }

        private void setStatusColor(View vView, float vQuantidadeDiferenca) {
            // Exact float comparison: only a difference of exactly zero gets the aberto color; any
            // other difference, short or over, gets the cancelado color.
            if (vQuantidadeDiferenca == 0) {
                vView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pedido_status_aberto));
            } else {
                vView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pedido_status_cancelado));
            }
        }

        @Override
        public int getItemCount() {
            // The row count always follows the shared order, so items added to or removed from it
            // show after a full refresh.
            return mPedido.getItemCount();
        }
    }

    /**
     * The host activity must implement this to supply the order; it is asked once, in
     * onActivityCreated.
     */
    public interface Listener {
        PedidoConferencia onGetPedidoConferencia();
    }
}
