package genericFutura.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONPair;
import com.embarcadero.javaandroid.TJSONValue;

import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Consulta feita no banco do servidor: a subclasse monta o SQL (getSQL + where getFiltro + group by,
 * having, order by) e declara com addCampo as colunas do resultado e o formato de cada uma.
 * getResultado() dá uma linha por registro, com os valores já formatados em texto; é null até a
 * primeira consulta terminar.
 */
public abstract class BaseConsultaServidor {

    /** O comando que leva o SQL ao servidor (ConsultarSQL) e traz as linhas. */
    public static class Consulta extends ControleReplicacao {
        private String mSQL;
        private TJSONArray mLinhas;

        public Consulta() {
            setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
        }

        public void setSQL(String sql) {
            mSQL = sql;
        }

        public TJSONArray getLinhas() {
            return mLinhas;
        }

        @Override
        protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
            mLinhas = null;
            mLinhas = servidor.ConsultarSQL(mSQL);
        }
    }

    protected Consulta mConsulta = new Consulta();

    private final Map<String, ReplicadorBaseCmd.FormatTipo> mCampos = new LinkedHashMap<>();
    private Activity mActivity;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;
    private ArrayList<HashMap<String, String>> mResultado;

    public BaseConsultaServidor() {
        mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                mResultado = formatar(mConsulta.getLinhas());
                if (mOnFinalizada != null)
                    mOnFinalizada.OnSucesso();
            }

            @Override
            public void OnErro(String mensagem) {
                if (mOnFinalizada != null)
                    mOnFinalizada.OnErro(mensagem);
            }
        });
    }

    //region Definição da consulta
    protected void addCampo(String campo, ReplicadorBaseCmd.FormatTipo formato) {
        mCampos.put(campo, formato);
    }

    protected abstract String getSQL();

    protected abstract String getFiltro();

    protected abstract String getOrdem();

    /** Sem agrupamento, salvo na subclasse que o define. */
    protected String getGroupBy() {
        return null;
    }

    protected String getHaving() {
        return null;
    }

    public abstract void limparFiltro();

    public String getSQLCompleto() {
        return BaseConsulta.montarSQL(getSQL(), getFiltro(), getGroupBy(), getHaving(), getOrdem());
    }
    //endregion

    //region Execução
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada) {
        mOnFinalizada = onFinalizada;
    }

    /** Envia a consulta ao servidor; o resultado chega ao ReplicacaoFinalizada. */
    public void consultar() throws Exception {
        mConsulta.setSQL(getSQLCompleto());
        mConsulta.execute(mActivity);
    }

    public ArrayList<HashMap<String, String>> getResultado() {
        return mResultado;
    }

    /** Uma linha por registro com os campos declarados (nome como em addCampo; sem diferenciar maiúsculas). */
    private ArrayList<HashMap<String, String>> formatar(TJSONArray linhas) {
        ArrayList<HashMap<String, String>> resultado = new ArrayList<>();
        for (int i = 0; i < linhas.size(); i++) {
            Map<String, TJSONValue> colunas = new HashMap<>();
            for (TJSONPair par : linhas.getAsJsonObject(i).values())
                colunas.put(par.name.toUpperCase(Locale.US), par.value);
            HashMap<String, String> linha = new HashMap<>();
            for (Map.Entry<String, ReplicadorBaseCmd.FormatTipo> campo : mCampos.entrySet())
                linha.put(campo.getKey(), ReplicadorBaseCmd.getValorFormatado(colunas.get(campo.getKey().toUpperCase(Locale.US)), campo.getValue()));
            resultado.add(linha);
        }
        return resultado;
    }
    //endregion
}
