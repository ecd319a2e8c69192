package br.com.syrotix.produtoimagem.camerafactory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Auxiliares da câmera e da galeria. */
public class CameraUtils {

    /**
     * Caminho do arquivo de uma imagem escolhida na galeria (até o Android P a galeria informa o
     * arquivo na coluna DATA). Uri de arquivo devolve o próprio caminho.
     */
    @SuppressWarnings("deprecation")
    public static String getUriRealPath(Context pContext, Uri pUri) {
        if (ContentResolver.SCHEME_FILE.equals(pUri.getScheme()))
            return pUri.getPath();

        try (Cursor lCursor = pContext.getContentResolver().query(pUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (lCursor != null && lCursor.moveToFirst() && !lCursor.isNull(0))
                return lCursor.getString(0);
        }
        return pUri.getPath();
    }
}
