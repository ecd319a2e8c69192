/*
 * Shared base for the order-log tabs. Subclasses fill mCampos in their constructor and call
 * atualizarFragment with the rows. atualizarFragment stores them and, if the view exists, sets a
 * new adapter on the RecyclerView and shows or hides the empty text. The listener comes from
 * onAttach or from a setter in a subclass.
 */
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

import java.util.ArrayList;
import java.util.HashMap;

/** Base das abas da tela de log do pedido: as linhas de uma consulta no servidor, com os campos de mCampos. */
abstract class PedidoVendaLinhasFrag extends Fragment {
    protected IPedidoVendaLogs mListener;
    /**
     * Null means no result yet, which is treated apart from an empty list.
     */
    protected ArrayList<HashMap<String, String>> mLinhas;
    protected final ArrayList<ConsultaOnLineView.Campo> mCampos = new ArrayList<>();
    /** Se "nenhum registro" aparece também sem resultado (null). */
    private final boolean mVazioSemResultado;

    PedidoVendaLinhasFrag(boolean pVazioSemResultado) {
        mVazioSemResultado = pVazioSemResultado;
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

    public void atualizarFragment(ArrayList<HashMap<String, String>> pLinhas) {
        mLinhas = pLinhas;
        // Without a view the rows are only kept; subclasses show them from onViewCreated.
        if (getView() == null)
            return;
        ((RecyclerView) getView().findViewById(R.id.PedidoVendaLogFrag_rvRegistros)).setAdapter(new ConsultaOnLineView.LinhaAdapter(mLinhas, mCampos, null));
        // Null rows show the empty text only when mVazioSemResultado is true, as on the log tab,
        // and hide it on the delivery tab; an empty list shows it on both.
        boolean vazio = mLinhas == null ? mVazioSemResultado : mLinhas.isEmpty();
        getView().findViewById(R.id.PedidoVendaLogFrag_tvVazio).setVisibility(vazio ? View.VISIBLE : View.GONE);
    }
}
