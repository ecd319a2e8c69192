/*
 * Shows each lot of an order item as one row with lot number, quantity, and manufacture and expiry
 * dates. It forwards the row's delete button and long press to the OnLoteItemClickListener. The
 * adapter keeps the caller's list object itself, so the caller changes that list and then notifies
 * the adapter.
 */
package br.com.syrotix.adaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;

import genericFutura.model.pedido.ProdutoPedidoLote;
import genericFutura.utils.GenericUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lista dos lotes de um item do pedido. O toque longo carrega o lote para edição e o botão da
 * linha pede a exclusão.
 */
public class ProdutoPedidoLoteAdapter extends RecyclerView.Adapter<ProdutoPedidoLoteAdapter.ViewHolder> {

    /**
     * Delete receives only the lot's id, while the long press receives the whole lot.
     */
    public interface OnLoteItemClickListener {
        void onDeleteClick(Integer id);

        void onLongClick(ProdutoPedidoLote item);
    }

    private final List<ProdutoPedidoLote> mLotes;
    private final OnLoteItemClickListener mListener;

    public ProdutoPedidoLoteAdapter(List<ProdutoPedidoLote> pLotes, OnLoteItemClickListener pListener) {
        mLotes = pLotes;
        mListener = pListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;

        public ViewHolder(LinearLayout pLayout) {
            super(pLayout);
            mLayout = pLayout;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        // Inflated without attaching, since RecyclerView adds the row to the parent itself; the
        // cast requires the layout's root to be a LinearLayout.
        return new ViewHolder((LinearLayout) LayoutInflater.from(pParent.getContext()).inflate(R.layout.produto_pedido_lote_item, pParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder pHolder, int pPosition) {
        final ProdutoPedidoLote vLote = mLotes.get(pPosition);
        LinearLayout vLayout = pHolder.mLayout;

        ((TextView) vLayout.findViewById(R.id.ProdutoPedidoLote_tvNroLote)).setText(vLote.getNro_lote());
        ((TextView) vLayout.findViewById(R.id.ProdutoPedidoLote_tvQuantidade)).setText(GenericUtils.formatarQuantidade(vLote.getQuantidade().floatValue()));
        ((TextView) vLayout.findViewById(R.id.ProdutoPedidoLote_tvDataFabricacao)).setText(formatarData(vLote.getData_fabricacao()));
        ((TextView) vLayout.findViewById(R.id.ProdutoPedidoLote_tvDataValidade)).setText(formatarData(vLote.getData_validade()));

        // Listeners are set again on every bind because holders are reused for other positions;
        // each one captures the lot of this bind.
        vLayout.findViewById(R.id.ProdutoPedidoLote_imgExcluir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteClick(vLote.getId());
            }
        });
        vLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(vLote);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLotes.size();
    }

    private static String formatarData(Date pData) {
        // A null date shows as empty text; other dates use day/month/four-digit year with the
        // default locale.
        return pData == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(pData);
    }
}
