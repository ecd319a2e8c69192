package br.com.syrotix.fragment.consultaservidor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.fragment.movimentacao.interfaces.IPedidoVendaLogs;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Aba do log do pedido. Ao ser mostrada sem log carregado, pede à tela as consultas no servidor
 * (log e depois entregas); o resultado chega por atualizarFragment.
 */
public class PedidoVendaLogFrag extends Fragment {
    private IPedidoVendaLogs mListener;
    private ArrayList<HashMap<String, String>> mLog;

    private final ArrayList<ConsultaOnLineView.Campo> mCampos = new ArrayList<>();

    public PedidoVendaLogFrag() {
        mCampos.add(new ConsultaOnLineView.Campo("DATA_HORA", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_hora));
        mCampos.add(new ConsultaOnLineView.Campo("USUARIO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_usuario));
        mCampos.add(new ConsultaOnLineView.Campo("DESCRICAO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_descricao));
    }

    public void setPedidoVendaListener(IPedidoVendaLogs pListener) {
        mListener = pListener;
    }

    /** Um fragment restaurado passa a falar com a tela nova. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IPedidoVendaLogs)
            mListener = (IPedidoVendaLogs) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pedido_venda_log, container, false);
        ((RecyclerView) view.findViewById(R.id.PedidoVendaLogFrag_rvRegistros)).setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mLog == null)
            mLog = mListener.getLog();

        if (mLog != null)
            atualizarFragment(mLog);
        else if (mListener.getConsultaLog() == null)
            mListener.onActivityExecutarServidor();
    }

    public void atualizarFragment(ArrayList<HashMap<String, String>> pLog) {
        mLog = pLog;
        if (getView() == null)
            return;
        ((RecyclerView) getView().findViewById(R.id.PedidoVendaLogFrag_rvRegistros)).setAdapter(new ConsultaOnLineView.LinhaAdapter(mLog, mCampos, null));
        getView().findViewById(R.id.PedidoVendaLogFrag_tvVazio).setVisibility(mLog == null || mLog.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
