package br.com.syrotix.dialog;

import android.app.Activity;

import br.com.syrotix.R;

/**
 * Menu de um pedido na lista de conferência do processo de venda: iniciar uma conferência nova, ou
 * editar / visualizar a existente. Devolve a opção com os ids recebidos em show.
 */
public class PedidoConferenciaSubmenuDialog extends PedidoSubmenuDialog {

    /**
     * A ordem é gravada: o ordinal vai no extra "operacao" das telas de conferência, e
     * PedidoConferenciaEntregaSubmenuDialog repete as mesmas constantes na mesma ordem.
     */
    public enum PedidoConferenciaSubmenuSubMenuTipo {
        INICIAR,
        EDITAR,
        VISUALIZAR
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
