/*
 * Loads the promotions in force today from pedido_desconto into four lists by abrangencia, plus
 * the products of multi-product promotions, and caches the result in a static instance.
 * getInstance(Context) always rebuilds and replaces the cache; getInstance() builds only when none
 * exists. Getters hand out the live lists, so a change made by one caller is seen by every later
 * caller of that instance. "Today" is the device date at load time, so the cache reflects the day
 * it was built until rebuilt.
 */
package genericFutura.config.promocao;

import android.content.Context;
import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Promoções de venda vigentes hoje (tabelas pedido_desconto e pedido_desconto_item), separadas
 * pela abrangência de cada promoção.
 */
public class PedidoDescontoVendaDB {
    /** Abrangência da promoção (coluna abrangencia de pedido_desconto). */
    public enum PedidoDescontoAbrangencia {
        /**
         * abrangencia stores the ordinal, so this order must match the stored values and the
         * ordinal bound in the item query.
         */
        GLOBAL,
        GLOBAL_VARIEDADE,
        PRODUTO,
        MULTI_PRODUTO
    }

    /**
     * Both placeholders receive today's date; a null start or end leaves that side open, and
     * date() compares only the day, so a promotion is in force on its first and last day.
     */
    private static final String VIGENTE = "(d.data_inicio is null or date(d.data_inicio) <= date(?)) and (d.data_fim is null or date(d.data_fim) >= date(?))";

    private static PedidoDescontoVendaDB sInstance;

    private final ArrayList<PedidoDescontoB> mListaPedidoDescontoGlobal = new ArrayList<>();
    private final ArrayList<PedidoDescontoB> mListaPedidoDescontoGlobalVariedade = new ArrayList<>();
    private final ArrayList<PedidoDescontoB> mListaPedidoDescontoProduto = new ArrayList<>();
    private final ArrayList<PedidoDescontoB> mListaPedidoDescontoMultiProduto = new ArrayList<>();
    private final ArrayList<PedidoDescontoItemB> mListaPedidoDescontoMultiProdutoItem = new ArrayList<>();

    /** Recarrega as promoções vigentes. */
    public static PedidoDescontoVendaDB getInstance(Context context) {
        // The instance is fully loaded before being published, so if carregar throws, sInstance
        // keeps its previous value.
        PedidoDescontoVendaDB db = new PedidoDescontoVendaDB();
        db.carregar();
        sInstance = db;
        return sInstance;
    }

    /** As promoções já carregadas (carrega na primeira vez). */
    public static PedidoDescontoVendaDB getInstance() {
        if (sInstance == null) {
            PedidoDescontoVendaDB db = new PedidoDescontoVendaDB();
            db.carregar();
            sInstance = db;
        }
        return sInstance;
    }

    private void carregar() {
        // Locale.US keeps ASCII digits in the yyyy-MM-dd text passed to SQLite date().
        String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String[] args = new String[]{hoje, hoje};

        try (Cursor c = BaseDados.getInstance().select("select d.* from pedido_desconto d where " + VIGENTE + " order by d._id", args)) {
            while (c.moveToNext()) {
                PedidoDescontoB desconto = new PedidoDescontoB(c);
                // Each row goes into exactly one list; an abrangencia outside the enum throws
                // ArrayIndexOutOfBoundsException.
                switch (PedidoDescontoAbrangencia.values()[c.getInt(c.getColumnIndexOrThrow("abrangencia"))]) {
                    case GLOBAL:
                        mListaPedidoDescontoGlobal.add(desconto);
                        break;
                    case GLOBAL_VARIEDADE:
                        mListaPedidoDescontoGlobalVariedade.add(desconto);
                        break;
                    case PRODUTO:
                        mListaPedidoDescontoProduto.add(desconto);
                        break;
                    case MULTI_PRODUTO:
                        mListaPedidoDescontoMultiProduto.add(desconto);
                        break;
                }
            }
        }

        // The same vigency filter and the MULTI_PRODUTO ordinal keep these items in line with the
        // multi-product list; only fk_produto is kept, so items are not tied back to their
        // promotion here.
        try (Cursor c = BaseDados.getInstance().select("select i.* from pedido_desconto_item i inner join pedido_desconto d on (d._id = i.fk_pedido_desconto) where d.abrangencia = ? and " + VIGENTE + " order by i._id",
                new String[]{String.valueOf(PedidoDescontoAbrangencia.MULTI_PRODUTO.ordinal()), hoje, hoje})) {
            while (c.moveToNext())
                mListaPedidoDescontoMultiProdutoItem.add(new PedidoDescontoItemB(c));
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<PedidoDescontoB> getmListaPedidoDescontoGlobal() {
        return mListaPedidoDescontoGlobal;
    }

    public ArrayList<PedidoDescontoB> getmListaPedidoDescontoGlobalVariedade() {
        return mListaPedidoDescontoGlobalVariedade;
    }

    public ArrayList<PedidoDescontoB> getListaPedidoDescontoProduto() {
        return mListaPedidoDescontoProduto;
    }

    public ArrayList<PedidoDescontoB> getListaPedidoDescontoMultiProduto() {
        return mListaPedidoDescontoMultiProduto;
    }

    public ArrayList<PedidoDescontoItemB> getListaPedidoDescontoMultiProdutoItem() {
        return mListaPedidoDescontoMultiProdutoItem;
    }
}
