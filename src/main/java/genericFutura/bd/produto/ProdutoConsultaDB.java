package genericFutura.bd.produto;

import android.view.View;

import br.com.syrotix.R;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import java.util.ArrayList;

/**
 * Consulta do catálogo: produtos com o preço da tabela escolhida, o primeiro código de barras e a
 * primeira foto. Os filtros ativos viram chips na tela; cada um traz a sua condição SQL.
 */
public class ProdutoConsultaDB extends BaseConsulta {

    /** Destaques do catálogo, mostrados como chip com ícone. */
    public enum CatalogoDestaque {
        LANCAMENTOS(R.string.catalogo_destaque_lancamentos, R.drawable.ic_catalogo_lancamento, "p.lancamento = 1");

        private final int mDescricao;
        private final int mChipIconId;
        private final String mCondicao;

        CatalogoDestaque(int pDescricao, int pChipIconId, String pCondicao) {
            mDescricao = pDescricao;
            mChipIconId = pChipIconId;
            mCondicao = pCondicao;
        }

        public String getDescricao() {
            return ApplicationContext.get().getString(mDescricao);
        }

        public int getChipIconId() {
            return mChipIconId;
        }

        public String getCondicao() {
            return mCondicao;
        }
    }

    /** Filtro ativo: o campo da tela que o criou, o valor mostrado no chip e a condição SQL. */
    public static class Filtro {
        private final View mCampo;
        private final Object mValor;
        private final String mCondicao;

        public Filtro(View pCampo, Object pValor, String pCondicao) {
            mCampo = pCampo;
            mValor = pValor;
            mCondicao = pCondicao;
        }

        public View getCampo() {
            return mCampo;
        }

        public Object getValor() {
            return mValor;
        }

        public String getCondicao() {
            return mCondicao;
        }
    }

    private Integer mTabelaPrecoId;
    private final ArrayList<Filtro> mFiltros = new ArrayList<>();

    @Override
    protected String getSQL() {
        // O preço vem da tabela escolhida; sem tabela (ou sem preço) o valor é 0.
        return "select p._id, coalesce(tpi.valor, 0) valor, p.descricao, p.referencia, p.unidade1, p.unidade2,"
                + " p.fator_conversao, p.itens_caixa, p.status,"
                + " (select cb.codigo_barra from produto_codigo_barra cb where cb.fk_produto = p._id order by cb._id limit 1) codigo_barra,"
                + " (select pi.foto from produto_imagem pi where pi.fk_produto = p._id order by pi._id limit 1) foto,"
                + " (select pi.foto_low from produto_imagem pi where pi.fk_produto = p._id order by pi._id limit 1) foto_low"
                + " from produto p left join tabela_preco_item tpi on ((tpi.fk_produto = p._id) and (tpi.fk_tabela_preco = "
                + (mTabelaPrecoId == null ? 0 : mTabelaPrecoId) + "))";
    }

    @Override
    protected String getFiltro() {
        String filtro = "";
        for (Filtro lFiltro : mFiltros)
            filtro = BaseDadosUtil.SetFiltro(lFiltro.getCondicao(), filtro);
        return filtro;
    }

    @Override
    protected String getOrdem() {
        return "p.descricao";
    }

    /** Tira todos os filtros; a tabela de preço continua. */
    @Override
    public void limpaFiltro() {
        mFiltros.clear();
    }

    public Integer getTabelaPrecoId() {
        return mTabelaPrecoId;
    }

    public void setTabelaPrecoId(Integer pTabelaPrecoId) {
        mTabelaPrecoId = pTabelaPrecoId;
    }

    public ArrayList<Filtro> getFiltros() {
        return mFiltros;
    }

    public void addFiltro(Filtro pFiltro) {
        mFiltros.add(pFiltro);
    }

    public void removeFiltro(Filtro pFiltro) {
        mFiltros.remove(pFiltro);
    }
}
