package br.com.syrotix.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Consulta no servidor (CnsPedidoConferenciaVenda) dos pedidos aguardando a conferência do processo
 * de venda, com a conferência de cada um. As linhas chegam como mapas coluna → texto formatado.
 */
public class PedidoConferenciaVendaConsultaServidor extends ControleReplicacao {

    //region Atributos
    private int pEmpresaId;
    private Date pPeriodoInicial;
    private Date pPeriodoFinal;
    private String pNroPedido;
    private int pPeriodo;
    private int pOrdenacao;
    private int pPrioridade = -1;

    private TJSONArray mRecebido;
    private ArrayList<HashMap<String, String>> mResultado;
    //endregion

    public PedidoConferenciaVendaConsultaServidor() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
    }

    //region Metodos
    public void consultar(Activity context) throws DBXException {
        execute(context);
    }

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

    /** O resultado só muda na thread principal, ao fim de uma consulta sem erro; sem linhas fica null. */
    @Override
    public void finalizar(String erro) {
        if (erro == null)
            mResultado = mRecebido.size() == 0 ? null : getLinhas(mRecebido);
        super.finalizar(erro);
    }

    /** Null até a primeira consulta e quando a última não achou nada. */
    public ArrayList<HashMap<String, String>> getResultado() {
        return mResultado;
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

    public Date getpPeriodoInicial() {
        return pPeriodoInicial;
    }

    public void setpPeriodoInicial(Date pPeriodoInicial) {
        this.pPeriodoInicial = pPeriodoInicial;
    }

    public Date getpPeriodoFinal() {
        return pPeriodoFinal;
    }

    public void setpPeriodoFinal(Date pPeriodoFinal) {
        this.pPeriodoFinal = pPeriodoFinal;
    }

    public String getpNroPedido() {
        return pNroPedido;
    }

    public void setpNroPedido(String pNroPedido) {
        this.pNroPedido = pNroPedido;
    }

    public int getpPeriodo() {
        return pPeriodo;
    }

    public void setpPeriodo(int pPeriodo) {
        this.pPeriodo = pPeriodo;
    }

    public int getpOrdenacao() {
        return pOrdenacao;
    }

    public void setpOrdenacao(int pOrdenacao) {
        this.pOrdenacao = pOrdenacao;
    }

    public int getpPrioridade() {
        return pPrioridade;
    }

    public void setpPrioridade(int pPrioridade) {
        this.pPrioridade = pPrioridade;
    }
    //endregion
}
