/*
 * Runs a server query described by a Serializable Parametros and lists the returned rows, each a
 * map from column name to text. A filter controller builds the Parametros from SQL pieces and
 * Campo columns and puts it in the intent. This screen turns it into a Consulta, whose result
 * fills a LinhaAdapter. A tap sends the same Parametros and the row to the detail screen, which
 * builds a second Consulta keyed on the row's first column. The rows survive recreation, and a new
 * intent with parameters reuses the screen for another query.
 */
package br.com.syrotix.consulta.online.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.view.NavigationDrawerView;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resultado de uma consulta online: roda no servidor o SQL montado pelo controle da tela de filtros
 * (Parametros, no extra PARAMETROS) e lista as linhas; o toque numa linha abre o seu detalhe
 * (ConsultaOnLineItemView). getParametros().getCnsActivity() é a tela para onde o voltar leva.
 */
public class ConsultaOnLineView extends NavigationDrawerView {
    /**
     * Extra keys for the Parametros object and for the tapped row's map.
     */
    public static final String PARAMETROS = "consulta_parametros";
    public static final String REGISTRO = "consulta_registro";

    private static final String OBJECT_RESULTADO = "object_resultado";

    /** Tipo da consulta online (extra "consulta_cliente"): diz qual item de menu está aberto. */
    public enum ConsultaOnlineTipo {
        VENDAS,
        CONTAS_RECEBER,
        CONTAS_PAGAR,
        CONTAS_MOV_CAIXA
    }

    /** Coluna do resultado: nome no SQL, formato e título; enumTipo mostra o nome da constante do ordinal. */
    public static class Campo implements Serializable {
        private final String mNome;
        private final ReplicadorBaseCmd.FormatTipo mFormato;
        private final int mTitulo;
        /**
         * Null means the raw column text is shown.
         */
        private final Class<? extends Enum> mEnumTipo;

        public Campo(String pNome, ReplicadorBaseCmd.FormatTipo pFormato, int pTitulo) {
            this(pNome, pFormato, pTitulo, null);
        }

        public Campo(String pNome, ReplicadorBaseCmd.FormatTipo pFormato, int pTitulo, Class<? extends Enum> pEnumTipo) {
            mNome = pNome;
            mFormato = pFormato;
            mTitulo = pTitulo;
            mEnumTipo = pEnumTipo;
        }

        public String getNome() {
            return mNome;
        }

        /** Valor da linha como é mostrado. */
        public String getTexto(HashMap<String, String> pLinha) {
            // A column missing from the row goes through coalesce just like a null value.
            String valor = FuncoesUteis.coalesce(pLinha.get(mNome));
            if (mEnumTipo == null || valor.isEmpty())
                return valor;
            Enum[] constantes = mEnumTipo.getEnumConstants();
            // With an enum type the value must be integer text: for an enum with three constants,
            // "1" shows the second constant's name, "7" stays "7", and text such as "abc" makes
            // parseInt throw.
            int ordinal = Integer.parseInt(valor);
            return ordinal >= 0 && ordinal < constantes.length ? constantes[ordinal].toString() : valor;
        }
    }

    /**
     * A consulta montada pelo controle: tela de origem, título, SQL (select, where, order by) e
     * colunas; opcionalmente a consulta do detalhe, filtrada pelo primeiro campo da linha tocada.
     */
    public static class Parametros implements Serializable {
        /**
         * Every field, including the column lists, is Serializable, so the whole object travels as
         * one intent extra to the detail screen and back.
         */
        private final String mCnsActivity;
        private final int mTitulo;
        private final String mSQL;
        private final String mFiltro;
        private final String mOrdem;
        private final ArrayList<Campo> mCampos = new ArrayList<>();

        /**
         * Detail query pieces; all three stay null until setItem, and hasItem tests only the
         * select.
         */
        private String mSQLItem;
        private String mCampoMestreItem;
        private String mOrdemItem;
        private final ArrayList<Campo> mCamposItem = new ArrayList<>();

        public Parametros(String pCnsActivity, int pTitulo, String pSQL, String pFiltro, String pOrdem) {
            mCnsActivity = pCnsActivity;
            mTitulo = pTitulo;
            mSQL = pSQL;
            mFiltro = pFiltro;
            mOrdem = pOrdem;
        }

        public String getCnsActivity() {
            return FuncoesUteis.coalesce(mCnsActivity);
        }

        public int getTitulo() {
            return mTitulo;
        }

        public ArrayList<Campo> getCampos() {
            return mCampos;
        }

        public ArrayList<Campo> getCamposItem() {
            return mCamposItem;
        }

        /**
         * Returns this so calls chain; column order is both the display order and the order
         * registered with the server query.
         */
        public Parametros addCampo(Campo pCampo) {
            mCampos.add(pCampo);
            return this;
        }

        public Parametros addCampoItem(Campo pCampo) {
            mCamposItem.add(pCampo);
            return this;
        }

        /** Detalhe da linha: select, coluna ligada ao primeiro campo da linha e ordem. */
        public Parametros setItem(String pSQL, String pCampoMestre, String pOrdem) {
            mSQLItem = pSQL;
            mCampoMestreItem = pCampoMestre;
            mOrdemItem = pOrdem;
            return this;
        }

        public boolean hasItem() {
            return mSQLItem != null;
        }

        public Consulta criarConsulta() {
            return new Consulta(mSQL, mFiltro, mOrdem, mCampos);
        }

        public Consulta criarConsultaItem(HashMap<String, String> pLinha) {
            // The first column's value is the master key, e.g. ID "42" with master column
            // PI.FK_PEDIDO gives the filter PI.FK_PEDIDO = 42; parseInt throws on null or
            // non-integer text, so only a number goes into the SQL filter.
            String mestre = pLinha.get(mCampos.get(0).getNome());
            return new Consulta(mSQLItem, mCampoMestreItem + " = " + Integer.parseInt(mestre), mOrdemItem, mCamposItem);
        }
    }

    /** A consulta no servidor com o SQL e as colunas dados. */
    public static class Consulta extends BaseConsultaServidor {
        private final String mSQL;
        private final String mFiltro;
        private final String mOrdem;

        /**
         * Each Campo is registered by name and format, in list order.
         */
        Consulta(String pSQL, String pFiltro, String pOrdem, ArrayList<Campo> pCampos) {
            super();
            mSQL = pSQL;
            mFiltro = pFiltro;
            mOrdem = pOrdem;
            for (Campo campo : pCampos)
                addCampo(campo.mNome, campo.mFormato);
        }

        @Override
        protected String getSQL() {
            return mSQL;
        }

        @Override
        protected String getFiltro() {
            return mFiltro;
        }

        @Override
        protected String getOrdem() {
            return mOrdem;
        }

        @Override
        public void limparFiltro() {
        }
    }

    private Parametros mParametros;
    private ArrayList<HashMap<String, String>> mResultado;
    /**
     * Time of the last accepted row tap, in elapsedRealtime milliseconds.
     */
    private long lastClickTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_online_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.ConsultaOnLineView_rvRegistros);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mParametros = (Parametros) getIntent().getSerializableExtra(PARAMETROS);
        // On recreation the saved rows are shown without asking the server again; otherwise the
        // query runs.
        if (hasSavedInstance())
            mResultado = (ArrayList<HashMap<String, String>>) popObject(OBJECT_RESULTADO);

        if (mResultado != null)
            setResultado(mResultado);
        else
            consultar();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_RESULTADO, mResultado);
    }

    /** Uma nova consulta (tela de filtros ou volta do detalhe) reaproveitando a tela: troca os parâmetros e consulta de novo. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without parameters leave the current query and its rows as they are.
        if (intent.hasExtra(PARAMETROS)) {
            mParametros = (Parametros) intent.getSerializableExtra(PARAMETROS);
            consultar();
        }
    }

    public Parametros getParametros() {
        // Without parameters a placeholder with null SQL is made, so the screen shows only the
        // general title and makes no server call.
        if (mParametros == null)
            mParametros = new Parametros(null, R.string.menu_titulo_consultas_online, null, null, null);
        return mParametros;
    }

    /** Mesmo objeto de getParametros (grafia usada em BaseActivityFuturaMobile). */
    public Parametros getParemetros() {
        return getParametros();
    }

    private void consultar() {
        // The title is set before the SQL check, so the placeholder also shows its title.
        setTitle(getParametros().getTitulo());
        if (getParametros().mSQL == null)
            return;

        final Consulta consulta = getParametros().criarConsulta();
        consulta.setActivity(this);
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Replaces the list adapter; an empty result also gets a short notice.
                setResultado(consulta.getResultado());
                if (mResultado.isEmpty())
                    Toast.makeText(ConsultaOnLineView.this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(ConsultaOnLineView.this, FuncoesUteis.formatDoisPontos(R.string.erro_consulta, mensagem), MensagemView.MensageTipo.ERRO);
            }
        });
        try {
            // Exceptions thrown while starting the query show the same error dialog as OnErro.
            consulta.consultar();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void setResultado(ArrayList<HashMap<String, String>> pResultado) {
        mResultado = pResultado;
        RecyclerView recyclerView = findViewById(R.id.ConsultaOnLineView_rvRegistros);
        recyclerView.setAdapter(new LinhaAdapter(mResultado, getParametros().getCampos(), new OnLinhaClick() {
            @Override
            public void onClick(HashMap<String, String> pLinha) {
                // Taps less than 1000 ms after the last accepted one are ignored, e.g. accepted at
                // 5000 ms, ignored at 5600, accepted at 6100, so a double tap opens the detail
                // only once.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                abrirItem(pLinha);
            }
        }));
    }

    private void abrirItem(HashMap<String, String> pLinha) {
        Intent intent = new Intent(this, ConsultaOnLineItemView.class);
        intent.putExtra(PARAMETROS, getParametros());
        intent.putExtra(REGISTRO, pLinha);
        // The query type goes along so the detail screen can hand it back.
        intent.putExtra("consulta_cliente", getIntent().getSerializableExtra("consulta_cliente"));
        startActivity(intent);
        // O voltar do detalhe abre a consulta de novo com os mesmos parâmetros.
        finish();
    }

    //region Lista
    public interface OnLinhaClick {
        void onClick(HashMap<String, String> pLinha);
    }

    /** "Título: valor" de cada campo da linha, um por linha de texto (também nas abas do log do pedido). */
    public static String getTexto(android.content.Context pContext, HashMap<String, String> pLinha, ArrayList<Campo> pCampos) {
        // Titles come from string resources, and lines are joined with a newline and none is added
        // at the end, e.g. two columns give "Id: 5" and "Total: 10" on two lines.
        StringBuilder texto = new StringBuilder();
        for (Campo campo : pCampos) {
            if (texto.length() > 0)
                texto.append('\n');
            texto.append(pContext.getString(campo.mTitulo)).append(": ").append(campo.getTexto(pLinha));
        }
        return texto.toString();
    }

    public static class LinhaAdapter extends RecyclerView.Adapter<LinhaAdapter.Holder> {
        private final ArrayList<HashMap<String, String>> mLinhas;
        private final ArrayList<Campo> mCampos;
        private final OnLinhaClick mOnClick;

        /**
         * Holds the given lists without copying them; pOnClick may be null for rows that can't be
         * tapped.
         */
        public LinhaAdapter(ArrayList<HashMap<String, String>> pLinhas, ArrayList<Campo> pCampos, OnLinhaClick pOnClick) {
            mLinhas = pLinhas;
            mCampos = pCampos;
            mOnClick = pOnClick;
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView mTexto;

            Holder(View pView) {
                super(pView);
                mTexto = pView.findViewById(R.id.ConsultaOnLine_tvLinha);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.consulta_online_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final HashMap<String, String> linha = mLinhas.get(position);
            holder.mTexto.setText(getTexto(holder.itemView.getContext(), linha, mCampos));
            // With a null listener no click handler is ever set, so recycled rows carry none
            // either.
            if (mOnClick != null)
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClick.onClick(linha);
                    }
                });
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            return mLinhas == null ? 0 : mLinhas.size();
        }
    }
    //endregion
}
