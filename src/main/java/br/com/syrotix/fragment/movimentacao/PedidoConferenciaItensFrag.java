/*
 * Shows the items of a sales-order check and lets the user count them by typing a product code,
 * picking a product from a search, tapping a row or using the camera scanner. The order comes from
 * the host activity through PedidoConferenciaVendaListener in onActivityCreated and is read
 * directly by every method and by the inner ItemAdapter, which draws each item with its ordered
 * quantity, counted quantity and difference. Typed codes go through setItemByCodigo and search
 * results through OnResult and setItemById; each path ends in beforeSetContagem or
 * beforeSetContagemPacote. Those either open PedidoVendaConferenciaItemDialog or add to the count
 * directly, and then refresh the changed row. The scanner gets a parcelable snapshot of the items
 * and returns counts through onCapture.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderConferenciaItemParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.ConferenciaVendaBarcodeCaptureActivity;
import br.com.syrotix.dialog.PedidoVendaConferenciaItemDialog;
import br.com.syrotix.interfaces.PedidoConferenciaVendaListener;
import br.com.syrotix.view.PedidoConferenciaEntregaView;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.PedidoConferenciaVendaItem;
import genericFutura.model.pedido.PedidoVendaConferencia;
import genericFutura.model.produto.Produto;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ConsultaView;

import java.util.ArrayList;

/**
 * Acts as the click handler for its own buttons, the result receiver for the product search, and
 * the capture listener for the barcode scanner, so each of those flows calls back into this
 * instance.
 */
public class PedidoConferenciaItensFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, ConferenciaVendaBarcodeCaptureActivity.OnArrayCaptureListener {

    /**
     * Set only in onActivityCreated; until then it is null, and the lookup, adapter and scanner
     * methods all read it without checking.
     */
    private PedidoVendaConferencia mPedido;
    /**
     * Kept so that the enabled state can be set before the view exists and still be applied once
     * it does; ItemAdapter also reads it for each row it binds.
     */
    protected boolean mEnabled;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pedido_venda_conferencia_itens, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the host activity cannot supply the order, the error is shown and nothing is wired,
        // so mPedido stays null and the buttons and list have no listeners or adapter.
        if ((getActivity() instanceof PedidoConferenciaVendaListener) == false) {
            MensagemView.show(getActivity(), "Interface PedidoConferenciaVendaListener não implementada.", MensagemView.MensageTipo.ERRO);
            return;
        }
        mPedido = ((PedidoConferenciaVendaListener) getActivity()).getPedidoVendaConferencia();

        // Widgets are wired first and the stored enabled state is applied afterwards, so the state
        // also reaches the views that were just set up.
        iniciaComponentes();
        setEnabled(mEnabled);
    }

    /**
     * Safe to call before the view is created: the flag is stored, and onActivityCreated applies
     * it later through the same method.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
        }
    }

    private void iniciaComponentes() {
        getView().findViewById(R.id.PedidoConferenciaFrag_btnConsulta).setOnClickListener(this);
        getView().findViewById(R.id.PedidoConferenciaFrag_imgBtnScanner).setOnClickListener(this);

        // The adapter takes no data; it reads mPedido for both the row count and the row contents,
        // so a change to the order shows up only after one of the notifyDataSetChanged methods
        // runs.
        final RecyclerView RV = getView().findViewById(R.id.PedidoConferenciaFrag_rvItens);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        RV.setLayoutManager(layoutManager);

        final ItemAdapter adapter = new ItemAdapter();
        RV.setAdapter(adapter);


        EditText edCodigoBarra = getView().findViewById(R.id.PedidoConferenciaFrag_edCodigoBarra);
        edCodigoBarra.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A lookup starts only for ENTER with non-empty text, and only on ACTION_DOWN, so
                // the matching ACTION_UP does not count the same code a second time.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && !(((EditText) v).getText().toString().equalsIgnoreCase("")))
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        setItemByCodigo();
                    }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
        // Pointing focus-down at the field itself keeps focus in the code box after ENTER, so the
        // next code can be typed or scanned straight away.
        edCodigoBarra.setNextFocusDownId(R.id.PedidoConferenciaFrag_edCodigoBarra);
        // On a COLETOR device the field takes plain text instead of the layout's input type, so
        // codes with letters can be entered.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR) {
            edCodigoBarra.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The hint tells the user which kind of code the configured lookup mode expects; a mode
        // not listed keeps the layout's hint.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case ID: edCodigoBarra.setHint(R.string.ID); break;
            case CODIGO_BARRA: edCodigoBarra.setHint(R.string.CodigoDeBarras); break;
            case REFERENCIA: edCodigoBarra.setHint(R.string.Ref); break;
            case CODIGO_BARRA_REFERENCIA: edCodigoBarra.setHint(R.string.CodigoBarrasReferencia); break;
            case REFERENCIA_CODIGO_BARRA: edCodigoBarra.setHint(R.string.ReferenciaCodigoBarras); break;
        }
    }

    /**
     * Turns the typed code into a product id according to the configured code type and counts the
     * first order item whose product has that id; box barcodes count by the box's conversion
     * factor instead of one unit. All failures, including an empty entry, a non-numeric ID or no
     * matching item, end up in the catch block as an error message.
     */
    private void setItemByCodigo() {
        try {
            EditText Ed = getView().findViewById(R.id.PedidoConferenciaFrag_edCodigoBarra);
            String Entrada = Ed.getText().toString().trim();
            if (Entrada.equals("")) {
                throw new ExceptionRes(R.string.digite_o_produto);
            }
            // The field is cleared before the lookup, so it is empty for the next code even when
            // the lookup fails.
            Ed.setText("");

            // The code is resolved again for each item of the order
            for (int x = 0; x < mPedido.getItemCount(); x++) {
                PedidoConferenciaVendaItem pedidoItem = mPedido.getItem(x);
                int pProduto;

                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case ID:
                        // In ID mode the entry itself is the product id; a non-numeric entry
                        // throws NumberFormatException, which the catch turns into an error
                        // message.
                        pProduto = Integer.valueOf(Entrada);
                        break;
                    // With box codes enabled, the barcode's row in PRODUTO_CODIGO_BARRA is looked
                    // up in PRODUTO_CODIGO_CAIXA to get the unit barcode, the operation and the
                    // conversion factor; the unit barcode row then gives the product.
                    case CODIGO_BARRA: {
                        pProduto = 0;
                        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                            String loockupCodigoBarra = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");
                            if ((loockupCodigoBarra != null) && (!loockupCodigoBarra.isEmpty())) {
                                String[] loockupCodigoBarraPDV = BaseDados.getInstance().getLoockup(loockupCodigoBarra, "PRODUTO_CODIGO_CAIXA", "FK_COD_BAR_CAIXA", new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"}, "");
                                if ((loockupCodigoBarraPDV != null) && (loockupCodigoBarraPDV.length != 0)) {
                                    String loockupCaixa = BaseDados.getInstance().getLoockup(loockupCodigoBarraPDV[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                                    if ((loockupCaixa != null) && (!loockupCaixa.isEmpty())) {
                                        pProduto = Integer.valueOf(loockupCaixa);
                                    }
                                    // A box barcode counts this item only when the box's product
                                    // is this item's product; otherwise the plain barcode lookup
                                    // below runs, and its result overwrites pProduto whenever it
                                    // finds a product.
                                    if ((pProduto != 0) && (pedidoItem.getProduto().getId().equals(pProduto))) {
                                        // OPERACAO is stored as the ordinal of TipoFatorConversao,
                                        // so the number read from the table picks the enum
                                        // constant by position.
                                        beforeSetContagemPacote(pedidoItem, Produto.TipoFatorConversao.values()[Integer.valueOf(loockupCodigoBarraPDV[1])], Float.valueOf(loockupCodigoBarraPDV[2]));
                                        return;
                                    }
                                }
                            }
                        }
                        // Plain barcode lookup, used when box codes are off, when the code is not
                        // a box code, or when the box belongs to another product.
                        String loockupProduto = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        if ((loockupProduto != null) && (!loockupProduto.isEmpty())) {
                            pProduto = Integer.valueOf(loockupProduto);
                        }
                        break;
                    }
                    // Only the product reference is searched; no box handling applies in this
                    // mode.
                    case REFERENCIA: {
                        String loockupProduto = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO", "REFERENCIA", "_ID", "");
                        if ((loockupProduto != null) && (!loockupProduto.isEmpty())) {
                            pProduto = Integer.valueOf(loockupProduto);
                        } else {
                            pProduto = 0;
                        }
                        break;
                    }
                    // Same box check as CODIGO_BARRA; if the barcode lookup finds nothing, the
                    // entry is then tried as a product reference.
                    case CODIGO_BARRA_REFERENCIA: {
                        pProduto = 0;
                        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                            String loockupCodigoBarra = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");
                            if ((loockupCodigoBarra != null) && (!loockupCodigoBarra.isEmpty())) {
                                String[] loockupCodigoBarraPDV = BaseDados.getInstance().getLoockup(loockupCodigoBarra, "PRODUTO_CODIGO_CAIXA", "FK_COD_BAR_CAIXA", new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"}, "");
                                if ((loockupCodigoBarraPDV != null) && (loockupCodigoBarraPDV.length != 0)) {
                                    String loockupCaixa = BaseDados.getInstance().getLoockup(loockupCodigoBarraPDV[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                                    if ((loockupCaixa != null) && (!loockupCaixa.isEmpty())) {
                                        pProduto = Integer.valueOf(loockupCaixa);
                                    }
                                    if ((pProduto != 0) && (pedidoItem.getProduto().getId().equals(pProduto))) {
                                        beforeSetContagemPacote(pedidoItem, Produto.TipoFatorConversao.values()[Integer.valueOf(loockupCodigoBarraPDV[1])], Float.valueOf(loockupCodigoBarraPDV[2]));
                                        return;
                                    }
                                }
                            }
                        }
                        String loockupProduto = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        if ((loockupProduto == null) || (loockupProduto.isEmpty())) {
                            loockupProduto = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO", "REFERENCIA", "_ID", "");
                        }
                        if ((loockupProduto != null) && (!loockupProduto.isEmpty())) {
                            pProduto = Integer.valueOf(loockupProduto);
                        }
                        break;
                    }
                    // The reference is tried first, and the box path runs only when no product has
                    // that reference; after that, the plain barcode is the last lookup tried.
                    case REFERENCIA_CODIGO_BARRA: {
                        pProduto = 0;
                        String loockupProduto = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO", "REFERENCIA", "_ID", "");
                        if (((loockupProduto == null) || (loockupProduto.isEmpty())) && Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
                            String loockupCodigoBarra = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "_ID", "");
                            if ((loockupCodigoBarra != null) && (!loockupCodigoBarra.isEmpty())) {
                                String[] loockupCodigoBarraPDV = BaseDados.getInstance().getLoockup(loockupCodigoBarra, "PRODUTO_CODIGO_CAIXA", "FK_COD_BAR_CAIXA", new String[]{"FK_COD_BAR_PRODUTO", "OPERACAO", "FATOR_CONVERSAO"}, "");
                                if ((loockupCodigoBarraPDV != null) && (loockupCodigoBarraPDV.length != 0)) {
                                    String loockupCaixa = BaseDados.getInstance().getLoockup(loockupCodigoBarraPDV[0], "PRODUTO_CODIGO_BARRA", "_ID", "FK_PRODUTO", "");
                                    if ((loockupCaixa != null) && (!loockupCaixa.isEmpty())) {
                                        pProduto = Integer.valueOf(loockupCaixa);
                                    }
                                    if ((pProduto != 0) && (pedidoItem.getProduto().getId().equals(pProduto))) {
                                        beforeSetContagemPacote(pedidoItem, Produto.TipoFatorConversao.values()[Integer.valueOf(loockupCodigoBarraPDV[1])], Float.valueOf(loockupCodigoBarraPDV[2]));
                                        return;
                                    }
                                }
                            }
                        }
                        if ((loockupProduto == null) || (loockupProduto.isEmpty())) {
                            loockupProduto = BaseDados.getInstance().getLoockup(Entrada, "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        }
                        if ((loockupProduto != null) && (!loockupProduto.isEmpty())) {
                            pProduto = Integer.valueOf(loockupProduto);
                        }
                        break;
                    }
                    default:
                        pProduto = 0;
                        break;
                }
                // pProduto 0 means no product was resolved, so this item is skipped and the loop
                // goes on to the next one.
                if ((pProduto != 0) && (pedidoItem.getProduto().getId().equals(pProduto))) {
                    beforeSetContagem(pedidoItem);
                    return;
                }
            }
            // Reached only when no order item matched the resolved product.
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }


    /**
     * Used by the search path, where the product id is already resolved; it counts the first item
     * whose product id matches and never applies a box factor.
     */
    private void setItemById(int produtoId) {
        try {
            for (int x = 0; x < mPedido.getItemCount(); x++) {
                PedidoConferenciaVendaItem pedidoItem = mPedido.getItem(x);
                if (produtoId == pedidoItem.getProdutoInteger()) {
                    beforeSetContagem(pedidoItem);
                    return;
                }
            }
            // Reached when the searched product is not part of this order.
            throw new Exception("Produto não Encontrado!");
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * When the parameter for typing quantities is on, the user enters the count in a dialog;
     * otherwise each read adds one unit, e.g. a count of 3 becomes 4.
     */
    private void beforeSetContagem(PedidoConferenciaVendaItem pedidoItem) throws Exception {
        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            showItemDialog(pedidoItem);
        } else {
            setContagem(pedidoItem, pedidoItem.getQuantidadeConferida() + 1, true);
        }
    }

    /**
     * Adds one box in unit terms. With DIVISAO and a factor of 12, a count of 2 becomes about
     * 2.0833; with MULTIPLICACAO and a factor of 12, it becomes 14. Any other operation leaves the
     * count unchanged.
     */
    private void beforeSetContagemPacote(PedidoConferenciaVendaItem pedidoItem, Produto.TipoFatorConversao operacao, Float fatorConversao) throws Exception {
        if (Parametros.getInstace().getConferenciaQuantidadeDigita()) {
            showItemDialog(pedidoItem);
        } else {
            switch (operacao) {
                case DIVISAO:
                    setContagem(pedidoItem, pedidoItem.getQuantidadeConferida() + (1 / fatorConversao), true);
                    break;
                case MULTIPLICACAO:
                    setContagem(pedidoItem, pedidoItem.getQuantidadeConferida() + fatorConversao, true);
                    break;
            }
        }
    }

    /**
     * The dialog returns the new total count for the item through the listener; this method only
     * opens it, and the count changes when the listener fires.
     */
    private void showItemDialog(final PedidoConferenciaVendaItem pedidoItem) throws Exception {
        PedidoVendaConferenciaItemDialog.Listener listener = new PedidoVendaConferenciaItemDialog.Listener() {
            @Override
            public void onSetContagem(PedidoConferenciaVendaItem pedidoItem, Float Contagem) {
                // Uses the two-argument overload, so a count typed in the dialog replaces the
                // stored value and shows no toast.
                PedidoConferenciaItensFrag.this.setContagem(pedidoItem, Contagem);
            }
        };
        PedidoVendaConferenciaItemDialog.show(getActivity(), pedidoItem, listener);
    }

    /**
     * Count entered by hand, so porCodigoBarra is false and no toast is shown.
     */
    private void setContagem(PedidoConferenciaVendaItem pedidoItem, float contagem) {
        setContagem(pedidoItem, contagem, false);
    }

    /**
     * Replaces the item's counted quantity with contagem; callers that add to the count pass the
     * sum they already computed.
     */
    private void setContagem(PedidoConferenciaVendaItem pedidoItem, float contagem, boolean porCodigoBarra) {
        pedidoItem.setQuantidadeConferida(contagem);
        // Only the changed row is redrawn; indexOfItem gives its position in the same list the
        // adapter reads.
        notifyDataSetChanged(mPedido.indexOfItem(pedidoItem));

        // The toast confirms a count made without a dialog, which would otherwise happen with no
        // visible prompt.
        if (porCodigoBarra) {
            Toast.makeText(getActivity(), R.string.efetuando_contagem_do_produto, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tapping a row always opens the quantity dialog, whatever the parameter for typing quantities
     * says.
     */
    private void onItemClick(PedidoConferenciaVendaItem pedidoItem) {
        try {
            showItemDialog(pedidoItem);
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * A position of -1 asks for a full refresh of the list.
     */
    public void notifyDataSetChanged() {
        notifyDataSetChanged(-1);
    }

    /**
     * Does nothing before the view exists or before the adapter is set; a non-negative position
     * redraws that row and a negative one redraws all rows.
     */
    public void notifyDataSetChanged(int position) {
        if (getView() == null) return;
        final RecyclerView RV = getView().findViewById(R.id.PedidoConferenciaFrag_rvItens);
        RecyclerView.Adapter adapter = RV.getAdapter();
        if (adapter != null) {
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.PedidoConferenciaFrag_btnConsulta:
                // The kind of search opened follows the configured code type, and its result comes
                // back through OnResult with this button's id.
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case ID:
                        ConsultaView.ProdutoId(view, getActivity(), PedidoConferenciaItensFrag.this);
                        break;
                    case CODIGO_BARRA:
                        ConsultaView.Produto(view, getActivity(), PedidoConferenciaItensFrag.this);
                        break;
                    case REFERENCIA:
                        ConsultaView.ProdutoReferencia(view, getActivity(), PedidoConferenciaItensFrag.this);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        ConsultaView.Produto(view, getActivity(), PedidoConferenciaItensFrag.this);
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        ConsultaView.ProdutoReferencia(view, getActivity(), PedidoConferenciaItensFrag.this);
                        break;
                }

                break;
            case R.id.PedidoConferenciaFrag_imgBtnScanner:
                // The scanner is told where it was started from: CONFERENCIA_ENTREGA when the host
                // is the delivery-check view, CONFERENCIA_VENDA otherwise.
                ConferenciaVendaBarcodeCaptureActivity.OriginToComeBack originCall = ConferenciaVendaBarcodeCaptureActivity.OriginToComeBack.CONFERENCIA_VENDA;
                try {
                    if (getActivity() instanceof PedidoConferenciaEntregaView) {
                        originCall = ConferenciaVendaBarcodeCaptureActivity.OriginToComeBack.CONFERENCIA_ENTREGA;
                    }
                } catch (Exception ex) {
                    Log.e(getClass().getSimpleName(), ex.getMessage());
                }
                // The scanner receives the current items and counts, and reports back through
                // onCapture.
                ConferenciaVendaBarcodeCaptureActivity.execute(getActivity(), PedidoConferenciaItensFrag.this,
                        conferenciaItensToBarcode(), originCall);
                break;
        }
    }

    @Override
    public void OnResult(Object Result, Integer viewID) {
        try {
            if (viewID == R.id.PedidoConferenciaFrag_btnConsulta) {
                String loockupProduto;
                int pProduto;
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case ID:
                        pProduto = Integer.valueOf(String.valueOf(Result));
                        break;
                    case CODIGO_BARRA:
                        loockupProduto = BaseDados.getInstance().getLoockup(String.valueOf(Result), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        pProduto = ((loockupProduto != null) && (!loockupProduto.isEmpty())) ? Integer.valueOf(loockupProduto) : 0;
                        break;
                    case REFERENCIA:
                        loockupProduto = BaseDados.getInstance().getLoockup(String.valueOf(Result), "PRODUTO", "REFERENCIA", "_ID", "");
                        pProduto = ((loockupProduto != null) && (!loockupProduto.isEmpty())) ? Integer.valueOf(loockupProduto) : 0;
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        loockupProduto = BaseDados.getInstance().getLoockup(String.valueOf(Result), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        if ((loockupProduto == null) || (loockupProduto.isEmpty())) {
                            loockupProduto = BaseDados.getInstance().getLoockup(String.valueOf(Result), "PRODUTO", "REFERENCIA", "_ID", "");
                        }
                        pProduto = ((loockupProduto != null) && (!loockupProduto.isEmpty())) ? Integer.valueOf(loockupProduto) : 0;
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        loockupProduto = BaseDados.getInstance().getLoockup(String.valueOf(Result), "PRODUTO", "REFERENCIA", "_ID", "");
                        if ((loockupProduto == null) || (loockupProduto.isEmpty())) {
                            loockupProduto = BaseDados.getInstance().getLoockup(String.valueOf(Result), "PRODUTO_CODIGO_BARRA", "CODIGO_BARRA", "FK_PRODUTO", "");
                        }
                        pProduto = ((loockupProduto != null) && (!loockupProduto.isEmpty())) ? Integer.valueOf(loockupProduto) : 0;
                        break;
                    default:
                        pProduto = 0;
                        break;
                }
                // A value that resolves to no product gives the not-found message; a resolved
                // product that is not in the order gets setItemById's own message.
                if (pProduto == 0) {
                    throw new ExceptionRes(R.string.produto_nao_encontrado);
                } else {
                    setItemById(pProduto);
                }
            }
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Draws one row for each order item; the row count and contents come straight from mPedido.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {  //ViewHolder reprepresenta um grupo de views
            public LinearLayout mLinearLayout;

            public ViewHolder(LinearLayout v) {
                super(v);
                mLinearLayout = v;
            }
        }

        @Override
        public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { //cria o viewHolder, componentes de layout

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.pedido_conferencia_lista_itens, parent, false);
            return new ItemAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemAdapter.ViewHolder holder, int position) { //associa a view aos dados, preenche o viewHolder

            // The adapter position is used as the index into the order, so rows keep the order's
            // item order.
            final PedidoConferenciaVendaItem pedidoItem = mPedido.getItem(position);

            final LinearLayout pedidoItemLinearLayout = holder.mLinearLayout;
            // Only the row's own clickable state follows mEnabled; the row listener below is still
            // attached.
            pedidoItemLinearLayout.setEnabled(mEnabled);

            // Difference is ordered minus counted, e.g. 10 ordered and 7 counted gives 3, while
            // overcounting gives a negative value.
            float diferenca = pedidoItem.getQuantidade() - pedidoItem.getQuantidadeConferida();
            final View pedidoItemDivider = pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_lyDivider);
            // The divider is hidden on the first row so that a line appears only between rows.
            pedidoItemDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ((TextView) pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_tvId)).setText(String.valueOf(pedidoItem.getProdutoInteger()));
            ((TextView) pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_tvCodBarra)).setText(pedidoItem.getProdutoCodigoBarra());
            ((TextView) pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_tvDescricao)).setText(pedidoItem.getProdutoDescricao());
            ((TextView) pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_tvQuantidade)).setText(GenericUtils.formatarQuantidade(pedidoItem.getQuantidade()));
            ((TextView) pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_tvContagem)).setText(GenericUtils.formatarQuantidade(pedidoItem.getQuantidadeConferida()));
            ((TextView) pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_tvDiferenca)).setText(GenericUtils.formatarQuantidade(diferenca));
            // A zero difference shows one colour, and any other value, positive or negative, shows
            // the other.
            setStatusColor(pedidoItemLinearLayout.findViewById(R.id.PedidoConferenciaItens_lyStatus), diferenca);

            // Each bind sets a new listener that holds the item for this position, so a recycled
            // row opens the item it is showing now.
            pedidoItemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(pedidoItem);
                }
            });
        }

        private void setStatusColor(View statusView, float diferenca) {
            // An exact float comparison: a fractional count built up from box factors has to reach
            // the ordered quantity exactly to get the zero-difference colour.
            if (diferenca == 0) {
                statusView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pedido_status_aberto));
            } else {
                statusView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pedido_status_cancelado));
            }
        }

        @Override
        public int getItemCount() {
            // Every render reads the live order, so the size matches whatever mPedido holds at
            // that moment.
            return mPedido.getItemCount();
        }

    }

    /**
     * Builds one parcelable per order item, in order-index order, holding product id, the code for
     * the configured type, ordered quantity, current count and description.
     */
    private ArrayList<BarcodeReaderConferenciaItemParcelable> conferenciaItensToBarcode() {
        BarcodeReaderConferenciaItemParcelable item = null;
        ArrayList<BarcodeReaderConferenciaItemParcelable> barcodeConferenciaItens = new ArrayList<>();

        for (int x = 0; x < mPedido.getItemCount(); x++) {
            final PedidoConferenciaVendaItem pedidoItem = mPedido.getItem(x);

            item = new BarcodeReaderConferenciaItemParcelable();

            item.setIdProduto(pedidoItem.getProduto().getId());
            // The code stored for each item follows the configured code type: the product id as
            // text, the barcode, or the reference.
            switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                case ID:
                    item.setCodBarra(String.valueOf(pedidoItem.getProdutoInteger()));
                    break;
                case CODIGO_BARRA:
                    item.setCodBarra(pedidoItem.getProdutoCodigoBarra());
                    break;
                case REFERENCIA:
                    item.setCodBarra(pedidoItem.getProdutoCodigoReferencia());
                    break;
                case CODIGO_BARRA_REFERENCIA:
                    item.setCodBarra(pedidoItem.getProdutoCodigoBarra());
                    break;
                case REFERENCIA_CODIGO_BARRA:
                    item.setCodBarra(pedidoItem.getProdutoCodigoReferencia());
                    break;
            }
            item.setQuantidade(pedidoItem.getQuantidade());
            item.setContagem(pedidoItem.getQuantidadeConferida());
            item.setDescricao(pedidoItem.getProdutoDescricao());
            barcodeConferenciaItens.add(item);
        }
        return barcodeConferenciaItens;
    }

    /**
     * Matches results to order items by position, so the list must keep the order and size sent by
     * conferenciaItensToBarcode; each count is replaced, not added, and the whole list is then
     * redrawn.
     */
    @Override
    public void onCapture(ArrayList<BarcodeReaderConferenciaItemParcelable> produtos) {
        for (int x = 0; x < produtos.size(); x++) {
            final PedidoConferenciaVendaItem pedidoItem = mPedido.getItem(x);
            pedidoItem.setQuantidadeConferida(produtos.get(x).getContagem());
        }
        notifyDataSetChanged();
    }
}
