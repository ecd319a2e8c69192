package genericFutura.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.text.DecimalFormat;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

/** Utilidades comuns das telas genéricas. */
public class GenericUtils {
    /** Impede a rotação enquanto uma consulta está em andamento. */
    public static void lockOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Valor com as casas decimais dos parâmetros. */
    public static String formatarValor(float valor) {
        return new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols()).format(valor);
    }

    /** Quantidade com as casas decimais de quantidade dos parâmetros. */
    public static String formatarQuantidade(float quantidade) {
        return new DecimalFormat(Parametros.getInstace().getCasasDecimaisQuantidadeMask(), FuncoesUteis.getDecimalFormatSymbols()).format(quantidade);
    }

    /** Cliente marcado como negativado no cadastro local. */
    public static boolean clienteNegativado(Integer clienteId) {
        String negativado = BaseDados.getInstance().getLoockup(String.valueOf(clienteId), "cadastro", "_id", "negativado", null);
        return negativado != null && !negativado.equals("0");
    }
}
