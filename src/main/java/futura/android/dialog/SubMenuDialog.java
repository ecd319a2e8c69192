package futura.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

import br.com.syrotix.R;

/**
 * Menu de ações de um registro (editar, visualizar, excluir, enviar…): lista só as opções
 * habilitadas e devolve a escolhida com o id do registro.
 */
public class SubMenuDialog {
    /** A ordem é gravada: o ordinal vai no extra "operacao" das telas de cadastro. */
    public enum SubMenuTipo {
        NOVO(R.string.uilib_submenu_novo),
        EDITAR(R.string.uilib_submenu_editar),
        VISUALIZAR(R.string.uilib_submenu_visualizar),
        EXCLUIR(R.string.uilib_submenu_excluir),
        EMAIL(R.string.uilib_submenu_email),
        IMPRIMIR(R.string.uilib_submenu_imprimir),
        IMPRIMIR_DOC_AUXILIAR(R.string.uilib_submenu_imprimir_doc_auxiliar),
        ENVIAR_CLOUD(R.string.uilib_submenu_enviar_cloud),
        RECALCULAR(R.string.uilib_submenu_recalcular),
        BAIXAR(R.string.uilib_submenu_baixar),
        CANCELAR_PEDIDO(R.string.uilib_submenu_cancelar_pedido),
        CANCELAR_BAIXA(R.string.uilib_submenu_cancelar_baixa);

        private final int mDescricao;

        SubMenuTipo(int descricao) {
            mDescricao = descricao;
        }
    }

    /** Assunto do registro, usado no título. */
    public enum DialogDescricaoView {
        VENDA(R.string.uilib_submenu_venda),
        LISTA_IMPRESSAO(R.string.uilib_submenu_lista_impressao),
        BALANCO(R.string.uilib_submenu_balanco),
        COMPRA_INTELIGENTE(R.string.uilib_submenu_compra_inteligente),
        REPOSICAO(R.string.uilib_submenu_reposicao);

        private final int mDescricao;

        DialogDescricaoView(int descricao) {
            mDescricao = descricao;
        }
    }

    public interface OnSubMenuClick {
        void SubMenuClick(SubMenuTipo tipo, long valor);
    }

    private boolean mCancelar;
    private boolean mEditar;
    private boolean mVisualizar;
    private boolean mEMail;
    private boolean mExcluir;
    private boolean mEnviarDataCenter;
    private boolean mReCalcular;
    private boolean mImprimir;
    private boolean mImprimirDocAuxiliar;
    private boolean mBaixar;
    private boolean mCancelarPedido;
    private boolean mCancelarBaixa;

    private OnSubMenuClick mOnSubMenuClick;

    //region Opções
    /** Mostra o botão que fecha o menu sem escolher nada. */
    public void setCancelar(boolean cancelar) {
        mCancelar = cancelar;
    }

    public void setEditar(boolean editar) {
        mEditar = editar;
    }

    public void setVisualizar(boolean visualizar) {
        mVisualizar = visualizar;
    }

    public void setEMail(boolean eMail) {
        mEMail = eMail;
    }

    public void setExcluir(boolean excluir) {
        mExcluir = excluir;
    }

    public void setEnviarDataCenter(boolean enviarDataCenter) {
        mEnviarDataCenter = enviarDataCenter;
    }

    public void setReCalcular(boolean reCalcular) {
        mReCalcular = reCalcular;
    }

    public void setImprimir(boolean imprimir) {
        mImprimir = imprimir;
    }

    public void setImprimirDocAuxiliar(boolean imprimirDocAuxiliar) {
        mImprimirDocAuxiliar = imprimirDocAuxiliar;
    }

    public void setBaixar(boolean baixar) {
        mBaixar = baixar;
    }

    public void setCancelarPedido(boolean cancelarPedido) {
        mCancelarPedido = cancelarPedido;
    }

    public void setCancelarBaixa(boolean cancelarBaixa) {
        mCancelarBaixa = cancelarBaixa;
    }
    //endregion

    public void setOnSubMenuClick(OnSubMenuClick onSubMenuClick) {
        mOnSubMenuClick = onSubMenuClick;
    }

    private boolean isHabilitado(SubMenuTipo tipo) {
        switch (tipo) {
            case EDITAR:
                return mEditar;
            case VISUALIZAR:
                return mVisualizar;
            case EXCLUIR:
                return mExcluir;
            case EMAIL:
                return mEMail;
            case IMPRIMIR:
                return mImprimir;
            case IMPRIMIR_DOC_AUXILIAR:
                return mImprimirDocAuxiliar;
            case ENVIAR_CLOUD:
                return mEnviarDataCenter;
            case RECALCULAR:
                return mReCalcular;
            case BAIXAR:
                return mBaixar;
            case CANCELAR_PEDIDO:
                return mCancelarPedido;
            case CANCELAR_BAIXA:
                return mCancelarBaixa;
            default:
                return false;
        }
    }

    public void show(Activity activity, final long id, DialogDescricaoView descricao) {
        final ArrayList<SubMenuTipo> opcoes = new ArrayList<>();
        ArrayList<String> textos = new ArrayList<>();
        for (SubMenuTipo tipo : SubMenuTipo.values()) {
            if (isHabilitado(tipo)) {
                opcoes.add(tipo);
                textos.add(activity.getString(tipo.mDescricao));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(descricao.mDescricao) + " " + id)
                .setItems(textos.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    mOnSubMenuClick.SubMenuClick(opcoes.get(which), id);
                });
        if (mCancelar)
            builder.setNegativeButton(R.string.uilib_cancelar, null);
        builder.show();
    }
}
