package br.com.syrotix.dialog;

import android.app.Activity;

import br.com.syrotix.R;

/**
 * Menu de um pedido na lista de conferência de entrega: iniciar, editar ou visualizar a
 * conferência.
 */
public class PedidoConferenciaEntregaSubmenuDialog extends PedidoSubmenuDialog {

    /**
     * Mesmas constantes, na mesma ordem, de PedidoConferenciaSubmenuDialog.PedidoConferenciaSubmenuSubMenuTipo:
     * PedidoConferenciaEntregaView lê o ordinal do extra "operacao" com aquele enum.
     */
    public enum PedidoConferenciaSubmenuSubMenuTipo {
        INICIAR,
        EDITAR,
        VISUALIZAR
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

    private OnPedidoConferenciaSubMenuClick mOnClick;

    public void setOnPedidoConferenciaSubMenuClick(OnPedidoConferenciaSubMenuClick pOnClick) {
        mOnClick = pOnClick;
    }

    public void show(Activity activity, final Integer pPedidoConferenciaID, final Integer pPedidoID, final Integer pUsuarioID, DialogConferenciaDescricaoView pDescricao) {
        mostrar(activity, pDescricao.mDescricao, pPedidoID, new OnOpcao() {
            @Override
            public void onOpcao(int pTipo) {
                mOnClick.SubMenuClick(PedidoConferenciaSubmenuSubMenuTipo.values()[pTipo], pPedidoConferenciaID, pPedidoID, pUsuarioID);
            }
        });
    }
}
