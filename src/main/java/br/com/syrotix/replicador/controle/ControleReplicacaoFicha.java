package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

/**
 * RECEBER_FICHA: pede ao servidor o pedido em aberto da ficha (número) na empresa; se a ficha não
 * tiver pedido aberto, o servidor cria um com os padrões informados (usuário, cliente, tipo de
 * pedido e vendedores). O pedido e seus itens são gravados no aparelho como no RECEBER_PEDIDO;
 * depois do sucesso getPedidoID() é o id do pedido e getProcessoAtual() o seu processo.
 */
public class ControleReplicacaoFicha extends ControleReplicacaoPedido {
    private int mEmpresa;
    private Integer mUsuario;
    private Integer mCliente;
    private Integer mTipoPedido;
    private Integer mVendedor;
    private Integer mVendedorExterno;
    private String mFicha;

    //region Propriedades
    public void setEmpresa(int pEmpresa) {
        mEmpresa = pEmpresa;
    }

    public void setUsuario(Integer pUsuario) {
        mUsuario = pUsuario;
    }

    public void setCliente(Integer pCliente) {
        mCliente = pCliente;
    }

    public void setTipoPedido(Integer pTipoPedido) {
        mTipoPedido = pTipoPedido;
    }

    public void setVendedor(Integer pVendedor) {
        mVendedor = pVendedor;
    }

    public void setVendedorExterno(Integer pVendedorExterno) {
        mVendedorExterno = pVendedorExterno;
    }

    public void setFicha(String pFicha) {
        mFicha = pFicha;
    }
    //endregion

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mPedidoID = null;
        mProcessoAtual = null;

        TJSONArray resposta = servidor.executar("ReceberFicha", mEmpresa, mUsuario, mCliente, mTipoPedido, mVendedor, mVendedorExterno, mFicha);
        gravarPedido((TJSONObject) resposta.get(0));
    }
}
