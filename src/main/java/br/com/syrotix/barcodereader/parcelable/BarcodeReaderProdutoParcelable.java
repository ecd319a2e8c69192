/*
 * Carries one product read by the camera across an Intent or Bundle: product and barcode ids,
 * sequence, barcode, description, quantity, value and the order flag. writeToParcel and the Parcel
 * constructor handle the same eight fields in the same order. CREATOR is what Android uses to
 * rebuild the object from a Parcel.
 */
package br.com.syrotix.barcodereader.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Produto lido pela câmera, passado entre a tela de leitura e quem a chamou. As subclasses
 * acrescentam os seus campos depois destes no Parcel.
 */
public class BarcodeReaderProdutoParcelable implements Parcelable {

    /**
     * This CREATOR always builds the base class, so a subclass needs its own CREATOR to come back
     * as itself.
     */
    public static final Parcelable.Creator<BarcodeReaderProdutoParcelable> CREATOR = new Parcelable.Creator<BarcodeReaderProdutoParcelable>() {
        @Override
        public BarcodeReaderProdutoParcelable createFromParcel(Parcel p) {
            return new BarcodeReaderProdutoParcelable(p);
        }

        @Override
        public BarcodeReaderProdutoParcelable[] newArray(int size) {
            return new BarcodeReaderProdutoParcelable[size];
        }
    };

    private int mIdProduto;
    /**
     * Boxed so it can be null; writeValue and readValue keep that null through the Parcel.
     */
    private Integer mIdCodBarra;
    private int mSequencia;
    private String mCodBarra;
    private String mDescricao;
    private float mQuantidade;
    private float mValor;
    private boolean mPedido;

    public BarcodeReaderProdutoParcelable() {
    }

    /**
     * Lê na mesma ordem em que writeToParcel grava.
     */
    protected BarcodeReaderProdutoParcelable(Parcel in) {
        // A subclass constructor calls this first and then reads its own fields, matching a
        // writeToParcel that calls the super version before writing its own.
        mIdProduto = in.readInt();
        mIdCodBarra = (Integer) in.readValue(Integer.class.getClassLoader());
        mSequencia = in.readInt();
        mCodBarra = in.readString();
        mDescricao = in.readString();
        mQuantidade = in.readFloat();
        mValor = in.readFloat();
        // Any non-zero int reads as true; writeToParcel writes 1 or 0.
        mPedido = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIdProduto);
        dest.writeValue(mIdCodBarra);
        dest.writeInt(mSequencia);
        dest.writeString(mCodBarra);
        dest.writeString(mDescricao);
        dest.writeFloat(mQuantidade);
        dest.writeFloat(mValor);
        dest.writeInt(mPedido ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the contents.
        return 0;
    }

    public int getIdProduto() {
        return mIdProduto;
    }

    public void setIdProduto(int pIdProduto) {
        mIdProduto = pIdProduto;
    }

    public void setIdCodBarra(Integer pIdCodBarra) {
        mIdCodBarra = pIdCodBarra;
    }

    public int getSequencia() {
        return mSequencia;
    }

    public void setSequencia(int pSequencia) {
        mSequencia = pSequencia;
    }

    public String getCodBarra() {
        return mCodBarra;
    }

    public void setCodBarra(String pCodBarra) {
        mCodBarra = pCodBarra;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String pDescricao) {
        mDescricao = pDescricao;
    }

    public float getQuantidade() {
        return mQuantidade;
    }

    public void setQuantidade(float pQuantidade) {
        mQuantidade = pQuantidade;
    }

    public float getValor() {
        return mValor;
    }

    public void setValor(float pValor) {
        mValor = pValor;
    }

    /**
     * Item que já estava na lista antes da leitura (não editável na tela de leitura).
     */
    public boolean isPedido() {
        return mPedido;
    }

    public void setIsPedido(boolean pPedido) {
        mPedido = pPedido;
    }
}
