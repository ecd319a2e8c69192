package br.com.syrotix.replicador.controle;

import android.database.Cursor;
import android.util.Base64;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import br.com.syrotix.R;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Envia ao servidor (EnviarProdutoImagem) as fotos de um produto tiradas no aparelho (produto_imagem
 * com _id negativo), com o conteúdo do arquivo. O servidor guarda a imagem e devolve o seu id, que
 * passa a ser o _id da foto no aparelho (a foto deixa de estar pendente). Com setImagemId, só
 * aquela foto é enviada.
 */
public class ControleReplicacaoProdutoCameraImagem extends ControleReplicacao {

    private Integer mProdutoId;
    private Integer mImagemId;

    public ControleReplicacaoProdutoCameraImagem() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_REGISTROS);
    }

    public void setProdutoId(Integer pProdutoId) {
        mProdutoId = pProdutoId;
    }

    public void setImagemId(int pImagemId) {
        mImagemId = pImagemId;
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        BaseDados lBaseDados = BaseDados.getInstance();

        ArrayList<Integer> lIds = new ArrayList<>();
        ArrayList<String> lFotos = new ArrayList<>();
        String lSQL = "select _id, foto from produto_imagem where fk_produto = ? and _id < 0" + (mImagemId != null ? " and _id = ?" : "") + " order by _id desc";
        String[] lArgs = mImagemId != null ? new String[]{String.valueOf(mProdutoId), String.valueOf(mImagemId)} : new String[]{String.valueOf(mProdutoId)};
        try (Cursor lCursor = lBaseDados.select(lSQL, lArgs)) {
            while (lCursor.moveToNext()) {
                lIds.add(lCursor.getInt(0));
                lFotos.add(lCursor.getString(1));
            }
        }

        // Uma foto por chamada: cada uma enviada já fica com o id do servidor.
        for (int i = 0; i < lIds.size(); i++) {
            File lArquivo = new File(lFotos.get(i) == null ? "" : lFotos.get(i));
            if (!lArquivo.isFile())
                throw new Exception(ApplicationContext.get().getString(R.string.produto_imagem_arquivo_nao_encontrado, lFotos.get(i)));

            TJSONArray lResultado = servidor.executar("EnviarProdutoImagem", mProdutoId, lIds.get(i),
                    Base64.encodeToString(FileUtils.readFileToByteArray(lArquivo), Base64.NO_WRAP), lArquivo.getName());
            long lIdServidor = Long.parseLong(lResultado.getAsJsonObject(0).getString("ID"));

            lBaseDados.getDB().execSQL("update produto_imagem set _id = ? where _id = ?", new Object[]{lIdServidor, lIds.get(i)});
        }
    }
}
