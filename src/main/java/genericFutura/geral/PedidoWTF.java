package genericFutura.geral;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;

/**
 * Pedido de venda em digitação: a tela de venda guarda aqui o _id do pedido que está digitando. O
 * pedido conta como em digitação enquanto existir no banco com status DIGITACAO.
 */
public class PedidoWTF {

    private static final String PREFERENCIAS = "pedido_wtf";
    private static final String CHAVE_PEDIDO = "pedido_id";

    public static boolean existePedidoEmDigitacao() {
        return existe(CHAVE_PEDIDO);
    }

    /** null quando nenhum pedido foi guardado. */
    public static Integer getPedidoEmDigitacao() {
        return get(CHAVE_PEDIDO);
    }

    /** null esquece o pedido guardado. */
    public static void setPedidoEmDigitacao(Integer pPedidoId) {
        set(CHAVE_PEDIDO, pPedidoId);
    }

    static Integer get(String pChave) {
        SharedPreferences lPreferencias = getPreferencias();
        return lPreferencias.contains(pChave) ? lPreferencias.getInt(pChave, 0) : null;
    }

    static void set(String pChave, Integer pPedidoId) {
        if (pPedidoId == null)
            getPreferencias().edit().remove(pChave).apply();
        else
            getPreferencias().edit().putInt(pChave, pPedidoId).apply();
    }

    static boolean existe(String pChave) {
        Integer lPedidoId = get(pChave);
        if (lPedidoId == null)
            return false;
        String lStatus = BaseDados.getInstance().getLoockup(String.valueOf(lPedidoId), "pedido", "_id", "status", null);
        return lStatus != null && Integer.parseInt(lStatus) == TiposComum.PedidoStatus.DIGITACAO.ordinal();
    }

    private static SharedPreferences getPreferencias() {
        return ApplicationContext.get().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}
