/*
 * Adds a float count to the product parcel, so an order item can carry its counted quantity
 * between screens and meet PedidoConferenciaItemInterface. The private Parcel constructor reads
 * the parent's fields first and then the count, in the order writeToParcel writes them. CREATOR
 * rebuilds instances through that constructor. The interface getters forward to the parent's id,
 * barcode and description.
 */
package br.com.syrotix.barcodereader.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import genericFutura.model.pedido.PedidoConferenciaItemInterface;

public class BarcodeReaderConferenciaItemParcelable extends BarcodeReaderProdutoParcelable implements PedidoConferenciaItemInterface {

    public static final Parcelable.Creator<BarcodeReaderConferenciaItemParcelable> CREATOR = new Parcelable.Creator<BarcodeReaderConferenciaItemParcelable>() {
        @Override
        public BarcodeReaderConferenciaItemParcelable createFromParcel(Parcel p) {
            return new BarcodeReaderConferenciaItemParcelable(p);
        }

        @Override
        public BarcodeReaderConferenciaItemParcelable[] newArray(int size) {
            return new BarcodeReaderConferenciaItemParcelable[size];
        }
    };
    /**
     * Counted quantity for this item. It is 0 after the public constructor and is carried only by
     * the float written after the parent's data.
     */
    private float mContagem;

    public BarcodeReaderConferenciaItemParcelable() {
        super();
    }

    private BarcodeReaderConferenciaItemParcelable(Parcel in) {
        super(in);
        // Must come after super(in) has consumed the parent's data. Reading it earlier would shift
        // every later field.
        mContagem = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mContagem);
    }

    @Override
    public int getProdutoInteger() {
        return super.getIdProduto();
    }

    @Override
    public void setSequencia(int pValue) {
        super.setSequencia(pValue);
    }

    @Override
    public String getProdutoCodigoBarra() {
        return super.getCodBarra();
    }

    @Override
    public String getProdutoDescricao() {
        return super.getDescricao();
    }

    @Override
    public float getContagem() {
        return mContagem;
    }

    @Override
    public void setContagem(float pContagem) {
        mContagem = pContagem;
    }

}
