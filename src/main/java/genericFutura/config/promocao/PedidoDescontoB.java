/*
 * Holds one pedido_desconto row as final fields, copied from the current cursor row at
 * construction so the object stays usable after the cursor moves or closes. PedidoDescontoVendaDB
 * creates these while loading promotions and sorts them into lists, and callers read them through
 * the getters.
 */
package genericFutura.config.promocao;

import android.database.Cursor;

import genericFutura.model.geral.ParametrosTipos;

/** Promoção de venda (linha de pedido_desconto). */
public class PedidoDescontoB {
    private final int mId;
    private final int mFk_empresa;
    private final int mFk_produto;
    /**
     * Kept as an enum, not the stored ordinal.
     */
    private final ParametrosTipos.PedidoDescontoTipo mTipo;
    private final float mProduto_desconto;
    private final float mLevex_quant_leve;
    private final float mLevex_quant_pague;
    private final float mAcimax_quantidade;
    private final float mAcimax_desconto;
    private final float mTrtb_quantidade;
    private final float mMulti_quantidade;
    private final float mMulti_desconto_variavel;

    /**
     * Package-private: built only inside this package from a cursor already positioned on a row.
     * getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any of these
     * columns, so the select must return all of them, as "d.*" does.
     */
    PedidoDescontoB(Cursor c) {
        mId = c.getInt(c.getColumnIndexOrThrow("_id"));
        mFk_empresa = c.getInt(c.getColumnIndexOrThrow("fk_empresa"));
        mFk_produto = c.getInt(c.getColumnIndexOrThrow("fk_produto"));
        // tipo is stored as the ordinal of PedidoDescontoTipo; a value outside the enum throws
        // ArrayIndexOutOfBoundsException, and reordering the constants changes the meaning of
        // stored rows.
        mTipo = ParametrosTipos.PedidoDescontoTipo.values()[c.getInt(c.getColumnIndexOrThrow("tipo"))];
        mProduto_desconto = c.getFloat(c.getColumnIndexOrThrow("produto_desconto"));
        mLevex_quant_leve = c.getFloat(c.getColumnIndexOrThrow("levex_quant_leve"));
        mLevex_quant_pague = c.getFloat(c.getColumnIndexOrThrow("levex_quant_pague"));
        mAcimax_quantidade = c.getFloat(c.getColumnIndexOrThrow("acimax_quantidade"));
        mAcimax_desconto = c.getFloat(c.getColumnIndexOrThrow("acimax_desconto"));
        mTrtb_quantidade = c.getFloat(c.getColumnIndexOrThrow("trtb_quantidade"));
        mMulti_quantidade = c.getFloat(c.getColumnIndexOrThrow("multi_quantidade"));
        mMulti_desconto_variavel = c.getFloat(c.getColumnIndexOrThrow("multi_desconto_variavel"));
    }

    public int getId() {
        return mId;
    }

    public int getFk_empresa() {
        return mFk_empresa;
    }

    public int getFk_produto() {
        return mFk_produto;
    }

    public ParametrosTipos.PedidoDescontoTipo getTipo() {
        return mTipo;
    }

    public float getProduto_desconto() {
        return mProduto_desconto;
    }

    public float getLevex_quant_leve() {
        return mLevex_quant_leve;
    }

    public float getLevex_quant_pague() {
        return mLevex_quant_pague;
    }

    public float getAcimax_quantidade() {
        return mAcimax_quantidade;
    }

    public float getAcimax_desconto() {
        return mAcimax_desconto;
    }

    public float getTrtb_quantidade() {
        return mTrtb_quantidade;
    }

    public float getMulti_quantidade() {
        return mMulti_quantidade;
    }

    public float getMulti_desconto_variavel() {
        return mMulti_desconto_variavel;
    }
}
