// Replication server stand-in (test/README program, not app code): server method EnviarProdutoImagem:
// keeps one product photo uploaded by the app (ControleReplicacaoProdutoCameraImagem).
package servidor.comandos.imagem;

import servidor.Banco;
import servidor.Comando;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnviarProdutoImagem implements Comando {
    @Override
    public String getNome() {
        return "EnviarProdutoImagem";
    }

    /**
     * Parâmetros: id do produto, id da foto no aparelho (negativo), conteúdo do arquivo em base64 e
     * nome do arquivo. O produto tem de existir e o arquivo não pode estar vazio. A foto recebe o
     * próximo ID de PRODUTO_IMAGEM. Resposta: {ID, ID_LOCAL}.
     */
    @Override
    public Object executar(Connection banco, List<Object> parametros, Sessao sessao) throws Exception {
        long produto = ((Number) parametros.get(0)).longValue();
        long idLocal = ((Number) parametros.get(1)).longValue();
        byte[] imagem = Base64.getDecoder().decode(String.valueOf(parametros.get(2)));
        String arquivo = parametros.size() > 3 && parametros.get(3) != null ? String.valueOf(parametros.get(3)) : null;

        if (Banco.consultar(banco, "SELECT ID FROM PRODUTO WHERE ID = ?", produto).isEmpty())
            throw new IllegalArgumentException("Produto " + produto + " não encontrado");
        if (imagem.length == 0)
            throw new IllegalArgumentException("Imagem vazia");

        long id = ((Number) Banco.consultar(banco, "SELECT COALESCE(MAX(ID), 0) + 1 N FROM PRODUTO_IMAGEM").get(0).get("N")).longValue();
        Banco.executar(banco, "INSERT INTO PRODUTO_IMAGEM (ID, FK_PRODUTO, ARQUIVO, IMAGEM, DATA_HORA) VALUES (?, ?, ?, ?, ?)",
                id, produto, arquivo, imagem, new Timestamp(System.currentTimeMillis()));

        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("ID", id);
        resposta.put("ID_LOCAL", idLocal);
        return resposta;
    }
}
