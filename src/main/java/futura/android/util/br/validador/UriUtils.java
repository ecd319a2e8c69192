/*
 * Returns a file-scheme Uri's path directly. For any other scheme it queries the content resolver
 * for the display name, and falls back to the last path segment when the query gives no row.
 */
package futura.android.util.br.validador;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/** Caminho (ou nome do arquivo, para conteúdo de outro app) de uma Uri. */
public class UriUtils {
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst())
                return c.getString(0);
        }
        return uri.getLastPathSegment();
    }
}
