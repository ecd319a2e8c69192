package genericFutura.geral;

import android.app.Activity;
import android.database.Cursor;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Controle de caixa do aparelho: caixas (tabela caixa) abertos e fechados no terminal configurado
 * (tabela terminal) quando o pedido é baixado no PDV com controle de caixa.
 */
public class ControleCaixa {

    /** Configuração do caixa do aparelho. */
    public static class Config {
        /** Terminal do aparelho (terminal._id), dos parâmetros. */
        public Integer getTerminalId() {
            return Parametros.getInstace().getTerminalInteger();
        }
    }

    private static final Config sConfig = new Config();

    public static Config getConfig() {
        return sConfig;
    }

    public static boolean isControlaCaixa() {
        Parametros parametros = Parametros.getInstace();
        return parametros.getPedidoBaixaUtiliza()
                && (parametros.getTipoPedidoBaixa() == ParametrosTipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA
                || parametros.getTipoPedidoBaixa() == ParametrosTipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS);
    }

    /** Caixas criados no aparelho (_id negativo) ou alterados (tabela change) ainda não enviados. */
    public static boolean existeRegistrosPendentes() {
        try (Cursor c = BaseDados.getInstance().select("select _id from caixa where _id < 0 union all "
                + "select _id from change where table_name = ? limit 1", new String[]{"caixa"})) {
            return c.moveToFirst();
        }
    }

    /** Envia os registros pendentes ao servidor; sem pendências avisa sucesso direto. */
    public static void enviarRegistrosPendentes(Activity activity, ReplicadorSincronoRunnable.ReplicacaoFinalizada finalizada) {
        ControleReplicacaoEnvioRegistro registro = new ControleReplicacaoEnvioRegistro();
        if (!registro.BuscaRegistroPendente()) {
            finalizada.OnSucesso();
            return;
        }
        registro.setOnFinalizada(finalizada);
        registro.execute(activity);
    }

    /** Com controle de caixa, o operador não pode ser trocado enquanto tem caixa aberto no terminal. */
    public static void validarTrocaOperador() throws Exception {
        if (!isControlaCaixa() || ControleAcesso.getInstance().getUser_current() == null)
            return;
        try (Cursor c = BaseDados.getInstance().select("select _id from caixa where fk_terminal = ? and fk_sys_usuario = ? and fechamento_data_hora is null",
                new String[]{String.valueOf(getConfig().getTerminalId()), String.valueOf(ControleAcesso.getInstance().getUser_current().getId())})) {
            if (c.moveToFirst())
                throw new ExceptionRes(R.string.caixa_aberto_troca_operador);
        }
    }
}
