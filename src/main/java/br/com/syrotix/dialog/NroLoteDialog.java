/*
 * Shows a dialog where the user splits an order item's quantity into lots, each with a lot number,
 * a quantity and optional manufacturing and expiry dates. show stores the item context and builds
 * the dialog, and the lot list is then loaded from the server and bound to a RecyclerView. Saving
 * the form inserts or replaces a lot in the in-memory loteLista, and deleting removes one after a
 * confirmation; both set editing. The OK button sends the whole list back to the server only when
 * editing is set, and otherwise just closes. The form fields, fabricacao, validade and
 * currentEditingId together hold the lot being entered or edited.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.adaptadores.ProdutoPedidoLoteAdapter;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.MobileApp;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.pedido.ProdutoPedidoLote;
import genericFutura.replicador.controle.ControleReplicacaoGetNrosLote;
import genericFutura.replicador.controle.ControleReplicacaoSetNrosLote;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks for the OK, cancel, save and both date views, all routed through onClick.
 */
public class NroLoteDialog implements View.OnClickListener{

    Activity activity = null;
    Dialog nroLoteView = null;
    int pedidoItemId = 0;
    int produtoId = 0;
    String produtoDescricao = "";
    /**
     * Upper bound for the sum of all lot quantities, checked in validateQtde.
     */
    Double pedidoItemQtde = 0d;
    /**
     * Stays null until the server load succeeds; save, delete and the JSON builder all work on
     * this one list object.
     */
    List<ProdutoPedidoLote> loteLista;
    /**
     * Dates picked for the form. They are kept as Date objects and are not parsed back from the
     * date fields' text.
     */
    Date fabricacao, validade;
    /**
     * Zero means the form holds a new lot. Otherwise it is the id of the lot loaded by a long
     * click, which validateQtde leaves out of the total and which the next save reuses.
     */
    int currentEditingId = 0;
    /**
     * Set by any local save or delete; it decides whether OK sends the list to the server or only
     * closes.
     */
    boolean editing = false;

    /**
     * Each call builds a new Dialog and reloads the lots from the server. Among the form-state
     * fields, only editing is reset here.
     */
    public void show(Activity activity, int pedidoItemId, int produtoId, String produtoDescricao, Double pedidoItemQtde) {
        this.pedidoItemId = pedidoItemId;
        this.produtoId = produtoId;
        this.pedidoItemQtde = pedidoItemQtde;
        this.activity = activity;
        this.produtoDescricao = produtoDescricao;
        this.editing = false;

        // The back key clears focus and dismisses without sending anything, returning true to
        // consume the event. Other keys return false.
        nroLoteView = new Dialog(activity, MobileApp.getInstance().getThemes()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearFocus();
                    dismiss();
                    return true;
                }
                return false;
            }
        };
        nroLoteView.setContentView(R.layout.dialog_nro_lote);
        // Outside touches do not close the dialog, so it is left only through back or OK.
        nroLoteView.setCanceledOnTouchOutside(false);

        final ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 100 out of 255 gives a black background at about 39% opacity behind the
        // content.
        colorDrawable.setAlpha(100);
        nroLoteView.getWindow().setBackgroundDrawable(colorDrawable);
        nroLoteView.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // Listeners are wired and the load is started before the dialog becomes visible.
        iniciaComponentes();

        nroLoteView.show();
    }

    private void iniciaComponentes() {
        ((TextView) nroLoteView.findViewById(R.id.NroLote_tvDescricao)).setText(produtoDescricao);

        nroLoteView.findViewById(R.id.NroLote_fabOk).setOnClickListener(this);
        nroLoteView.findViewById(R.id.NroLote_btnCancelarItem).setOnClickListener(this);
        nroLoteView.findViewById(R.id.NroLote_btnGravarItem).setOnClickListener(this);
        nroLoteView.findViewById(R.id.NroLote_getlookupDateDataFabricacao).setOnClickListener(this);
        nroLoteView.findViewById(R.id.NroLote_getlookupDateDataValidade).setOnClickListener(this);

        ((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).addTextChangedListener(enabledButtonsAfterChangedTexts);
        ((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).addTextChangedListener(enabledButtonsAfterChangedTexts);

        // Save and cancel start disabled. The text watcher and the date setter enable them later.
        setEditingButtonsEnabled(false);

        // Started last; the list arrives asynchronously in OnSucesso.
        getNroLotesFromServer();
    }

    /**
     * Requires loteLista to be non-null. It is called only from setRecyclerView, after the list
     * exists, and shows the tip only when there is at least one lot to long-click.
     */
    private void checkEditingTip() {
        nroLoteView.findViewById(R.id.NroLote_editingTipTv).setVisibility(loteLista.isEmpty() ? View.GONE : View.VISIBLE);
    }

    TextWatcher enabledButtonsAfterChangedTexts = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The buttons are enabled if any of the four fields has text. The watcher is attached
            // only to the lot number and quantity fields; date fields are enabled through
            // setGetLookupDateTextById. So clearing both text fields while a date still shows
            // keeps the buttons enabled.
            boolean enabled = !((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).getText().toString().equals("")
                    || !((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).getText().toString().equals("")
                    || !((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataFabricacao)).getEditText().getText().toString().equals("")
                    || !((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataValidade)).getEditText().getText().toString().equals("");
            setEditingButtonsEnabled(enabled);
        }
    };

    private void setEditingButtonsEnabled(boolean enabled) {
        nroLoteView.findViewById(R.id.NroLote_btnCancelarItem).setEnabled(enabled);
        nroLoteView.findViewById(R.id.NroLote_btnGravarItem).setEnabled(enabled);
    }

    /**
     * Asynchronous load. Until OnSucesso runs, and after a date fails to parse, loteLista is
     * null, and validateQtde rejects every save.
     */
    private void getNroLotesFromServer() {
        ControleReplicacaoGetNrosLote nrosLote = new ControleReplicacaoGetNrosLote();
        nrosLote.setFkProduto(produtoId);
        nrosLote.setFkPedidoItem(pedidoItemId);
        nrosLote.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // Uses the same dd/MM/yyyy pattern as getJsonFromLoteLista and the date
                    // fields.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    TJSONArray jsonArray = nrosLote.getJSONArray();
                    // A fresh list replaces any earlier one before the rows are read.
                    loteLista = new ArrayList<>();
                    for(int x=0; x < jsonArray.size(); x++) {
                        // Every field is read as a string and then parsed into its number type.
                        int id = Integer.parseInt(((TJSONObject) jsonArray.get(x)).getString("ID"));
                        String nro_lote = ((TJSONObject) jsonArray.get(x)).getString("NRO_LOTE");
                        int fk_produto = Integer.parseInt(((TJSONObject) jsonArray.get(x)).getString("FK_PRODUTO"));
                        int fk_pedido_item = Integer.parseInt(((TJSONObject) jsonArray.get(x)).getString("FK_PEDIDO_ITEM"));
                        Double quantidade = Double.parseDouble(((TJSONObject) jsonArray.get(x)).getString("QUANTIDADE"));
                        // A missing DATA_FABRICACAO or DATA_VALIDADE key gives a null date,
                        // matching the keys that getJsonFromLoteLista leaves out.
                        Date fabricacao = ((TJSONObject) jsonArray.get(x)).has("DATA_FABRICACAO") ? format.parse(((TJSONObject) jsonArray.get(x)).getString("DATA_FABRICACAO")) : null;
                        Date validade =  ((TJSONObject) jsonArray.get(x)).has("DATA_VALIDADE") ? format.parse(((TJSONObject) jsonArray.get(x)).getString("DATA_VALIDADE")) : null;
                        ProdutoPedidoLote item = new ProdutoPedidoLote(id, nro_lote, fabricacao, validade, quantidade, fk_produto, fk_pedido_item);
                        loteLista.add(item);
                    }
                    // Bound only after every row has parsed.
                    setRecyclerView(loteLista);
                } catch (ParseException e) {
                    // A date that fails to parse stops the loop, so the list is never bound to the
                    // RecyclerView. The partial list is dropped, so no save or OK can send it in
                    // place of the server's lots.
                    loteLista = null;
                    Log.e(getClass().getSimpleName(), "getNroLotesFromServer", e);
                }
            }
            @Override
            public void OnErro(String MensagemErro) {

            }
        });
        nrosLote.execute(activity);
    }

    /**
     * Builds a new adapter over the same list object on each call: after the load, after each save
     * and after each delete. The parameter shadows the field, but every call here passes that same
     * list.
     */
    private void setRecyclerView(final List<ProdutoPedidoLote> loteLista) {
        ProdutoPedidoLoteAdapter adapter = new ProdutoPedidoLoteAdapter(loteLista, new ProdutoPedidoLoteAdapter.OnLoteItemClickListener() {
            @Override
            public void onDeleteClick(final Integer id){
                FuncoesUteis.Confirmacao(R.string.NroLoteDeleteTitle, R.string.NroLoteDeleteConfirmacao, activity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal happens only after the user confirms. editing is then
                                // set, so OK will send the reduced list.
                                removeFromListById(id);
                                editing = true;
                                setRecyclerView(loteLista);
                                FuncoesUteis.makeVibration(activity, 500);
                            }
                        }, null);
            }

            @Override
            public void onLongClick(ProdutoPedidoLote iten) {
                // Loading a lot into the form makes the next save replace it under the same id,
                // and validateQtde leaves out its old quantity.
                currentEditingId = iten.getId();

                ((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).setText(iten.getNro_lote());
                ((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).setText(String.valueOf(iten.getQuantidade()));

                // Dates are copied as the lot has them. A null date clears the field, so no date
                // of another lot is kept.
                fabricacao = iten.getData_fabricacao();
                validade = iten.getData_validade();
                if(fabricacao != null) {
                    setGetLookupDateTextById(fabricacao, R.id.NroLote_getlookupDateDataFabricacao);
                } else {
                    ((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataFabricacao)).setEditTextText("");
                }
                if(validade != null) {
                    setGetLookupDateTextById(validade, R.id.NroLote_getlookupDateDataValidade);
                } else {
                    ((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataValidade)).setEditTextText("");
                }
                FuncoesUteis.makeVibration(activity, 100);
            }
        });
        RecyclerView recyclerView = nroLoteView.findViewById(R.id.NroLote_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        checkEditingTip();
    }

    @Override
    public void onClick(View v) {
        clearFocus();

        switch (v.getId()) {
            case R.id.NroLote_fabOk:
                fabOkClick();
                break;
            case R.id.NroLote_btnCancelarItem:
                cancelarLoteClick();
                break;
            case R.id.NroLote_btnGravarItem:
                gravarLoteClick();
                break;
            case R.id.NroLote_getlookupDateDataFabricacao:
                dateFabricacaoClick();
                break;
            case R.id.NroLote_getlookupDateDataValidade:
                dateValidadeClick();
                break;
        }
    }

    /**
     * With no local change, the dialog closes without any network call.
     */
    private void fabOkClick() {
        if(editing){
            sendNroLotesToServer();
        } else {
            nroLoteView.dismiss();
        }
    }

    /**
     * The dialog stays open until the server reports success; OnErro leaves it open.
     */
    private void sendNroLotesToServer() {
        ControleReplicacaoSetNrosLote nrosLote = new ControleReplicacaoSetNrosLote();
        nrosLote.setJsonLotes(getJsonFromLoteLista());
        nrosLote.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                nroLoteView.dismiss();
            }
            @Override
            public void OnErro(String MensagemErro) {
            }
        });

        nrosLote.execute(activity);
    }

    /**
     * Builds an object with a LOTES array of lot objects and FK_PEDIDO_ITEM. New lots carry their
     * negative temporary id, and null dates are left out. On an exception it logs the error and
     * returns the object as filled so far.
     */
    private TJSONObject getJsonFromLoteLista() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        TJSONObject jsonObject = new TJSONObject();
        TJSONArray jsonArray =  new TJSONArray();
        TJSONObject innerObject;
        try {
            for(ProdutoPedidoLote lote : loteLista) {
                innerObject = new TJSONObject();
                innerObject.addPairs("ID", lote.getId());
                innerObject.addPairs("NRO_LOTE", lote.getNro_lote());
                innerObject.addPairs("QUANTIDADE", lote.getQuantidade().doubleValue());
                innerObject.addPairs("FK_PRODUTO",  lote.getFk_produto());
                innerObject.addPairs("FK_PEDIDO_ITEM", lote.getFk_pedido_item());
                if(lote.getData_fabricacao() != null) {
                    innerObject.addPairs("DATA_FABRICACAO", format.format(lote.getData_fabricacao()));
                }
                if(lote.getData_validade() != null) {
                    innerObject.addPairs("DATA_VALIDADE", format.format(lote.getData_validade()));
                }
                jsonArray.add(innerObject);
            }
            jsonObject.addPairs("LOTES", jsonArray);
            jsonObject.addPairs("FK_PEDIDO_ITEM", pedidoItemId);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "TJSONObject", e);
        }
        return jsonObject;
    }

    /**
     * Discards the form and returns it to new-lot mode. The list itself is left untouched.
     */
    private void cancelarLoteClick() {
        currentEditingId = 0;
        fabricacao = null;
        validade = null;
        clearFields();
        setEditingButtonsEnabled(false);
    }

    private void clearFields() {
        ((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).setText("");
        ((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).setText("");
        ((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataFabricacao)).setEditTextText("");
        ((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataValidade)).setEditTextText("");
        ((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).setError(null);
        ((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).setError(null);
        ((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataFabricacao)).getEditText().setError(null);
        ((GetlookupDate) nroLoteView.findViewById(R.id.NroLote_getlookupDateDataValidade)).getEditText().setError(null);
    }

    /**
     * The empty-field check runs first and sets its own errors. Only then is the quantity checked
     * against the total. The dates come from the fields set by the picker, not from the date
     * views' text.
     */
    private void gravarLoteClick() {
        if (validateEmptyFields()){
            if(validateQtde()) {
                try {
                    ProdutoPedidoLote lote = new ProdutoPedidoLote(getIdIfInsertingOrEditing(),
                            ((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).getText().toString(),
                            fabricacao,
                            validade,
                            Double.parseDouble(((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).getText().toString()),
                            produtoId,
                            pedidoItemId);
                    insertOrUpdateLoteAtList(lote);
                    editing = true;
                } finally {
                    // Runs even if building the lot throws, so the form always returns to "new
                    // lot" mode, without the saved lot's dates.
                    currentEditingId = 0;
                    fabricacao = null;
                    validade = null;
                    clearFields();
                    setEditingButtonsEnabled(false);
                }
            } else {
                ((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).setError("Quantidade inválida");
            }
        }
    }

    // New lots get a temporary negative id derived from the current time
    private int getIdIfInsertingOrEditing() {
        // A nonzero currentEditingId keeps the edited lot's id. Otherwise the low 31 bits of the
        // millisecond count are taken and the result is negated and lowered by one, so it is always
        // negative.
        return currentEditingId != 0 ? currentEditingId
                : - 1 - (int) (Calendar.getInstance().getTimeInMillis() & Integer.MAX_VALUE);
    }

    /**
     * Example: pedidoItemQtde 10, lots A=4 (id 7) and B=3. While editing A (currentEditingId 7),
     * typing 5 gives 3+5=8, which is valid. As a new lot, typing 8 gives 4+3+8=15 > 10, which is
     * rejected. A typed 0 is always rejected.
     */
    private boolean validateQtde(){
        if(loteLista == null) return false;
        Double totalQtde = 0d;
        Double qtdeDigitada;
        try {
            qtdeDigitada = Double.parseDouble(((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).getText().toString());
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "1,5" or ".", is an invalid quantity.
            return false;
        }
        for(ProdutoPedidoLote loteItem : loteLista) {
            if (loteItem.getId() != currentEditingId) {
                totalQtde += loteItem.getQuantidade();
            }
        }
        totalQtde += qtdeDigitada;
        return totalQtde <= pedidoItemQtde && qtdeDigitada > 0d;
    }

    /**
     * Removing by id first turns an edit into a replacement. The edited lot moves to the end of
     * the list. A new negative id normally matches nothing.
     */
    private void insertOrUpdateLoteAtList(ProdutoPedidoLote novoLote) {
        removeFromListById(novoLote.getId());
        loteLista.add(novoLote);
        setRecyclerView(loteLista);
    }

    /**
     * Removes every lot with that id, not just the first.
     */
    private void removeFromListById(int id) {
        Iterator<ProdutoPedidoLote> iterator = loteLista.iterator();
        while (iterator.hasNext())
            if(iterator.next().getId() == id){
                iterator.remove();
            }
    }

    /**
     * Both checks always run, so both errors can show at once. Only an exactly empty text fails;
     * whitespace passes.
     */
    private boolean validateEmptyFields() {
        boolean valid = true;

        if(((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).getText().toString().equals("")){
            ((EditText) nroLoteView.findViewById(R.id.NroLote_edNroLote)).setError("Preencha o nro do lote");
            valid = false;
        }

        if(((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).getText().toString().equals("")){
            ((EditText) nroLoteView.findViewById(R.id.NroLote_edQuantidade)).setError("Preencha a quantidade");
            valid = false;
        }

        return valid;
    }

    private void dateFabricacaoClick() {
        // The picker opens on the stored date, or on today when none is set.
        Date dateForDialog = fabricacao == null ? Calendar.getInstance().getTime() : fabricacao;
        getDate(dateForDialog, new IOnDateResult() {
            public void onDateResult(Date result) {
                fabricacao = result;
                setGetLookupDateTextById(fabricacao, R.id.NroLote_getlookupDateDataFabricacao);
            }
        });
    }

    private void dateValidadeClick() {
        Date dateForDialog = validade == null ? Calendar.getInstance().getTime() : validade ;
        getDate(dateForDialog, new IOnDateResult() {
            public void onDateResult(Date result) {
                validade = result;
                setGetLookupDateTextById(validade, R.id.NroLote_getlookupDateDataValidade);
            }
        });
    }

    /**
     * The Date getters are the deprecated ones: getYear counts from 1900, hence the +1900.
     * getMonth is zero-based and is passed as is, and getDate is the day of the month.
     */
    private void getDate(final Date date, final IOnDateResult listener) {
        new DataConsultaView().Show(activity, date.getYear()+1900, date.getMonth(), date.getDate() , new DataConsultaView.onResultDate() {
            @Override
            public void OnSetDate(Date data) {
                listener.onDateResult(data);
            }
        });
    }

    public interface IOnDateResult
    {
        void onDateResult(Date result);
    }

    /**
     * Enables the buttons directly, because the text watcher is not attached to the date fields.
     */
    private void setGetLookupDateTextById(Date date, int id) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        ((GetlookupDate) nroLoteView.findViewById(id)).setEditTextText(format.format(date));
        setEditingButtonsEnabled(true);
    }

    private void clearFocus() {
        // getCurrentFocus is null when no view in the dialog has focus.
        View view = nroLoteView.getCurrentFocus();
        if (view != null)
            view.clearFocus();
    }

}
