/*
 * show inflates the dialog layout and fills three spinners: the offered print types, the printer
 * kind (preselected as bluetooth or server from Parametros) and the paper roll. It reads the
 * order's status and number from the local database for the title and the reprint checkbox. One
 * item-selection listener on the type and printer-kind spinners shows only the sections that
 * apply. The first time the server section appears, it calls buscarImpressoras, which fills both
 * the printer spinner and the shared impressoras list from the server. Imprimir hands every
 * selection to Listener, while a failed printer fetch closes the dialog and calls onErro.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoGetImpressoras;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Escolha do que imprimir do pedido (o pedido, a NFC-e ou o SAT, entre os tipos oferecidos) e onde:
 * impressora bluetooth (documento fiscal: largura da bobina) ou do servidor (pedido: impressora e
 * vias; as impressoras vêm do servidor quando esse tipo é escolhido). Reimprimir vem marcado quando o
 * pedido do aparelho já está faturado ou cancelado.
 */
public class PedidoImpressaoTipoDialog {

    /**
     * Each type carries the fiscal model it prints; PEDIDO carries null because the order itself
     * is not a fiscal document.
     */
    public enum PedidoImpressaoTipo {
        PEDIDO(null),
        NFCE(TiposComum.NotaFiscalModelo.NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL),
        SAT(TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO);

        private final TiposComum.NotaFiscalModelo mModelo;

        PedidoImpressaoTipo(TiposComum.NotaFiscalModelo modelo) {
            mModelo = modelo;
        }

        public TiposComum.NotaFiscalModelo getModelo() {
            return mModelo;
        }
    }

    public interface Listener {
        /**
         * All selections are passed whatever sections are visible, so the receiver picks the ones
         * that match pTipo and pTipoImpressora.
         */
        void onGetPedidoImpressaoTipo(PedidoImpressaoTipo pTipo, boolean pReimprimir, String pIdImpressora,
                                      ReplicadorConfig.ReplicadorTipoImpressao pTipoImpressora, Integer pNroVias,
                                      ReplicadorConfig.ReplicadorTipoPapel pBobina);

        void onErro(Exception pErro);
    }

    public static void show(final Activity pActivity, int pPedidoId, PedidoImpressaoTipo[] pTipos, final Listener pListener) {
        View view = pActivity.getLayoutInflater().inflate(R.layout.dialog_pedido_impressao_tipo, null);
        final Spinner spTipo = view.findViewById(R.id.PedidoImpressaoTipoDialog_spTipo);
        final CheckBox chkReimprimir = view.findViewById(R.id.PedidoImpressaoTipoDialog_chkReimprimir);
        final Spinner spTipoImpressora = view.findViewById(R.id.PedidoImpressaoTipoDialog_spTipoImpressora);
        final View lyServidor = view.findViewById(R.id.PedidoImpressaoTipoDialog_lyServidor);
        final Spinner spImpressora = view.findViewById(R.id.PedidoImpressaoTipoDialog_spImpressora);
        final EditText edNroVias = view.findViewById(R.id.PedidoImpressaoTipoDialog_edNroVias);
        final View lyBobina = view.findViewById(R.id.PedidoImpressaoTipoDialog_lyBobina);
        final Spinner spBobina = view.findViewById(R.id.PedidoImpressaoTipoDialog_spBobina);
        // Holds the server printers in the same order as the printer spinner items, so a spinner
        // position indexes this list directly.
        final ArrayList<HashMap<String, String>> impressoras = new ArrayList<>();

        spTipo.setAdapter(new ArrayAdapter<>(pActivity, android.R.layout.simple_spinner_dropdown_item, pTipos));
        spTipoImpressora.setAdapter(new ArrayAdapter<>(pActivity, android.R.layout.simple_spinner_dropdown_item, ReplicadorConfig.ReplicadorTipoImpressao.values()));
        // The ordinal works as a spinner position because the adapter above was built from
        // values() in declaration order.
        spTipoImpressora.setSelection((Parametros.getInstace().getUtilizaImpressoraBluetooth()
                ? ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH : ReplicadorConfig.ReplicadorTipoImpressao.SERVIDOR).ordinal());
        spBobina.setAdapter(new ArrayAdapter<>(pActivity, android.R.layout.simple_spinner_dropdown_item, ReplicadorConfig.ReplicadorTipoPapel.values()));
        // One copy unless the user changes it.
        edNroVias.setText("1");

        String id = String.valueOf(pPedidoId);
        // Reads the status and nro_pedido columns of the pedido row whose _id matches; the code
        // below treats null as no such order.
        String[] pedido = BaseDados.getInstance().getLoockup(id, "pedido", "_id", new String[]{"status", "nro_pedido"}, "");
        // The status column holds the ordinal of PedidoStatus, so it indexes values() directly.
        TiposComum.PedidoStatus status = pedido == null ? null : TiposComum.PedidoStatus.values()[Integer.parseInt(pedido[0])];
        chkReimprimir.setChecked(status == TiposComum.PedidoStatus.FATURADO || status == TiposComum.PedidoStatus.CANCELADO);

        // The title shows the order number, or the local id when there is no row or no number.
        final AlertDialog dialog = new AlertDialog.Builder(pActivity)
                .setTitle(pActivity.getString(R.string.impressao_tipo_titulo, pedido == null || pedido[1] == null ? id : pedido[1]))
                .setView(view)
                .setPositiveButton(R.string.impressao_tipo_imprimir, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PedidoImpressaoTipo tipo = (PedidoImpressaoTipo) spTipo.getSelectedItem();
                        // The position is out of range while the list is empty (before the server
                        // answers, or when it returns no printers), or -1 with nothing selected;
                        // in those cases an empty printer name is sent.
                        int posicao = spImpressora.getSelectedItemPosition();
                        // An empty field counts as one copy.
                        String vias = edNroVias.getText().toString().trim();
                        // Reprint applies only to fiscal types, so a checked box is ignored for
                        // PEDIDO.
                        pListener.onGetPedidoImpressaoTipo(
                                tipo,
                                tipo != PedidoImpressaoTipo.PEDIDO && chkReimprimir.isChecked(),
                                posicao < 0 || posicao >= impressoras.size() ? "" : impressoras.get(posicao).get("NOME"),
                                (ReplicadorConfig.ReplicadorTipoImpressao) spTipoImpressora.getSelectedItem(),
                                vias.isEmpty() ? 1 : Integer.valueOf(vias),
                                (ReplicadorConfig.ReplicadorTipoPapel) spBobina.getSelectedItem());
                    }
                })
                .setNegativeButton(R.string.uilib_cancelar, null)
                .create();

        // Mostra só os campos do tipo e da impressora escolhidos; as impressoras do servidor são
        // buscadas na primeira vez em que são mostradas.
        AdapterView.OnItemSelectedListener atualizar = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long rowId) {
                // Android spinners report their initial selection once laid out, which sets the
                // first visibility of the sections.
                PedidoImpressaoTipo tipo = (PedidoImpressaoTipo) spTipo.getSelectedItem();
                boolean bluetooth = spTipoImpressora.getSelectedItem() == ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH;
                // The reprint box is shown only for NFCE and SAT.
                chkReimprimir.setVisibility(tipo == PedidoImpressaoTipo.PEDIDO ? View.GONE : View.VISIBLE);
                // Server printer and copies apply only to PEDIDO on a server printer; for example,
                // NFCE on SERVIDOR shows only the reprint box.
                lyServidor.setVisibility(!bluetooth && tipo == PedidoImpressaoTipo.PEDIDO ? View.VISIBLE : View.GONE);
                // The paper roll applies only to fiscal types printed over bluetooth.
                lyBobina.setVisibility(bluetooth && tipo != PedidoImpressaoTipo.PEDIDO ? View.VISIBLE : View.GONE);
                // A null adapter marks printers as never fetched; buscarImpressoras sets an empty
                // adapter at once, so later selections do not fetch again.
                if (lyServidor.getVisibility() == View.VISIBLE && spImpressora.getAdapter() == null)
                    buscarImpressoras(pActivity, dialog, spImpressora, impressoras, pListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spTipo.setOnItemSelectedListener(atualizar);
        spTipoImpressora.setOnItemSelectedListener(atualizar);
        dialog.show();
    }

    private static void buscarImpressoras(final Activity pActivity, final AlertDialog pDialog, final Spinner pSpinner,
                                          final ArrayList<HashMap<String, String>> pImpressoras, final Listener pListener) {
        // lista vazia até a resposta: a busca é feita uma vez só
        pSpinner.setAdapter(new ArrayAdapter<>(pActivity, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>()));
        // Both callbacks touch the dialog's views.
        final ControleReplicacaoGetImpressoras getImpressoras = new ControleReplicacaoGetImpressoras();
        getImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Clears and refills the same list object that the Imprimir handler reads, rather
                // than replacing it.
                pImpressoras.clear();
                pImpressoras.addAll(getImpressoras.getImpressoras());
                ArrayList<String> nomes = new ArrayList<>();
                for (HashMap<String, String> impressora : pImpressoras)
                    nomes.add(impressora.get("NOME") + " - " + impressora.get("DESCRICAO"));
                pSpinner.setAdapter(new ArrayAdapter<>(pActivity, android.R.layout.simple_spinner_dropdown_item, nomes));
            }

            @Override
            public void OnErro(String mensagem) {
                // On failure the dialog is closed before the error is reported, so no print choice
                // follows.
                pDialog.dismiss();
                pListener.onErro(new Exception(mensagem));
            }
        });
        getImpressoras.execute(pActivity);
    }
}
