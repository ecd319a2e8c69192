/*
 * Runs queries on the server through BaseConsultaServidor subclasses and checks their results and
 * errors. consultar installs a finish callback, starts the query and polls until the callback
 * fires. Sql turns a raw statement plus name/format pairs into a query that has no filter,
 * group-by or having. Each test writes rows straight into the server database and commits before
 * querying, so the query sees them.
 */
package genericFutura.replicador.consulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.TestSupport;
import br.com.syrotix.view.EscolaConsultaServidor;

import futura.android.replicador.br.base.ReplicadorBaseCmd.FormatTipo;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Consultas feitas no banco do servidor (ConsultarSQL do stand-in) e a formatação dos valores. */
@RunWith(RobolectricTestRunner.class)
public class BaseConsultaServidorTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.ativarDispositivo(TestSupport.iniciarServidor());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.pararServidor();
    }

    /** Consulta como as telas fazem (sem Activity); devolve "" no sucesso ou a mensagem de erro. */
    static String consultar(BaseConsultaServidor consulta) throws Exception {
        // fim[0] stays null until either callback runs, which is what aguardar waits for; success
        // is marked by the empty string.
        final String[] fim = {null};
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnSucesso() {
                fim[0] = "";
            }

            public void OnErro(String mensagem) {
                fim[0] = mensagem;
            }
        });
        consulta.consultar();
        TestSupport.aguardar(() -> fim[0] != null);
        return fim[0];
    }

    /** SQL livre com os campos e formatos dados (pares nome, FormatTipo). */
    static class Sql extends BaseConsultaServidor {
        private final String mSql, mOrdem;

        Sql(String sql, String ordem, Object... campos) {
            mSql = sql;
            mOrdem = ordem;
            // campos alternates name and FormatTipo, so ("ID", INTEGER, "NRO_PEDIDO", STRING) adds
            // two fields. An odd-length array fails at the last name with an index error, and a
            // misplaced type fails the cast.
            for (int i = 0; i < campos.length; i += 2)
                addCampo((String) campos[i], (FormatTipo) campos[i + 1]);
        }

        protected String getSQL() {
            return mSql;
        }

        protected String getFiltro() {
            return null;
        }

        protected String getOrdem() {
            return mOrdem;
        }

        protected String getGroupBy() {
            return null;
        }

        protected String getHaving() {
            return null;
        }

        public void limparFiltro() {
        }
    }

    @Test
    public void escolasComListaDaEmpresaOuSemEmpresa() throws Exception {
        // School 3 gets a list only for company 2, so a query for company 1 must leave it out;
        // schools 1 and 2 in the expected result come from data the server already holds.
        servidor.Banco.executar(servidor.Servidor.getBanco(), "INSERT INTO CADASTRO_ESCOLA (ID, DESCRICAO) VALUES (3, 'Escola Rural')");
        servidor.Banco.executar(servidor.Servidor.getBanco(), "INSERT INTO PRODUTO_LISTA (ID, DESCRICAO, FK_EMPRESA, FK_CADASTRO_ESCOLA) VALUES (3, 'Lista rural', 2, 3)");
        servidor.Servidor.getBanco().commit();

        EscolaConsultaServidor escolas = new EscolaConsultaServidor();
        escolas.setEmpresa(1);
        assertEquals("", consultar(escolas));
        List<String> nomes = new ArrayList<>();
        for (HashMap<String, String> linha : escolas.getResultado())
            nomes.add(linha.get("ID_ESCOLA") + " " + linha.get("LKP_ESCOLA"));
        // Sorting makes the check independent of the row order the server returns, since the query
        // sets no order.
        nomes.sort(null);
        assertEquals("[1 Escola Municipal Centro, 2 Colégio Estadual Norte]", nomes.toString());
    }

    @Test
    public void valoresFormatadosPeloTipoDoCampo() throws Exception {
        servidor.Banco.executar(servidor.Servidor.getBanco(), "INSERT INTO PEDIDO (ID, NRO_PEDIDO, DATA_EMISSAO, TOTAL_PEDIDO, STATUS) "
                + "VALUES (9, '01009', TIMESTAMP '2025-07-07 08:30:05', 1234.5, 1)");
        servidor.Servidor.getBanco().commit();

        // The same column is read under two names to exercise both DATE_TIME and DATE. STATUS *
        // 1.0 makes the value decimal, and INTEGER must still give "1". DATA_ENTREGA is null, and
        // DATE formatting must turn it into "".
        Sql consulta = new Sql("select ID, NRO_PEDIDO, DATA_EMISSAO, DATA_EMISSAO DIA, TOTAL_PEDIDO, STATUS * 1.0 STATUS, DATA_ENTREGA from PEDIDO where ID = 9", null,
                "ID", FormatTipo.INTEGER, "NRO_PEDIDO", FormatTipo.STRING, "DATA_EMISSAO", FormatTipo.DATE_TIME, "DIA", FormatTipo.DATE,
                "TOTAL_PEDIDO", FormatTipo.FLOAT, "STATUS", FormatTipo.INTEGER, "DATA_ENTREGA", FormatTipo.DATE);
        assertEquals("", consultar(consulta));
        HashMap<String, String> linha = consulta.getResultado().get(0);
        assertEquals("9", linha.get("ID"));
        assertEquals("01009", linha.get("NRO_PEDIDO"));
        // DATE_TIME keeps the seconds and DATE drops the time. FLOAT uses a comma, two decimals
        // and no thousands separator, so 1234.5 becomes "1234,50".
        assertEquals("07/07/2025 08:30:05", linha.get("DATA_EMISSAO"));
        assertEquals("07/07/2025", linha.get("DIA"));
        assertEquals("1234,50", linha.get("TOTAL_PEDIDO"));
        assertEquals("1", linha.get("STATUS"));
        assertEquals("", linha.get("DATA_ENTREGA"));
    }

    @Test
    public void erroDoServidorChegaAoOnErro() throws Exception {
        // SQL que o servidor não executa: o erro chega ao OnErro e não há resultado
        Sql errada = new Sql("select NADA from PEDIDO", null, "NADA", FormatTipo.STRING);
        // The table has no NADA column, so the server fails; the message must name the column, and
        // getResultado stays null rather than an empty list.
        String erro = consultar(errada);
        assertTrue(erro, erro.contains("NADA"));
        assertNull(errada.getResultado());
    }
}
