/*
 * Immutable pair of product id and chosen quantity that the grid dialog hands to
 * IProdutoGradeResult, parcelled as an int followed by a float.
 */
package br.com.syrotix.produtograde;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Produto escolhido na grade, com a quantidade informada.
 */
public class ProdutoGradeItemParcelable implements Parcelable {

    public static final Parcelable.Creator<ProdutoGradeItemParcelable> CREATOR = new Parcelable.Creator<ProdutoGradeItemParcelable>() {
        @Override
        public ProdutoGradeItemParcelable createFromParcel(Parcel p) {
            // Reads the int and then the float, the same order writeToParcel uses.
            return new ProdutoGradeItemParcelable(p.readInt(), p.readFloat());
        }

        @Override
        public ProdutoGradeItemParcelable[] newArray(int size) {
            return new ProdutoGradeItemParcelable[size];
        }
    };

    private final Integer mId;
    private final float mQuantidade;

    public ProdutoGradeItemParcelable(Integer pId, float pQuantidade) {
        mId = pId;
        mQuantidade = pQuantidade;
    }

    public Integer getId() {
        return mId;
    }

    public float getQuantidade() {
        return mQuantidade;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mId is unboxed here, so a null id throws NullPointerException when parcelling.
        dest.writeInt(mId);
        dest.writeFloat(mQuantidade);
    }
}
