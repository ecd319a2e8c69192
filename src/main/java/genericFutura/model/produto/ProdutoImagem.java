package genericFutura.model.produto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.sistema.BaseCadastro;

import java.io.InputStream;
import java.net.URL;

/**
 * Foto de um produto (tabela produto_imagem). foto é o caminho de um arquivo do aparelho ou, para
 * fotos vindas do servidor, um endereço http. Fotos tiradas no aparelho ficam com _id negativo até
 * serem enviadas.
 */
public class ProdutoImagem extends BaseCadastro {

    protected TrackableField<Integer> Fk_produto = addCampo("fk_produto", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<String> Foto = addCampo("foto", new TrackableField<String>(null), String.class);

    @Override
    protected String getTabela() {
        return "produto_imagem";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_produto";
    }

    public void setFk_Produto(Integer pProduto) {
        Fk_produto.set(pProduto);
    }

    public void setFoto(String pFoto) {
        Foto.set(pFoto);
    }

    /** Lê a foto; um endereço http é baixado, por isso chamar fora da thread principal. */
    public Bitmap getFotoBitmap() throws Exception {
        String lFoto = Foto.get();
        if (lFoto == null || lFoto.isEmpty())
            return null;
        if (!lFoto.startsWith("http"))
            return BitmapFactory.decodeFile(lFoto);
        try (InputStream lStream = new URL(lFoto).openStream()) {
            return BitmapFactory.decodeStream(lStream);
        }
    }
}
