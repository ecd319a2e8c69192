/*
 * Carries one catalog order line (product card data, unit price and ordered quantity) between
 * Android components inside a Parcel. The protected constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR sends unparcelling to that constructor, so the two
 * field lists must always change together. The public no-argument constructor and the setters
 * build an instance by hand, and any field never set stays 0 or null.
 */
package br.com.syrotix.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Item do pedido digitado no catálogo: o produto (dados do cartão do catálogo), o valor unitário
 * da tabela de preço e a quantidade pedida.
 */
public class PedidoItemParcelable implements Parcelable {

    private int mId;
    private String mDescricao;
    private String mCodBarra;
    private String mReferencia;
    private String mUnidade1;
    private String mUnidade2;
    /**
     * Float fields left unset stay 0, which a reader cannot tell apart from an explicit zero.
     */
    private float mFatorConversao;
    private float mItensCaixa;
    private float mValor;
    private float mQuantidade;
    private String mFoto;
    private String mFotoLow;

    public PedidoItemParcelable() {
    }

    /**
     * Reads in the same sequence as writeToParcel: one int, five strings, four floats, two
     * strings; any mismatch shifts every later field.
     */
    protected PedidoItemParcelable(Parcel in) {
        mId = in.readInt();
        mDescricao = in.readString();
        mCodBarra = in.readString();
        mReferencia = in.readString();
        mUnidade1 = in.readString();
        mUnidade2 = in.readString();
        mFatorConversao = in.readFloat();
        mItensCaixa = in.readFloat();
        mValor = in.readFloat();
        mQuantidade = in.readFloat();
        mFoto = in.readString();
        mFotoLow = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor, so a new field must
        // be appended at the same position in both methods.
        dest.writeInt(mId);
        // Parcel.writeString accepts null and readString gives null back, so unset text fields
        // survive the round trip.
        dest.writeString(mDescricao);
        dest.writeString(mCodBarra);
        dest.writeString(mReferencia);
        dest.writeString(mUnidade1);
        dest.writeString(mUnidade2);
        dest.writeFloat(mFatorConversao);
        dest.writeFloat(mItensCaixa);
        dest.writeFloat(mValor);
        dest.writeFloat(mQuantidade);
        dest.writeString(mFoto);
        dest.writeString(mFotoLow);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by the Parcelable contract: Android looks up this static field by name to rebuild
     * single instances and arrays.
     */
    public static final Creator<PedidoItemParcelable> CREATOR = new Creator<PedidoItemParcelable>() {
        @Override
        public PedidoItemParcelable createFromParcel(Parcel in) {
            return new PedidoItemParcelable(in);
        }

        @Override
        public PedidoItemParcelable[] newArray(int size) {
            // The array comes back with null slots for the framework to fill.
            return new PedidoItemParcelable[size];
        }
    };

    //region Propriedades

    /** Id do produto. */
    public int getId() {
        return mId;
    }

    public void setId(int pId) {
        mId = pId;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String pDescricao) {
        mDescricao = pDescricao;
    }

    public String getCodBarra() {
        return mCodBarra;
    }

    public void setCodBarra(String pCodBarra) {
        mCodBarra = pCodBarra;
    }

    public String getReferencia() {
        return mReferencia;
    }

    public void setReferencia(String pReferencia) {
        mReferencia = pReferencia;
    }

    public String getUnidade1() {
        return mUnidade1;
    }

    public void setUnidade1(String pUnidade1) {
        mUnidade1 = pUnidade1;
    }

    public String getUnidade2() {
        return mUnidade2;
    }

    public void setUnidade2(String pUnidade2) {
        mUnidade2 = pUnidade2;
    }

    public float getFatorConversao() {
        return mFatorConversao;
    }

    public void setFatorConversao(float pFatorConversao) {
        mFatorConversao = pFatorConversao;
    }

    public float getItensCaixa() {
        return mItensCaixa;
    }

    public void setItensCaixa(float pItensCaixa) {
        mItensCaixa = pItensCaixa;
    }

    /** Valor unitário. */
    public float getValor() {
        return mValor;
    }

    public void setValor(float pValor) {
        mValor = pValor;
    }

    public float getQuantidade() {
        return mQuantidade;
    }

    public void setQuantidade(float pQuantidade) {
        mQuantidade = pQuantidade;
    }

    public String getFoto() {
        return mFoto;
    }

    public void setFoto(String pFoto) {
        mFoto = pFoto;
    }

    public String getFotoLow() {
        return mFotoLow;
    }

    public void setFotoLow(String pFotoLow) {
        mFotoLow = pFotoLow;
    }

    //endregion
}
