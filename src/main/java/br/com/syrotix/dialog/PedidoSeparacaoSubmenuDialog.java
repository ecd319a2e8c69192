package br.com.syrotix.dialog;

import android.app.Activity;

import br.com.syrotix.R;

/**
 * Menu de um pedido na lista de separação: iniciar uma separação nova, ou editar / visualizar a
 * existente.
 */
public class PedidoSeparacaoSubmenuDialog extends PedidoSubmenuDialog {

    /**
     * A ordem é gravada: o ordinal vai no extra "operacao" de PedidoSeparacaoView.
     */
    public enum PedidoSeparacaoSubmenuSubMenuTipo {
        INICIAR,
        EDITAR,
        VISUALIZAR
    }

    public enum DialogSeparacaoDescricaoView {
        SEPARACAO(R.string.submenu_separacao_pedido);

        final int mDescricao;

        DialogSeparacaoDescricaoView(int pDescricao) {
            mDescricao = pDescricao;
        }
    }

    public interface OnPedidoSeparacaoSubMenuClick {
        void SubMenuClick(PedidoSeparacaoSubmenuSubMenuTipo pTipo, int pPedidoSeparacaoID, int pPedidoID, int pUsuarioID);
    }

    private OnPedidoSeparacaoSubMenuClick mOnClick;

    public void setOnPedidoSeparacaoSubMenuClick(OnPedidoSeparacaoSubMenuClick pOnClick) {
        mOnClick = pOnClick;
    }

    public void show(Activity activity, final Integer pPedidoSeparacaoID, final Integer pPedidoID, final Integer pUsuarioID, DialogSeparacaoDescricaoView pDescricao) {
        mostrar(activity, pDescricao.mDescricao, pPedidoID, new OnOpcao() {
            @Override
            public void onOpcao(int pTipo) {
                mOnClick.SubMenuClick(PedidoSeparacaoSubmenuSubMenuTipo.values()[pTipo], pPedidoSeparacaoID, pPedidoID, pUsuarioID);
            }
        });
    }
}
