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
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Aba das entregas do pedido: mostra o resultado da consulta de entregas que a tela faz depois do
 * log (atualizarFragment).
 */
public class PedidoVendaEntregaFrag extends Fragment {
    private Integer mPedidoId;
    private IPedidoVendaLogs mListener;
    private ArrayList<HashMap<String, String>> mEntregas;

    private final ArrayList<ConsultaOnLineView.Campo> mCampos = new ArrayList<>();

    public PedidoVendaEntregaFrag() {
        mCampos.add(new ConsultaOnLineView.Campo("TIPO_ENTREGA", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_tipo));
        mCampos.add(new ConsultaOnLineView.Campo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER, R.string.vendas_campo_status, TiposPedido.PedidoEntregaStatus.class));
        mCampos.add(new ConsultaOnLineView.Campo("DATA_ENVIO", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_envio));
        mCampos.add(new ConsultaOnLineView.Campo("DATA_PREVISAO", ReplicadorBaseCmd.FormatTipo.DATE, R.string.vendas_campo_data_previsao));
        mCampos.add(new ConsultaOnLineView.Campo("DATA_ENTREGA", ReplicadorBaseCmd.FormatTipo.DATE_TIME, R.string.vendas_campo_data_entrega));
        mCampos.add(new ConsultaOnLineView.Campo("TRANSPORTADORA", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_transportadora));
        mCampos.add(new ConsultaOnLineView.Campo("NRO_ENVIO", ReplicadorBaseCmd.FormatTipo.STRING, R.string.vendas_campo_nro_envio));
    }

    public void setPedidoId(Integer pPedidoId) {
        mPedidoId = pPedidoId;
    }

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
        if (mEntregas == null && mListener != null)
            mEntregas = mListener.getEntrega();
        atualizarFragment(mEntregas);
    }

    public void atualizarFragment(ArrayList<HashMap<String, String>> pEntregas) {
        mEntregas = pEntregas;
        if (getView() == null)
            return;
        ((RecyclerView) getView().findViewById(R.id.PedidoVendaLogFrag_rvRegistros)).setAdapter(new ConsultaOnLineView.LinhaAdapter(mEntregas, mCampos, null));
        getView().findViewById(R.id.PedidoVendaLogFrag_tvVazio).setVisibility(mEntregas != null && mEntregas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
