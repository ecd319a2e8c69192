package br.com.syrotix.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;

import java.util.ArrayList;

/**
 * Menu de um pedido na lista de conferência do processo de venda: iniciar uma conferência nova, ou
 * editar / visualizar a existente. Devolve a opção com os ids recebidos em show.
 */
public class PedidoConferenciaSubmenuDialog {

    /**
     * A ordem é gravada: o ordinal vai no extra "operacao" das telas de conferência, e
     * PedidoConferenciaEntregaSubmenuDialog repete as mesmas constantes na mesma ordem.
     */
    public enum PedidoConferenciaSubmenuSubMenuTipo {
        INICIAR(R.string.submenu_iniciar),
        EDITAR(R.string.submenu_editar),
        VISUALIZAR(R.string.submenu_visualizar);

        final int mDescricao;

        PedidoConferenciaSubmenuSubMenuTipo(int pDescricao) {
            mDescricao = pDescricao;
        }
    }

    public enum DialogConferenciaDescricaoView {
        CONFERENCIA(R.string.submenu_conferencia_pedido);

        final int mDescricao;

        DialogConferenciaDescricaoView(int pDescricao) {
            mDescricao = pDescricao;
        }
    }

    public interface OnPedidoConferenciaSubMenuClick {
        void SubMenuClick(PedidoConferenciaSubmenuSubMenuTipo pTipo, int pPedidoConferenciaID, int pPedidoID, int pUsuarioID);
    }

    /**
     * Opção escolhida no menu, pela posição em que foi listada.
     */
    interface OnOpcao {
        void onOpcao(int pOpcao);
    }

    private boolean mIniciar;
    private boolean mEditar;
    private boolean mVisualizar;
    private OnPedidoConferenciaSubMenuClick mOnClick;

    public void setIniciar(boolean pIniciar) {
        mIniciar = pIniciar;
    }

    public void setEditar(boolean pEditar) {
        mEditar = pEditar;
    }

    public void setVisualizar(boolean pVisualizar) {
        mVisualizar = pVisualizar;
    }

    public void setOnPedidoConferenciaSubMenuClick(OnPedidoConferenciaSubMenuClick pOnClick) {
        mOnClick = pOnClick;
    }

    public void show(Activity activity, final Integer pPedidoConferenciaID, final Integer pPedidoID, final Integer pUsuarioID, DialogConferenciaDescricaoView pDescricao) {
        final ArrayList<PedidoConferenciaSubmenuSubMenuTipo> vOpcoes = new ArrayList<>();
        ArrayList<Integer> vTextos = new ArrayList<>();
        for (PedidoConferenciaSubmenuSubMenuTipo vTipo : PedidoConferenciaSubmenuSubMenuTipo.values()) {
            if ((vTipo == PedidoConferenciaSubmenuSubMenuTipo.INICIAR && mIniciar) || (vTipo == PedidoConferenciaSubmenuSubMenuTipo.EDITAR && mEditar)
                    || (vTipo == PedidoConferenciaSubmenuSubMenuTipo.VISUALIZAR && mVisualizar)) {
                vOpcoes.add(vTipo);
                vTextos.add(vTipo.mDescricao);
            }
        }

        mostrar(activity, activity.getString(pDescricao.mDescricao, pPedidoID), vTextos, new OnOpcao() {
            @Override
            public void onOpcao(int pOpcao) {
                mOnClick.SubMenuClick(vOpcoes.get(pOpcao), pPedidoConferenciaID, pPedidoID, pUsuarioID);
            }
        });
    }

    /**
     * Lista de opções com o botão Cancelar, comum aos menus de conferência e de separação.
     */
    static void mostrar(Activity pActivity, String pTitulo, ArrayList<Integer> pTextos, final OnOpcao pOnOpcao) {
        String[] vTextos = new String[pTextos.size()];
        for (int i = 0; i < vTextos.length; i++) {
            vTextos[i] = pActivity.getString(pTextos.get(i));
        }
        new AlertDialog.Builder(pActivity)
                .setTitle(pTitulo)
                .setItems(vTextos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pOnOpcao.onOpcao(which);
                    }
                })
                .setNegativeButton(R.string.Cancelar, null)
                .show();
    }
}
