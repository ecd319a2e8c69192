package br.com.syrotix.replicador.consulta;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Consulta no servidor (método CnsPedidoControleEntrega) dos pedidos do controle de entrega:
 * retira, entrega própria ou transportadora, a enviar (enviando) ou aguardando a entrega. As linhas
 * chegam como mapas coluna → texto formatado.
 */
public class PedidoControleEntregaConsultaServidor extends PedidoFiltroConsultaServidor {

    //region Atributos
    private Integer pEmpresaId;
    private int pTipoEntregaTipo;
    private boolean pEnviando;
    private int pEntregaStatus;

    private ArrayList<HashMap<String, String>> mRecebido;

    /** Colunas das linhas e o formato de cada uma (mesma posição nas duas listas). */
    private static final String[] COLUNAS = {"id", "lkp_cliente", "nro_pedido", "data_emissao", "lkp_empresa",
            "total_pedido", "lkp_sys_controle_entrega_tipo", "origem", "status", "prioridade_entrega"};
    private static final ReplicadorBaseCmd.FormatTipo[] FORMATOS = {ReplicadorBaseCmd.FormatTipo.INTEGER,
            ReplicadorBaseCmd.FormatTipo.STRING, ReplicadorBaseCmd.FormatTipo.STRING, ReplicadorBaseCmd.FormatTipo.DATE,
            ReplicadorBaseCmd.FormatTipo.STRING, ReplicadorBaseCmd.FormatTipo.FLOAT, ReplicadorBaseCmd.FormatTipo.STRING,
            ReplicadorBaseCmd.FormatTipo.INTEGER, ReplicadorBaseCmd.FormatTipo.INTEGER, ReplicadorBaseCmd.FormatTipo.INTEGER};
    //endregion

    //region Metodos
    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        TJSONArray retorno = servidor.executar("CnsPedidoControleEntrega", pEmpresaId, pNroPedido, pPeriodo,
                pPeriodoInicial, pPeriodoFinal, pOrdenacao, pTipoEntregaTipo, pPrioridade, pEnviando, pEntregaStatus);
        mRecebido = getLinhas((TJSONArray) retorno.get(0));
    }

    /**
     * O resultado novo só substitui o anterior na thread principal, ao fim de uma consulta sem erro
     * (null até a primeira consulta terminar).
     */
    @Override
    public void finalizar(String erro) {
        if (erro == null)
            mResultado = mRecebido;
        super.finalizar(erro);
    }

    /** Linhas do servidor (colunas em maiúsculas) como mapas com as chaves de COLUNAS. */
    public static ArrayList<HashMap<String, String>> getLinhas(TJSONArray linhas) {
        ArrayList<HashMap<String, String>> resultado = new ArrayList<>();
        for (int i = 0; i < linhas.size(); i++) {
            TJSONObject linhaJson = linhas.getAsJsonObject(i);
            HashMap<String, String> linha = new HashMap<>();
            for (TJSONPair par : linhaJson.values()) {
                for (int c = 0; c < COLUNAS.length; c++) {
                    if (COLUNAS[c].equals(par.name.toLowerCase(Locale.US)))
                        linha.put(COLUNAS[c], ReplicadorBaseCmd.getValorFormatado(par.value, FORMATOS[c]));
                }
            }
            resultado.add(linha);
        }
        return resultado;
    }
    //endregion

    //region Propriedades
    public Integer getpEmpresaId() {
        return pEmpresaId;
    }

    public void setpEmpresaId(Integer pEmpresaId) {
        this.pEmpresaId = pEmpresaId;
    }

    public void setpTipoEntregaTipo(int pTipoEntregaTipo) {
        this.pTipoEntregaTipo = pTipoEntregaTipo;
    }

    public void setpEnviando(boolean pEnviando) {
        this.pEnviando = pEnviando;
    }

    public void setpEntregaStatus(int pEntregaStatus) {
        this.pEntregaStatus = pEntregaStatus;
    }
    //endregion
}
