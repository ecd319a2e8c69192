/*
 * Edits shipping data for a list of PedidoEntrega records, one card per record. The RecyclerView's
 * layout is set up when the activity is created, but no adapter is attached until carregaPedido
 * supplies the list. Each card binds the record's fields through bindroid's UiBinder: the forecast
 * date and the carrier's display name one way, the carrier id and dispatch number two way. Tapping
 * the date opens a date picker that writes into the record, and tapping the carrier field opens a
 * carrier search whose result sets the record's carrier id.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.pedido.PedidoEntrega;
import genericFutura.view.ConsultaView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PedidoEntregaTranspEnvioItensFrag extends Fragment {

    /**
     * The list given to carregaPedido, kept by reference. Bound cards write back into these same
     * PedidoEntrega objects.
     */
    public ArrayList<PedidoEntrega> mControle;
    private RecyclerView recyclerView;

    public PedidoEntregaTranspEnvioItensFrag() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout fragment
        return inflater.inflate(R.layout.fragment_pedido_entrega_transp_envio_itens, null);
    }

    /**
     * iniciaComponentes runs here because it needs getView(), which is only non-null after
     * onCreateView has returned a view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.iniciaComponentes();
    }


    /**
     * Must be called after onActivityCreated, because recyclerView is only assigned there. Each
     * call attaches a fresh adapter over the new list, so every card is rebound.
     */
    public void carregaPedido(ArrayList<PedidoEntrega> pedidoControle){
        mControle = pedidoControle;
        recyclerView.setAdapter(new ItemAdapter());
    }


    private void iniciaComponentes() {
        //Criar o RecyclerView
        recyclerView = getView().findViewById(R.id.PedidoEntregaTranspEnvioItensFrag_rvItens);
        // Phones show one card per row; tablets show a two-column grid.
        if (!FuncoesUteis.isDispositivoTablet(getActivity()))
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); //Mantém uma lista padrão
        else{
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Binds each PedidoEntrega in mControle to an editable card. It also enables or disables all
     * of the card's inputs according to that record's getEditavel().
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            //Cria uma nova visualização
            // Cria uma nova exibição
            CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_transp_envio_view, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Substitua o conteúdo da visualização (invocado pelo gerenciador de layout)
            final PedidoEntrega registro = mControle.get(position);

            //altera campos para readonly ou vice-versa
            FuncoesUteis.SetEnableAllItens(holder.mCardView, registro.getEditavel());


            // Short date style in the locale from FuncoesUteis. It is used only for the one-way
            // display of DataPrevisao, so typing in the field never parses back into the record.
            DateFormat formatoData = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());
            //Data previsao
            UiBinder.bind(new GetLookupDateTextViewTextPropertyString((GetlookupDate) holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getlookupDateDataPrevisao),
                            Property.OnBlinding.FOCUS), registro,
                    "DataPrevisao",
                    BindingMode.ONE_WAY, new ToStringConverter(formatoData));

            //transportadora id
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo),
                            Property.OnBlinding.FOCUS), registro,
                    "Fk_TransportadoraInteger",
                    BindingMode.TWO_WAY);
            //transportadora Fantasia
            UiBinder.bind(holder.mCardView, R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo,
                    "AutoFitTextViewText",
                    registro, "Fk_TransportadoraFantasia",
                    BindingMode.ONE_WAY);

            //transportadora numero Envio
            UiBinder.bind(new EditTextTextPropertyString((EditText) holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_EdNroEnvio),
                            Property.OnBlinding.FOCUS), registro,
                    "NroEnvio",
                    BindingMode.TWO_WAY);


            // The picker's result is written straight to the record. The displayed date then
            // follows through the one-way DataPrevisao binding.
            holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getlookupDateDataPrevisao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData(registro);
                }
            });

            // The same lookup view carries two bindings: the carrier id two way and the carrier's
            // fantasy name one way for display.
            holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsultaView.ConsultaTransportadora(v, getActivity(), new DinamicaConsultaView.DinamicaConsultaResult() {
                        @Override
                        public void OnResult(Object obj, Integer idView) {
                            try {
                                // The result is applied only when it comes from this card's
                                // carrier lookup view. Other view ids are ignored.
                                if (idView == R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo)
                                    registro.setFk_TransportadoraInteger((Integer) obj);
                            } catch (Exception e) {
                                // Any exception from the cast or the setter is shown as an error
                                // message instead of leaving the callback.
                                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list passed to carregaPedido; that list must be non-null.
            return mControle.size();
        }

        /**
         * Only keeps the inflated card; each inner view is found again on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            //Seus holders englobam as Views de cada exibição ao qual vai estar a informação
            public CardView mCardView;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;
            }
        }
    }//ItemAdapter - end

    /**
     * The picker always opens on today's date, not on the record's current DataPrevisao.
     */
    private void setData(final PedidoEntrega registro) {
        Date dataTemp = new Date();

        //Instancia a date view com os dados de hoje.
        DataConsultaView dt = new DataConsultaView();
        // java.util.Date keeps the year as an offset from 1900, so 1900 is added. The month is
        // passed unchanged, as a zero-based value, for example 0 for January.
        dt.Show(getActivity(), dataTemp.getYear() + 1900, dataTemp.getMonth(), dataTemp.getDate(), new DataConsultaView.onResultDate() {
            @Override
            public void OnSetDate(Date data) {
                registro.setDataPrevisao(data);
            }
        });
    }
}
