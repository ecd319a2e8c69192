package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.replicador.consulta.PedidoSeparacaoConsultaServidor;

/**
 * Filtros da separação: os da conferência do processo de venda mais o número da separação.
 */
public class PedidoSeparacaoFiltrosDialog extends PedidoConferenciaVendaFiltrosDialog {
    private final PedidoSeparacaoConsultaServidor mConsulta;

    public PedidoSeparacaoFiltrosDialog(Activity activity, FiltrosDialogListener listener, PedidoSeparacaoConsultaServidor consulta, View anchor) {
        super(activity, listener, consulta, anchor);
        mConsulta = consulta;
    }

    @Override
    protected void onCarregarCampos(Campos campos) {
        super.onCarregarCampos(campos);
        campos.put("PedidoProcessoFiltros_edNroSeparacao", mConsulta.getpNroSeparacao());
    }

    @Override
    protected void onViewCriada(View view) {
        super.onViewCriada(view);
        view.findViewById(R.id.PedidoProcessoFiltros_lyNroSeparacao).setVisibility(View.VISIBLE);
    }

    /** O número da separação é o id dela, por isso só aceita dígitos (o campo é numérico). */
    @Override
    protected void onAplicarCampos(Campos campos) throws Exception {
        super.onAplicarCampos(campos);
        mConsulta.setpNroSeparacao(getTexto(campos, "PedidoProcessoFiltros_edNroSeparacao"));
    }
}
