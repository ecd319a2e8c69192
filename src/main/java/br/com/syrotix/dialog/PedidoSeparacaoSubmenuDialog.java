package br.com.syrotix.dialog;

import android.app.Activity;

import br.com.syrotix.R;

import java.util.ArrayList;

/**
 * Menu de um pedido na lista de separação: iniciar uma separação nova, ou editar / visualizar a
 * existente.
 */
public class PedidoSeparacaoSubmenuDialog {

    /**
     * A ordem é gravada: o ordinal vai no extra "operacao" de PedidoSeparacaoView.
     */
    public enum PedidoSeparacaoSubmenuSubMenuTipo {
        INICIAR(R.string.submenu_iniciar),
        EDITAR(R.string.submenu_editar),
        VISUALIZAR(R.string.submenu_visualizar);

        final int mDescricao;

        PedidoSeparacaoSubmenuSubMenuTipo(int pDescricao) {
            mDescricao = pDescricao;
        }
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

    private boolean mIniciar;
    private boolean mEditar;
    private boolean mVisualizar;
    private OnPedidoSeparacaoSubMenuClick mOnClick;

    public void setIniciar(boolean pIniciar) {
        mIniciar = pIniciar;
    }

    public void setEditar(boolean pEditar) {
        mEditar = pEditar;
    }

    public void setVisualizar(boolean pVisualizar) {
        mVisualizar = pVisualizar;
    }

    public void setOnPedidoSeparacaoSubMenuClick(OnPedidoSeparacaoSubMenuClick pOnClick) {
        mOnClick = pOnClick;
    }

    public void show(Activity activity, final Integer pPedidoSeparacaoID, final Integer pPedidoID, final Integer pUsuarioID, DialogSeparacaoDescricaoView pDescricao) {
        final ArrayList<PedidoSeparacaoSubmenuSubMenuTipo> vOpcoes = new ArrayList<>();
        ArrayList<Integer> vTextos = new ArrayList<>();
        for (PedidoSeparacaoSubmenuSubMenuTipo vTipo : PedidoSeparacaoSubmenuSubMenuTipo.values()) {
            if ((vTipo == PedidoSeparacaoSubmenuSubMenuTipo.INICIAR && mIniciar) || (vTipo == PedidoSeparacaoSubmenuSubMenuTipo.EDITAR && mEditar)
                    || (vTipo == PedidoSeparacaoSubmenuSubMenuTipo.VISUALIZAR && mVisualizar)) {
                vOpcoes.add(vTipo);
                vTextos.add(vTipo.mDescricao);
            }
        }

        PedidoConferenciaSubmenuDialog.mostrar(activity, activity.getString(pDescricao.mDescricao, pPedidoID), vTextos, new PedidoConferenciaSubmenuDialog.OnOpcao() {
            @Override
            public void onOpcao(int pOpcao) {
                mOnClick.SubMenuClick(vOpcoes.get(pOpcao), pPedidoSeparacaoID, pPedidoID, pUsuarioID);
            }
        });
    }
}
