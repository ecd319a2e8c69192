// Replication server stand-in (test/README program, not app code): the server's data in an
// embedded H2 database, created at start from the scripts in resources/servidor/: every
// schema*.sql, then every seed*.sql, each group in file-name order (areas add schema_<area>.sql /
// seed_<area>.sql beside REPL's schema.sql / seed.sql).
package servidor;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;

public final class Banco {
    private static final AtomicInteger SEQUENCIA = new AtomicInteger();

    private Banco() {
    }

    /** Banco novo em memória, com o esquema e os dados iniciais. */
    public static Connection criar() throws Exception {
        Connection conexao = DriverManager.getConnection("jdbc:h2:mem:servidor" + SEQUENCIA.incrementAndGet()
                + ";MODE=Regular;DEFAULT_NULL_ORDERING=LOW", "sa", "");
        List<String> scripts = listarScripts();
        try (Statement st = conexao.createStatement()) {
            for (String prefixo : new String[]{"schema", "seed"})
                for (String nome : scripts)
                    if (nome.startsWith(prefixo))
                        st.execute("RUNSCRIPT FROM 'classpath:/servidor/" + nome + "' CHARSET 'UTF-8'");
        }
        conexao.setAutoCommit(false);
        return conexao;
    }

    /** Os arquivos .sql da pasta servidor/ do classpath (diretórios ou jars), em ordem de nome. */
    private static List<String> listarScripts() throws Exception {
        Set<String> nomes = new TreeSet<>();
        Enumeration<URL> urls = Banco.class.getClassLoader().getResources("servidor");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (url.getProtocol().equals("jar")) {
                Enumeration<JarEntry> entradas = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entradas.hasMoreElements()) {
                    String nome = entradas.nextElement().getName();
                    if (nome.startsWith("servidor/") && nome.endsWith(".sql") && nome.indexOf('/', 9) < 0)
                        nomes.add(nome.substring(9));
                }
            } else {
                for (String nome : new File(url.toURI()).list())
                    if (nome.endsWith(".sql"))
                        nomes.add(nome);
            }
        }
        if (nomes.isEmpty())
            throw new IllegalStateException("Pasta servidor/ (schema.sql, seed.sql) fora do classpath");
        return new ArrayList<>(nomes);
    }

    //region Consultas
    public static List<Map<String, Object>> consultar(Connection conexao, String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = preparar(conexao, sql, parametros); ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> linhas = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> linha = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    linha.put(md.getColumnLabel(i), valor(rs.getObject(i)));
                linhas.add(linha);
            }
            return linhas;
        }
    }

    public static int executar(Connection conexao, String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = preparar(conexao, sql, parametros)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement preparar(Connection conexao, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = conexao.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++)
            ps.setObject(i + 1, parametros[i]);
        return ps;
    }

    /** Valor de coluna como JSON: datas "yyyy-MM-dd", data/hora "yyyy-MM-dd HH:mm:ss", binários em base64. */
    public static Object valor(Object valor) throws SQLException {
        if (valor instanceof java.sql.Timestamp)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(valor);
        if (valor instanceof java.sql.Date)
            return valor.toString();
        if (valor instanceof java.sql.Time)
            return valor.toString();
        if (valor instanceof Clob)
            return ((Clob) valor).getSubString(1, (int) ((Clob) valor).length());
        if (valor instanceof byte[])
            return Base64.getEncoder().encodeToString((byte[]) valor);
        if (valor instanceof Integer || valor instanceof Short || valor instanceof Byte)
            return ((Number) valor).longValue();
        if (valor instanceof Float)
            return ((Float) valor).doubleValue();
        return valor;
    }

    /** Colunas da tabela (maiúsculas); vazio se não existir. */
    public static Set<String> colunas(Connection conexao, String tabela) throws SQLException {
        Set<String> colunas = new LinkedHashSet<>();
        try (ResultSet rs = conexao.getMetaData().getColumns(null, null, tabela.toUpperCase(Locale.US), null)) {
            while (rs.next())
                colunas.add(rs.getString("COLUMN_NAME"));
        }
        return colunas;
    }
    //endregion
}
