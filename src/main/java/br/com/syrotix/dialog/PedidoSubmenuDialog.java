/*
 * Base for the conference and separation submenus. Subclasses switch options on through the three
 * setters and then call mostrar. mostrar lists only the enabled options and maps the tapped row
 * back to its fixed index 0, 1 or 2. Subclasses turn that index into their own enum with
 * values()[index], so TEXTOS, mLigadas and those enums must keep the same order. The flags are
 * instance state and stay set across calls to mostrar.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;

import java.util.ArrayList;

/**
 * Base dos menus de conferência e de separação: lista iniciar, editar e visualizar (as ligadas), com
 * o botão Cancelar, e devolve o ordinal da opção escolhida (INICIAR, EDITAR, VISUALIZAR, nessa ordem).
 */
abstract class PedidoSubmenuDialog {

    interface OnOpcao {
        void onOpcao(int pTipo);
    }

    /**
     * Index 0 is iniciar, 1 editar and 2 visualizar, matching mLigadas and the subclass enums.
     */
    private static final int[] TEXTOS = {R.string.submenu_iniciar, R.string.submenu_editar, R.string.submenu_visualizar};

    /**
     * All false until a setter is called; with none enabled the list is empty and only Cancelar
     * shows.
     */
    private final boolean[] mLigadas = new boolean[3];

    public void setIniciar(boolean pIniciar) {
        mLigadas[0] = pIniciar;
    }

    public void setEditar(boolean pEditar) {
        mLigadas[1] = pEditar;
    }

    public void setVisualizar(boolean pVisualizar) {
        mLigadas[2] = pVisualizar;
    }

    void mostrar(Activity pActivity, int pDescricao, Integer pPedidoID, final OnOpcao pOnOpcao) {
        // Maps each list row to its fixed index: with only editar and visualizar enabled, row 0
        // returns 1 and row 1 returns 2.
        final ArrayList<Integer> vOpcoes = new ArrayList<>();
        ArrayList<String> vTextos = new ArrayList<>();
        for (int i = 0; i < TEXTOS.length; i++) {
            if (mLigadas[i]) {
                vOpcoes.add(i);
                vTextos.add(pActivity.getString(TEXTOS[i]));
            }
        }
        // The title resource is formatted with the order id as its argument.
        new AlertDialog.Builder(pActivity)
                .setTitle(pActivity.getString(pDescricao, pPedidoID))
                .setItems(vTextos.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the row position, translated through vOpcoes before reaching
                        // the subclass.
                        pOnOpcao.onOpcao(vOpcoes.get(which));
                    }
                })
                .setNegativeButton(R.string.Cancelar, null)
                .show();
    }
}
