/*
 * Builds the fixed table of menu entries, ITEMS, and the per-screen item type that the base
 * ControleActivity works with. Each AppMenuItem is an immutable record of a menu id, the screen
 * class it opens, its sub-screen chains, an optional access module and a Tipo. The helper item()
 * fills in Tipo.NORMAL, so only the two online-query entries call the constructor directly. The
 * criarItem override makes the base class's item factory return ActivityItemFuturaMobile, which
 * adds a mutable Status to each tracked screen. ValidacaoAcesso and its listener describe a check
 * that reports its outcome through callbacks rather than a return value.
 */
package br.com.syrotix.controle;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.ui.cameraNew.ListaEtiquetaBarcodeCaptureActivity;
import br.com.syrotix.barcodereader.ui.cameraNew.ReposicaoBarcodeCaptureActivity;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.produtoimagem.ProdutoImagemActivity;
import br.com.syrotix.view.*;

import futura.android.controle.ControleActivity;

import genericFutura.controleacesso.ModuloAcesso;

/**
 * Itens de menu do aplicativo (cards da tela principal, menu lateral e action bar) com a tela que
 * cada um abre, as cadeias de sub-telas (para o voltar) e o módulo de acesso. A ordem importa: as
 * buscas por classe param no primeiro item que a contém.
 */
public class ControleActivityFuturaMobile extends ControleActivity {
    /**
     * Records whether a tracked screen is in plain view or in editing. Each
     * ActivityItemFuturaMobile holds one Status, and it starts at NORMAL.
     */
    public enum Status {
        NORMAL, EDICAO
    }

    /**
     * Separates ordinary screens from online queries. In ITEMS only the ConsultaOnlineVendasView
     * and ConsultaOnlineMovCaixaView entries are CONSULTA_ONLINE.
     */
    public enum Tipo {
        NORMAL, CONSULTA_ONLINE
    }

    public interface ValidacaoAcessoListener {
        void onAcessoConcedido();

        void onAcessoNegado(Exception ex);
    }

    /**
     * Runs a check against the activity; the result comes back through one of the two listener
     * methods, with an Exception passed on denial.
     */
    public interface ValidacaoAcesso {
        void onValidar(BaseActivityFuturaMobile activity, ValidacaoAcessoListener listener);
    }

    public static class AppMenuItem {
        private final int mMenuItemId;
        private final Class<?> mActivityClass;
        /**
         * Each inner array is one chain of screens reached from the entry's main screen. For the
         * entrega própria entry the chains are {PedidoEntregaPropriaEnvioView} and
         * {PedidoEntregaPropriaEntregaConsultaView, PedidoEntregaPropriaView}. The value is null
         * when the entry has no sub-screens.
         */
        private final Class[][] mSubActivities;
        /**
         * Null for entries that carry no access module, such as vendas or catálogo.
         */
        private final ModuloAcesso mModuloAcesso;
        private final Tipo mTipo;

        public AppMenuItem(int menuItemId, Class<?> activityClass, Class[][] subActivities, ModuloAcesso moduloAcesso, Tipo tipo) {
            mMenuItemId = menuItemId;
            mActivityClass = activityClass;
            mSubActivities = subActivities;
            mModuloAcesso = moduloAcesso;
            mTipo = tipo;
        }

        public int getMenuItemId() {
            return mMenuItemId;
        }

        public Class getActivityClass() {
            return mActivityClass;
        }

        public Class[][] getSubActivities() {
            return mSubActivities;
        }

        public ModuloAcesso getModuloAcesso() {
            return mModuloAcesso;
        }

        public Tipo getTipo() {
            return mTipo;
        }

        /** Nenhum item do aplicativo exige validação além do módulo de acesso. */
        public ValidacaoAcesso getValidacaoAcesso() {
            return null;
        }

        /**
         * Returns true for every item, with no per-entry variation.
         */
        public boolean isFecharAoVoltar() {
            return true;
        }
    }

    public static class ActivityItemFuturaMobile extends ControleActivity.ActivityItem {
        /**
         * Every new item starts in NORMAL until a screen switches it to EDICAO with setStatus.
         */
        private Status mStatus = Status.NORMAL;

        public ActivityItemFuturaMobile(Class<?> activityClass) {
            super(activityClass);
        }

        public Status getStatus() {
            return mStatus;
        }

        public void setStatus(Status status) {
            mStatus = status;
        }
    }

    /**
     * Shorthand for the common case: every entry built through it gets Tipo.NORMAL.
     */
    private static AppMenuItem item(int menuItemId, Class<?> activityClass, Class[][] subActivities, ModuloAcesso moduloAcesso) {
        return new AppMenuItem(menuItemId, activityClass, subActivities, moduloAcesso, Tipo.NORMAL);
    }

    /**
     * A screen class that appears in more than one entry, as a main screen or in a chain, is
     * matched only by the earlier entry, so moving a line can change which entry owns it. Seven
     * entries carry a FuturaMobileModulo module; the others pass null.
     */
    public static final AppMenuItem[] ITEMS = {
            item(R.id.menu_vendas, PedidoVendaConsultaView.class, new Class[][]{{PedidoVendaView.class, PedidoVendaLogView.class}}, null),
            item(R.id.menu_catalogo, CatalogoView.class, new Class[][]{{ProdutoMaisInfoView.class}}, null),
            item(R.id.menu_estoque, EstoqueView.class, null, null),
            item(R.id.menu_lixeira, LixeiraView.class, null, null),
            item(R.id.menu_lista_impressao, ProdutoListaEtiquetaConsultaView.class, new Class[][]{{ProdutoListaEtiquetaCadastroView.class, ListaEtiquetaBarcodeCaptureActivity.class}}, null),
            item(R.id.menu_balanco, ProdutoListaBalancoConsultaView.class, new Class[][]{{ProdutoListaBalancoCadastroView.class}}, null),
            item(R.id.menu_compra_inteligente, ProdutoListaCompraInteligenteConsultaView.class, new Class[][]{{ProdutoListaCompraInteligenteCadastroView.class}}, null),
            item(R.id.menu_reposicao, ReposicaoConsultaView.class, new Class[][]{{ReposicaoCadastroView.class, ReposicaoBarcodeCaptureActivity.class}}, null),
            item(R.id.menu_conferencia, PedidoConferenciaConsultaView.class, new Class[][]{{PedidoConferenciaView.class}}, FuturaMobileModulo.SysModulo_Conferencia),
            item(R.id.menu_conferenciaprocessovenda, PedidoConferenciaVendaConsultaView.class, new Class[][]{{PedidoConferenciaVendaView.class}}, FuturaMobileModulo.SysModulo_ConferenciaProcesso),
            item(R.id.menu_conferenciaentrega, PedidoConferenciaEntregaConsultaView.class, new Class[][]{{PedidoConferenciaEntregaView.class}}, FuturaMobileModulo.SysModulo_ConferenciaEntrega),
            item(R.id.menu_separacao, PedidoSeparacaoConsultaView.class, new Class[][]{{PedidoSeparacaoView.class}}, FuturaMobileModulo.SysModulo_Separacao),
            item(R.id.menu_retira, PedidoRetiraLojaConsultaView.class, new Class[][]{{PedidoRetiraLojaView.class}}, FuturaMobileModulo.SysModulo_RetiraLoja),
            item(R.id.menu_entrega_propria, PedidoEntregaPropriaEnvioConsultaView.class, new Class[][]{{PedidoEntregaPropriaEnvioView.class}, {PedidoEntregaPropriaEntregaConsultaView.class, PedidoEntregaPropriaView.class}}, FuturaMobileModulo.SysModulo_EntregaPropria),
            item(R.id.menu_entrega_transportadora, PedidoEntregaTranspEnvioConsultaView.class, new Class[][]{{PedidoEntregaTranspEnvioView.class}, {PedidoEntregaTranspEntregaConsultaView.class, PedidoEntregaTranspView.class}}, FuturaMobileModulo.SysModulo_EntregaTransportadora),
            item(R.id.menu_produto_imagem, ProdutoImagemActivity.class, new Class[][]{{ProdutoImagemCameraMaisInfoView.class}}, null),
            new AppMenuItem(R.id.menu_consulta_online_vendas, ConsultaOnlineVendasView.class, null, null, Tipo.CONSULTA_ONLINE),
            new AppMenuItem(R.id.menu_consulta_online_mov_caixa, ConsultaOnlineMovCaixaView.class, null, null, Tipo.CONSULTA_ONLINE),
            item(R.id.menu_aparencia, AparenciaView.class, null, null),
            item(R.id.menu_servidor, ServidorView.class, null, null),
            item(R.id.menu_replicacao, ReplicacaoView.class, null, null),
            item(R.id.menu_configuracao_lista, ConfiguracaoListaView.class, null, null),
            item(R.id.menu_configuracao_impressora, ConfiguracaoImpressBluetoothView.class, null, null),
    };

    @Override
    protected ActivityItem criarItem(Class<?> activityClass) {
        // Lets the base class create items of this subtype, so its tracked screens carry a Status.
        return new ActivityItemFuturaMobile(activityClass);
    }
}
