/*
 * execute first checks the module permission, then runs a ControleReplicacaoAcaoPedido for the
 * order. On success, validar checks the updated local copy and escolherPagamento opens a
 * single-choice list of payment types, minus those the listener excludes. Picking one runs baixar,
 * a second ControleReplicacaoAcaoPedido whose server action is BaixarPedido with the type's
 * ordinal. The order id used at each later step is the one each replication object holds after it
 * finishes.
 */
package genericFutura.geral;

import android.app.Activity;

import com.embarcadero.javaandroid.DSProxy;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.application.br.ExceptionRes;
import futura.android.dialog.EnumSelectorDialog;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.model.pedido.Pedido;
import genericFutura.replicador.controle.ControleReplicacaoAcaoPedido;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Baixa (recebimento) do pedido no servidor: com a permissão do módulo, o pedido é enviado e recebido
 * de novo (afterAtualizarPedido), validado na cópia atualizada (em aberto e não orçamento;
 * afterValidarPedido), o usuário escolhe a forma de pagamento entre as suportadas e o servidor
 * baixa o pedido pelo total; o pedido volta baixado ao aparelho e onSucesso recebe o id definitivo.
 */
public class PedidoBaixa {

    public interface Listener {
        void onSucesso(int pPedidoID);

        void onErro(Exception pErro);

        void afterAtualizarPedido();

        void afterValidarPedido();

        /**
         * null means every payment type is offered.
         */
        ArrayList<TiposComum.TipoPgto> onGetTiposPagamentoNaoSuportados();
    }

    public static void execute(final Activity pActivity, int pPedidoID, ModuloAcesso pModulo, final Listener pListener) throws Exception {
        // Thrown directly from execute before any server call, so callers must catch it.
        if (!ControleAcesso.getInstance().permicao(pModulo))
            throw new ExceptionRes(R.string.baixa_permissao_negada);

        final ControleReplicacaoAcaoPedido atualizar = new ControleReplicacaoAcaoPedido();
        atualizar.setPedidoID(pPedidoID);
        atualizar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                pListener.afterAtualizarPedido();
                try {
                    // Uses the id the replication holds after refreshing the order rather than
                    // pPedidoID; an exception here or in the next two calls goes to onErro.
                    validar(atualizar.getPedidoID());
                    pListener.afterValidarPedido();
                    escolherPagamento(pActivity, atualizar.getPedidoID(), pListener);
                } catch (Exception e) {
                    pListener.onErro(e);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                pListener.onErro(new Exception(mensagem));
            }
        });
        atualizar.execute(pActivity);
    }

    private static void validar(int pPedidoID) throws Exception {
        Pedido pedido = new Pedido();
        if (!pedido.LoadDB(pPedidoID))
            throw new ExceptionRes(R.string.acao_pedido_nao_encontrado, pPedidoID);
        if (pedido.getStatus() != TiposComum.PedidoStatus.ABERTO)
            throw new ExceptionRes(R.string.baixa_pedido_nao_aberto);
        if (pedido.getTipoPedidoTipo() == TiposPedido.TipoPedidoTipo.ORCAMENTO_VENDA)
            throw new ExceptionRes(R.string.baixa_pedido_orcamento);
    }

    private static void escolherPagamento(final Activity pActivity, final int pPedidoID, final Listener pListener) {
        // Starts from every TipoPgto and removes every listed type, including repeated ones.
        ArrayList<TiposComum.TipoPgto> tipos = new ArrayList<>(Arrays.asList(TiposComum.TipoPgto.values()));
        ArrayList<TiposComum.TipoPgto> naoSuportados = pListener.onGetTiposPagamentoNaoSuportados();
        if (naoSuportados != null)
            tipos.removeAll(naoSuportados);

        // The remaining types keep their enum order.
        EnumSelectorDialog<TiposComum.TipoPgto> dialog = new EnumSelectorDialog<>(pActivity, pActivity.getString(R.string.baixa_forma_pagamento),
                tipos.toArray(new TiposComum.TipoPgto[0]), TiposComum.TipoPgto.class);
        dialog.openSingleChoiceSelection(null, new EnumSelectorDialog.OnSingleChoiceSelectionListener() {
            @Override
            public void onItemSelected(Enum pTipo) {
                baixar(pActivity, pPedidoID, (TiposComum.TipoPgto) pTipo, pListener);
            }

            // Cancelling ends the flow without calling any listener method.
            @Override
            public void onCancel() {
            }
        });
    }

    private static void baixar(Activity pActivity, int pPedidoID, final TiposComum.TipoPgto pTipoPgto, final Listener pListener) {
        final ControleReplicacaoAcaoPedido baixa = new ControleReplicacaoAcaoPedido() {
            @Override
            protected void executarAcao(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
                // The payment type is sent as its enum ordinal, so the server's numbering must
                // follow TipoPgto's declaration order.
                servidor.executar("BaixarPedido", getPedidoID(), pTipoPgto.ordinal());
            }
        };
        baixa.setPedidoID(pPedidoID);
        baixa.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // The listener refreshes its local copy before onSucesso receives the id held by
                // the baixa replication.
                pListener.afterAtualizarPedido();
                pListener.onSucesso(baixa.getPedidoID());
            }

            @Override
            public void OnErro(String mensagem) {
                pListener.onErro(new Exception(mensagem));
            }
        });
        baixa.execute(pActivity);
    }
}
