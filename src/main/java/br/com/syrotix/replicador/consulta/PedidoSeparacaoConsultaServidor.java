/*
 * Reuses the sales conference query's server call, finalizar and row building. It changes only the
 * server method, the last two columns and one extra parameter.
 */
package br.com.syrotix.replicador.consulta;

import com.embarcadero.javaandroid.TJSONArray;

/**
 * Consulta no servidor (CnsPedidoSeparacao) dos pedidos aguardando a separação, com a separação do
 * usuário em cada um; filtra também pelo nro da separação.
 */
public class PedidoSeparacaoConsultaServidor extends PedidoConferenciaVendaConsultaServidor {
    private String pNroSeparacao;

    @Override
    protected String getMetodo() {
        return "CnsPedidoSeparacao";
    }

    @Override
    protected String[] getColunas() {
        // Formats still come from the inherited getFormatos by position, so lkp_sep_status and
        // separacao_id take the INTEGER formats of status_conf and conferencia_id.
        return new String[]{"id", "lkp_cadastro_fantasia", "nro_pedido", "data_emissao", "lkp_empresa", "total_pedido",
                "lkp_sys_controle_entrega_tipo", "origem", "prioridade_entrega", "lkp_sep_status", "separacao_id"};
    }

    @Override
    protected Object[] getParametros() {
        // The number is appended last: the parent's 11 parameters stay at indexes 0 to 10, and
        // pNroSeparacao goes to index 11, null if it was never set.
        Object[] parametros = super.getParametros();
        Object[] comSeparacao = new Object[parametros.length + 1];
        System.arraycopy(parametros, 0, comSeparacao, 0, parametros.length);
        comSeparacao[parametros.length] = pNroSeparacao;
        return comSeparacao;
    }

    public void setConsultaPedidoSeparacao(TJSONArray pConsulta) {
        setConsultaPedidoConferencia(pConsulta);
    }

    public String getpNroSeparacao() {
        return pNroSeparacao;
    }

    public void setpNroSeparacao(String pNroSeparacao) {
        this.pNroSeparacao = pNroSeparacao;
    }
}
