package br.com.syrotix.replicador.consulta;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import genericFutura.controleacesso.ControleAcesso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Consulta no servidor (CnsPedidoConferenciaVenda) dos pedidos aguardando a conferência do processo
 * de venda, com a conferência de cada um. As linhas chegam como mapas coluna → texto formatado.
 */
public class PedidoConferenciaVendaConsultaServidor extends PedidoFiltroConsultaServidor {

    //region Atributos
    private int pEmpresaId;

    private TJSONArray mRecebido;
    //endregion

    //region Metodos
    protected String getMetodo() {
        return "CnsPedidoConferenciaVenda";
    }

    /** Colunas das linhas e o formato de cada uma. */
    protected String[] getColunas() {
        return new String[]{"id", "lkp_cadastro_fantasia", "nro_pedido", "data_emissao", "lkp_empresa", "total_pedido",
                "lkp_sys_controle_entrega_tipo", "origem", "prioridade_entrega", "status_conf", "conferencia_id"};
    }

    protected ReplicadorBaseCmd.FormatTipo[] getFormatos() {
        return new ReplicadorBaseCmd.FormatTipo[]{ReplicadorBaseCmd.FormatTipo.INTEGER, ReplicadorBaseCmd.FormatTipo.STRING,
                ReplicadorBaseCmd.FormatTipo.STRING, ReplicadorBaseCmd.FormatTipo.DATE, ReplicadorBaseCmd.FormatTipo.STRING,
                ReplicadorBaseCmd.FormatTipo.FLOAT, ReplicadorBaseCmd.FormatTipo.STRING, ReplicadorBaseCmd.FormatTipo.INTEGER,
                ReplicadorBaseCmd.FormatTipo.INTEGER, ReplicadorBaseCmd.FormatTipo.INTEGER, ReplicadorBaseCmd.FormatTipo.INTEGER};
    }

    /** Parâmetros da consulta: pedido, empresa, cadastro, nro, período, datas, prioridade, tipo de entrega, ordenação e usuário. */
    protected Object[] getParametros() {
        return new Object[]{0, pEmpresaId, 0, pNroPedido, pPeriodo, pPeriodoInicial, pPeriodoFinal, pPrioridade, 0, pOrdenacao,
                ControleAcesso.getInstance().getUser_current().getId()};
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        mRecebido = (TJSONArray) servidor.executar(getMetodo(), getParametros()).get(0);
    }

    /**
     * O resultado só muda na thread principal, ao fim de uma consulta sem erro; sem linhas fica null
     * (null também até a primeira consulta).
     */
    @Override
    public void finalizar(String erro) {
        if (erro == null)
            mResultado = mRecebido.size() == 0 ? null : getLinhas(mRecebido);
        super.finalizar(erro);
    }

    /** Troca as linhas do resultado; null deixa o resultado vazio. */
    public void setConsultaPedidoConferencia(TJSONArray pConsulta) {
        mResultado = getLinhas(pConsulta);
    }

    private ArrayList<HashMap<String, String>> getLinhas(TJSONArray pConsulta) {
        ArrayList<HashMap<String, String>> linhas = new ArrayList<>();
        String[] colunas = getColunas();
        ReplicadorBaseCmd.FormatTipo[] formatos = getFormatos();
        for (int i = 0; pConsulta != null && i < pConsulta.size(); i++) {
            TJSONObject objeto = pConsulta.getAsJsonObject(i);
            HashMap<String, String> linha = new HashMap<>();
            for (int c = 0; c < colunas.length; c++)
                linha.put(colunas[c], ReplicadorBaseCmd.getValorFormatado(objeto.get(colunas[c].toUpperCase(Locale.US)), formatos[c]));
            linhas.add(linha);
        }
        return linhas;
    }
    //endregion

    //region Propriedades
    public int getpEmpresaId() {
        return pEmpresaId;
    }

    public void setpEmpresaId(int pEmpresaId) {
        this.pEmpresaId = pEmpresaId;
    }
    //endregion
}
