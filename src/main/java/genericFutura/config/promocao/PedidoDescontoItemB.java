package genericFutura.config.promocao;

import android.database.Cursor;

/** Produto de uma promoção multiproduto (linha de pedido_desconto_item). */
public class PedidoDescontoItemB {
    private final int mFk_produto;

    PedidoDescontoItemB(Cursor c) {
        mFk_produto = c.getInt(c.getColumnIndexOrThrow("fk_produto"));
    }

    public int getFk_produto() {
        return mFk_produto;
    }
}
