package br.com.syrotix.dialog;

import android.app.Activity;

import br.com.syrotix.R;

import java.util.ArrayList;

/**
 * Menu de um pedido na lista de conferência de entrega: iniciar, editar ou visualizar a
 * conferência.
 */
public class PedidoConferenciaEntregaSubmenuDialog {

    /**
     * Mesmas constantes, na mesma ordem, de PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo:
     * PedidoConferenciaEntregaView lê o ordinal do extra "operacao" com aquele enum.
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
        CONFERENCIA(R.string.submenu_conferencia_entrega);

        final int mDescricao;

        DialogConferenciaDescricaoView(int pDescricao) {
            mDescricao = pDescricao;
        }
    }

    public interface OnPedidoConferenciaSubMenuClick {
        void SubMenuClick(PedidoConferenciaSubmenuSubMenuTipo pTipo, int pPedidoConferenciaID, int pPedidoID, int pUsuarioID);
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

        PedidoConferenciaSubmenuDialog.mostrar(activity, activity.getString(pDescricao.mDescricao, pPedidoID), vTextos, new PedidoConferenciaSubmenuDialog.OnOpcao() {
            @Override
            public void onOpcao(int pOpcao) {
                mOnClick.SubMenuClick(vOpcoes.get(pOpcao), pPedidoConferenciaID, pPedidoID, pUsuarioID);
            }
        });
    }
}
