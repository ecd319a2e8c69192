/*
 * Drives a cancellation as a chain of callbacks. execute asks the listener for confirmation, then
 * either cancelarDispositivo runs for a negative id, or atualizar runs, which re-replicates the
 * order, validates it and moves on to pedirDadosNota, pedirImpressora and cancelar. Each step
 * stores the listener's answer in an instance field (mModeloNota, mJustificativa, mConfigId,
 * mTipoImpressora, mTipoPapel), and cancelar reads all of them in the server call, so the steps
 * must run in this order on one instance. Results reach the caller only through onSucesso or
 * onErro, and a denial ends the flow without either.
 */
package genericFutura.geral;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.embarcadero.javaandroid.DSProxy;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamento;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamentoEstreito;
import genericFutura.bluetooth.CustomAsyncTask;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.Pedido;
import genericFutura.replicador.controle.ControleReplicacaoAcaoPedido;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.Arrays;
import java.util.List;

/**
 * Cancelamento do pedido ou da sua baixa. Depois da confirmação (pedida na hora, em execute), o
 * pedido é enviado e recebido de novo do servidor e validado na cópia atualizada: o módulo de acesso
 * do caso (venda em andamento, venda concluída, baixa e, com documento fiscal emitido, nota fiscal) e
 * os pagamentos, que não podem ser dos tipos sem estorno pelo aparelho. Com documento fiscal são
 * pedidos a justificativa, a fila de documento fiscal e, no SAT, a impressora do cupom de
 * cancelamento (bluetooth: também a bobina; o cupom é impresso aqui). O servidor cancela e o pedido
 * volta atualizado. Um pedido incluído no aparelho e nunca enviado é cancelado só no aparelho.
 */
public class PedidoCancelamento {

    /**
     * Picks the validation branch in validar and is sent to the server by ordinal, so the order of
     * the constants is part of the server call.
     */
    public enum Operacao {
        CANCELAR_PEDIDO,
        CANCELAR_BAIXA
    }

    /** Onde imprimir o cupom de cancelamento do SAT. */
    public enum TipoImpressora {
        /**
         * Only this value makes cancelar send true as the last argument, so the server prints the
         * coupon itself.
         */
        SERVIDOR("Impressora do servidor"),
        BLUETOOTH("Impressora bluetooth");

        /**
         * Returned by toString in place of the constant name.
         */
        private final String mDescricao;

        TipoImpressora(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Pagamentos que só o PDV/TEF estorna: com eles o pedido e a baixa não são cancelados no aparelho. */
    public static final List<TiposComum.TipoPgto> PAGAMENTOS_SEM_ESTORNO = Arrays.asList(
            TiposComum.TipoPgto.TEF,
            TiposComum.TipoPgto.TEF_DEBITO,
            TiposComum.TipoPgto.TEF_CREDITO,
            TiposComum.TipoPgto.TEF_CARTEIRA_DIGITAL,
            TiposComum.TipoPgto.PIX
    );

    //region Interfaces
    public interface DecisionHandler {
        /**
         * Called when the user confirms. The handler built in execute starts the flow from here.
         */
        void allow();

        /**
         * The handler built in execute does nothing here, so a denial reports nothing to the
         * listener.
         */
        void deny();
    }

    public interface JustificativaListener {
        /**
         * The text goes to the server unchanged as the cancellation reason. Nothing here checks it
         * for null or empty.
         */
        void onSetJustificativa(String pJustificativa);
    }

    public interface TipoImpressoraListener {
        /**
         * pedirImpressora goes on to the paper question only for BLUETOOTH. Any other value, null
         * included, goes straight to cancelar.
         */
        void onSetTipoImpressora(TipoImpressora pTipoImpressora);
    }

    public interface TipoPapelListener {
        /**
         * Only ESTREITO selects the narrow coupon layout. Any other value, null included, prints
         * the standard one.
         */
        void onSetTipoPapel(ReplicadorConfig.ReplicadorTipoPapel pTipoPapel);
    }

    public interface ConfigListener {
        /**
         * Stored in mConfigId and sent to the server with the cancel call as the fiscal document
         * queue.
         */
        void onSetConfigId(int pConfigId);
    }

    /**
     * Every user input is requested asynchronously. The flow resumes only when the callback passed
     * to a get method is invoked, and stops silently if it never is.
     */
    public interface Listener {
        /**
         * The message can be null, for a device-only cancel or when the server returns something
         * other than a String.
         */
        void onSucesso(String pMensagem);

        /**
         * Receives validation failures (ExceptionRes), exceptions thrown inside the flow, and
         * server error messages wrapped in Exception.
         */
        void onErro(Exception pErro);

        /**
         * The text is already formatted with the order number, or with the id when no number
         * exists.
         */
        void onGetConfirmacao(String pConfirmacao, DecisionHandler pDecisionHandler);

        void onGetJustificativa(JustificativaListener pListener);

        void onGetTipoImpressora(TipoImpressoraListener pListener);

        void onGetTipoPapel(TipoPapelListener pListener);

        void onGetConfigId(ConfigListener pListener);
    }
    //endregion

    public static class Builder {
        /**
         * Every setter writes straight into this single instance. create returns the same object,
         * so setters called after create still change it.
         */
        private final PedidoCancelamento mCancelamento = new PedidoCancelamento();

        public Builder setActivity(Activity pActivity) {
            mCancelamento.mActivity = pActivity;
            return this;
        }

        public Builder setPedidoId(int pPedidoId) {
            mCancelamento.mPedidoId = pPedidoId;
            return this;
        }

        public Builder setOperacao(Operacao pOperacao) {
            mCancelamento.mOperacao = pOperacao;
            return this;
        }

        public Builder setModuloCancelarVendaConcluida(ModuloAcesso pModulo) {
            mCancelamento.mModuloVendaConcluida = pModulo;
            return this;
        }

        public Builder setModuloCancelarVendaAndamento(ModuloAcesso pModulo) {
            mCancelamento.mModuloVendaAndamento = pModulo;
            return this;
        }

        public Builder setModuloCancelarBaixa(ModuloAcesso pModulo) {
            mCancelamento.mModuloBaixa = pModulo;
            return this;
        }

        public Builder setModuloCancelarNotaFiscal(ModuloAcesso pModulo) {
            mCancelamento.mModuloNotaFiscal = pModulo;
            return this;
        }

        public Builder setListener(Listener pListener) {
            mCancelamento.mListener = pListener;
            return this;
        }

        /**
         * Nothing is checked here. Before execute, the activity, listener and operation must be
         * set: execute dereferences mActivity, mListener and mOperacao, and validar branches on
         * mOperacao.
         */
        public PedidoCancelamento create() {
            return mCancelamento;
        }
    }

    private Activity mActivity;
    /**
     * A negative id marks an order created on the device and never sent. atualizar replaces the id
     * with the one read back after replication.
     */
    private int mPedidoId;
    private Operacao mOperacao;
    private ModuloAcesso mModuloVendaConcluida;
    private ModuloAcesso mModuloVendaAndamento;
    private ModuloAcesso mModuloBaixa;
    private ModuloAcesso mModuloNotaFiscal;
    private Listener mListener;

    /** Modelo do documento fiscal emitido do pedido; null sem documento. */
    private TiposComum.NotaFiscalModelo mModeloNota;
    private String mJustificativa;
    /**
     * Stays null when the order has no fiscal document, and null is what the server then receives.
     */
    private Integer mConfigId;
    /**
     * Set only for the SAT coupon model. While it is null, cancelar neither asks the server to
     * print nor fetches the XML.
     */
    private TipoImpressora mTipoImpressora;
    /**
     * Set only on the bluetooth path. It is read when the coupon is printed.
     */
    private ReplicadorConfig.ReplicadorTipoPapel mTipoPapel;

    /**
     * Instances come only from Builder.
     */
    private PedidoCancelamento() {
    }

    public void execute() {
        // Reads the order number shown to the user. If the row or its number is missing, the id is
        // shown instead, so id 57 with no nro_pedido gives "57".
        String[] pedido = BaseDados.getInstance().getLoockup(String.valueOf(mPedidoId), "pedido", "_id", new String[]{"nro_pedido"}, "");
        String nroPedido = pedido == null || pedido[0] == null ? String.valueOf(mPedidoId) : pedido[0];
        mListener.onGetConfirmacao(
                mActivity.getString(mOperacao == Operacao.CANCELAR_BAIXA ? R.string.cancelamento_confirma_baixa : R.string.cancelamento_confirma_pedido, nroPedido),
                new DecisionHandler() {
                    @Override
                    public void allow() {
                        // A negative id never reached the server, so there is nothing to refresh
                        // or cancel remotely.
                        if (mPedidoId < 0)
                            cancelarDispositivo();
                        else
                            atualizar();
                    }

                    @Override
                    public void deny() {
                    }
                });
    }

    /** Pedido que nunca foi ao servidor: fica cancelado no aparelho e vai assim no próximo envio. */
    private void cancelarDispositivo() {
        // Uses the same validar checks as server orders. Any failure, including a missing row,
        // goes to onErro and leaves the status unchanged.
        try {
            validar();
            ContentValues valores = new ContentValues();
            // The status is stored as the ordinal of CANCELADO.
            valores.put("status", TiposComum.PedidoStatus.CANCELADO.ordinal());
            BaseDados.getInstance().update("pedido", valores, "_id = ?", new String[]{String.valueOf(mPedidoId)});
            mListener.onSucesso(null);
        } catch (Exception e) {
            mListener.onErro(e);
        }
    }

    /**
     * Replicates the order before validating, so the checks run on the server's current data
     * rather than the local copy.
     */
    private void atualizar() {
        final ControleReplicacaoAcaoPedido atualizar = new ControleReplicacaoAcaoPedido();
        atualizar.setPedidoID(mPedidoId);
        atualizar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // The id is read back from the replication action and used from here on, both for
                // validar and for the cancel call.
                mPedidoId = atualizar.getPedidoID();
                // Exceptions thrown synchronously by validar or by the listener chain started in
                // pedirDadosNota all end in onErro.
                try {
                    validar();
                    pedirDadosNota();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                mListener.onErro(new Exception(mensagem));
            }
        });
        atualizar.execute(mActivity);
    }

    //region Validação
    private void validar() throws Exception {
        Pedido pedido = new Pedido();
        // LoadDB returning false means no row with this id exists.
        if (!pedido.LoadDB(mPedidoId))
            throw new ExceptionRes(R.string.acao_pedido_nao_encontrado, mPedidoId);
        TiposComum.PedidoStatus status = pedido.getStatus();
        String id = String.valueOf(mPedidoId);

        // Only a nota_fiscal row with status 0 for this order counts. Its modelo is an ordinal of
        // NotaFiscalModelo, and a value outside the enum throws, which ends in onErro.
        String modelo = BaseDados.getInstance().getLoockup(id, "nota_fiscal", "fk_pedido", "modelo", "status = 0");
        mModeloNota = modelo == null ? null : TiposComum.NotaFiscalModelo.values()[Integer.parseInt(modelo)];

        if (mOperacao == Operacao.CANCELAR_BAIXA) {
            // Cancelling a settlement needs status BAIXADO and no fiscal document. An order with a
            // document fails here even when it is BAIXADO.
            if (status != TiposComum.PedidoStatus.BAIXADO || mModeloNota != null)
                throw new ExceptionRes(R.string.cancelamento_baixa_pedido_nao_baixado);
            checarModulo(mModuloBaixa, R.string.cancelamento_permissao_baixa);
        } else {
            // Only CANCELADO is rejected outright. DIGITACAO and ABERTO count as a sale in
            // progress, and every other status, BAIXADO for example, needs mModuloVendaConcluida.
            if (status == TiposComum.PedidoStatus.CANCELADO)
                throw new ExceptionRes(R.string.cancelamento_pedido_ja_cancelado);
            if (status == TiposComum.PedidoStatus.DIGITACAO || status == TiposComum.PedidoStatus.ABERTO)
                checarModulo(mModuloVendaAndamento, R.string.cancelamento_permissao_venda_andamento);
            else
                checarModulo(mModuloVendaConcluida, R.string.cancelamento_permissao_venda_concluida);
            // A fiscal document needs its own permission in addition to the sale one, so both must
            // pass.
            if (mModeloNota != null)
                checarModulo(mModuloNotaFiscal, R.string.cancelamento_permissao_nota_fiscal);
        }

        // Runs for both operations after the permission checks, so a permission error is reported
        // before a payment one. The first blocked type stops the loop, and try-with-resources
        // closes the cursor even when it throws.
        try (Cursor c = BaseDados.getInstance().select("select tipo_pgto from pedido_pgto where fk_pedido = ?", new String[]{id})) {
            while (c.moveToNext()) {
                // tipo_pgto holds the ordinal of TipoPgto.
                TiposComum.TipoPgto tipo = TiposComum.TipoPgto.values()[c.getInt(0)];
                if (PAGAMENTOS_SEM_ESTORNO.contains(tipo))
                    throw new ExceptionRes(R.string.cancelamento_pgto_sem_estorno, tipo);
            }
        }
    }

    private static void checarModulo(ModuloAcesso pModulo, int pMensagem) throws Exception {
        // A denied module becomes an ExceptionRes carrying the message id chosen by the caller.
        if (!ControleAcesso.getInstance().permicao(pModulo))
            throw new ExceptionRes(pMensagem);
    }
    //endregion

    //region Dados do documento fiscal
    private void pedirDadosNota() {
        // Without a fiscal document the justification, queue and printer are never asked for, and
        // all three stay null in the server call.
        if (mModeloNota == null) {
            cancelar();
            return;
        }
        mListener.onGetJustificativa(new JustificativaListener() {
            @Override
            public void onSetJustificativa(String pJustificativa) {
                mJustificativa = pJustificativa;
                mListener.onGetConfigId(new ConfigListener() {
                    @Override
                    public void onSetConfigId(int pConfigId) {
                        mConfigId = pConfigId;
                        // Only the electronic receipt model prints a cancellation coupon. Every
                        // other model goes straight to cancelar with no printer choice.
                        if (mModeloNota == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO)
                            pedirImpressora();
                        else
                            cancelar();
                    }
                });
            }
        });
    }

    private void pedirImpressora() {
        mListener.onGetTipoImpressora(new TipoImpressoraListener() {
            @Override
            public void onSetTipoImpressora(TipoImpressora pTipoImpressora) {
                mTipoImpressora = pTipoImpressora;
                // Printing on the server needs no paper width, because cancelar tells the server
                // to print through the last argument.
                if (pTipoImpressora != TipoImpressora.BLUETOOTH) {
                    cancelar();
                    return;
                }
                mListener.onGetTipoPapel(new TipoPapelListener() {
                    @Override
                    public void onSetTipoPapel(ReplicadorConfig.ReplicadorTipoPapel pTipoPapel) {
                        mTipoPapel = pTipoPapel;
                        cancelar();
                    }
                });
            }
        });
    }
    //endregion

    //region Cancelamento
    private void cancelar() {
        // Slot 0 holds the server's message and slot 1 the cancelled-receipt XML. An array is used
        // because the anonymous subclass can write only into final locals.
        final String[] resposta = new String[2];
        final ControleReplicacaoAcaoPedido cancelamento = new ControleReplicacaoAcaoPedido() {
            @Override
            protected void executarAcao(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
                // Sends the id read by getPedidoID, the operation ordinal, the justification, the
                // queue id and whether the server prints. Only a String result is kept as the
                // message, and anything else becomes null.
                Object mensagem = servidor.executar("CancelarPedido", getPedidoID(), mOperacao.ordinal(), mJustificativa, mConfigId,
                        mTipoImpressora == TipoImpressora.SERVIDOR).get(0).getInternalObject();
                resposta[0] = mensagem instanceof String ? (String) mensagem : null;
                // String.valueOf turns a null result into the text "null". On the bluetooth path
                // slot 1 is therefore never null, and OnSucesso always goes on to printing.
                if (mTipoImpressora == TipoImpressora.BLUETOOTH)
                    resposta[1] = String.valueOf(servidor.executar("GetNfeXml", getPedidoID(),
                            TiposComum.NfeXmlTipo.SAT_EMISSAO_PROPRIA_CANCELADO.ordinal()).get(0).getInternalObject());
            }
        };
        // Uses the id refreshed by atualizar.
        cancelamento.setPedidoID(mPedidoId);
        cancelamento.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Without XML (no document, a model other than the SAT coupon, or printing on the
                // server) the server's message is the final result.
                if (resposta[1] == null)
                    mListener.onSucesso(resposta[0]);
                else
                    imprimirCancelamento(resposta[1], resposta[0]);
            }

            @Override
            public void OnErro(String mensagem) {
                mListener.onErro(new Exception(mensagem));
            }
        });
        cancelamento.execute(mActivity);
    }

    /** Cupom de cancelamento do SAT na impressora bluetooth configurada, na largura escolhida. */
    private void imprimirCancelamento(final String pXML, final String pMensagem) {
        // Both outcomes of the print task end in mListener.onSucesso, because the order is already
        // cancelled when this runs.
        CustomAsyncTask.execute(mActivity, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() throws Exception {
                // The printer comes from the bluetooth name and type saved in Parametros. Its
                // callbacks do nothing, so only an exception thrown while building or printing
                // reaches onErro below.
                BluetoothPrinter printer = BluetoothPrinterBuilder
                        .getInstance()
                        .setActivity(mActivity)
                        .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                        .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                        .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                            @Override
                            public void onSucesso() {
                            }

                            @Override
                            public void onBluetoothFail(String pMensagem) {
                            }
                        })
                        .build();
                // ESTREITO picks the narrow layout, and any other paper type uses the standard
                // one.
                if (mTipoPapel == ReplicadorConfig.ReplicadorTipoPapel.ESTREITO)
                    new BluetoothPrinterLayoutSATCancelamentoEstreito(printer, pXML).print();
                else
                    new BluetoothPrinterLayoutSATCancelamento(printer, pXML).print();
            }

            @Override
            public void onPostExecute() {
            }

            // o pedido já está cancelado: a falha da impressão vem junto do sucesso
            @Override
            public void onErro(Exception pException) {
                // A server message "X" gives "X", a line break, then the connection error text.
                // With a null message only the error text is sent.
                mListener.onSucesso((pMensagem == null ? "" : pMensagem + "\n") + mActivity.getString(R.string.erro_conectar_impressora_bluetooth));
            }

            @Override
            public void onSucesso() {
                // This can be null when the server returned no String.
                mListener.onSucesso(pMensagem);
            }
        });
    }
    //endregion
}
