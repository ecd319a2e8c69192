/*
 * Creates the schema the first time the database is opened: first the change table that
 * BaseDados.registrarAlteracao writes, then every SQL file in assets/db. A subclass supplies only
 * the database name and version.
 */
package futura.android.basedados.br.createdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Nome, versão e script de criação do banco local. O script são os arquivos assets/db/*.sql,
 * executados em ordem de nome; cada comando termina em ";".
 */
public abstract class BaseDadosConstantes {
    public abstract String getNomeBanco();

    public abstract int getVersao();

    public void criarBanco(Context context, SQLiteDatabase db) throws Exception {
        // Created before the asset scripts so it exists no matter what the scripts define; its
        // columns match what registrarAlteracao inserts.
        db.execSQL("create table change (_id integer primary key autoincrement, table_name text not null, "
                + "pk_value integer not null, pk_master_value integer, operacao integer not null, data_hora text)");
        String[] arquivos = context.getAssets().list("db");
        // The sort is by text, so prefix file names with numbers of equal width: "10.sql" sorts
        // before "2.sql".
        Arrays.sort(arquivos);
        for (String arquivo : arquivos) {
            try (InputStream in = context.getAssets().open("db/" + arquivo)) {
                String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A plain split on ";" also breaks a semicolon inside a string literal or a
                // trigger body into separate commands.
                for (String comando : script.split(";")) {
                    // Removes only lines whose first non-blank characters are "--"; a comment
                    // after code on the same line stays in the command.
                    String sql = comando.replaceAll("(?m)^\\s*--.*$", "").trim();
                    if (!sql.isEmpty())
                        db.execSQL(sql);
                }
            }
        }
    }
}
