/*
 * Parcelable bundle of a replenishment header plus its product list. The list starts empty and is
 * filled through getReposicaoItens before the object is written. The Parcel constructor reads the
 * fields in writeToParcel's order.
 */
package br.com.syrotix.barcodereader.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Cabeçalho de uma reposição (empresa, solicitante, data) com os produtos que ela já tem, levado
 * para a tela de leitura.
 */
public class BarcodeReaderReposicaoParcelable implements Parcelable {

    public static final Parcelable.Creator<BarcodeReaderReposicaoParcelable> CREATOR = new Parcelable.Creator<BarcodeReaderReposicaoParcelable>() {
        @Override
        public BarcodeReaderReposicaoParcelable createFromParcel(Parcel p) {
            return new BarcodeReaderReposicaoParcelable(p);
        }

        @Override
        public BarcodeReaderReposicaoParcelable[] newArray(int size) {
            return new BarcodeReaderReposicaoParcelable[size];
        }
    };

    private String mEmpresaFantasia;
    private String mSolicitadorNome;
    private Date mDataHora;
    /**
     * Initialized here so the list already exists when the Parcel constructor fills it with
     * readTypedList.
     */
    private ArrayList<BarcodeReaderProdutoParcelable> mReposicaoItens = new ArrayList<>();

    public BarcodeReaderReposicaoParcelable(String pEmpresaFantasia, String pSolicitadorNome, Date pDataHora) {
        mEmpresaFantasia = pEmpresaFantasia;
        mSolicitadorNome = pSolicitadorNome;
        mDataHora = pDataHora;
    }

    protected BarcodeReaderReposicaoParcelable(Parcel in) {
        mEmpresaFantasia = in.readString();
        mSolicitadorNome = in.readString();
        long data = in.readLong();
        // -1 stands for a null date; any negative value reads back as null.
        mDataHora = data < 0 ? null : new Date(data);
        // Items are rebuilt with the base product CREATOR.
        in.readTypedList(mReposicaoItens, BarcodeReaderProdutoParcelable.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmpresaFantasia);
        dest.writeString(mSolicitadorNome);
        dest.writeLong(mDataHora == null ? -1 : mDataHora.getTime());
        dest.writeTypedList(mReposicaoItens);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<BarcodeReaderProdutoParcelable> getReposicaoItens() {
        // Returns the live list, not a copy; callers add the items to it directly.
        return mReposicaoItens;
    }

    public String getEmpresaFantasia() {
        return mEmpresaFantasia;
    }

    public String getSolicitadorNome() {
        return mSolicitadorNome;
    }

    public Date getDataHora() {
        return mDataHora;
    }
}
