package futura.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.syrotix.R;

/**
 * Escolha de uma constante de um enum numa lista. Sem opcional, o diálogo só fecha com uma
 * escolha; com opcional, também pode ser cancelado.
 */
public class EnumSelectorDialog<E extends Enum<E>> {
    public interface OnSingleChoiceSelectionListener {
        void onItemSelected(Enum item);

        void onCancel();
    }

    private final Activity mActivity;
    private final String mTitulo;
    private final E[] mItens;
    private boolean mOpcional = true;

    /** @param itens constantes oferecidas; null oferece todas do enum */
    public EnumSelectorDialog(Activity activity, String titulo, E[] itens, Class<E> classe) {
        mActivity = activity;
        mTitulo = titulo;
        mItens = itens != null ? itens : classe.getEnumConstants();
    }

    public void setOpcional(boolean opcional) {
        mOpcional = opcional;
    }

    public void openSingleChoiceSelection(E selecionado, final OnSingleChoiceSelectionListener listener) {
        String[] textos = new String[mItens.length];
        int marcado = -1;
        for (int i = 0; i < mItens.length; i++) {
            textos[i] = mItens[i].toString();
            if (mItens[i] == selecionado)
                marcado = i;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(mTitulo)
                .setCancelable(mOpcional)
                .setSingleChoiceItems(textos, marcado, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onItemSelected(mItens[which]);
                });
        if (mOpcional) {
            builder.setNegativeButton(R.string.uilib_cancelar, (dialog, which) -> listener.onCancel());
            builder.setOnCancelListener(dialog -> listener.onCancel());
        }
        builder.show();
    }
}
