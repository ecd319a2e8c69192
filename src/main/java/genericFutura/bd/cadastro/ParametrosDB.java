package genericFutura.bd.cadastro;

import android.content.Context;
import android.util.Log;

import genericFutura.model.geral.Parametros;

/** Leitura e gravação dos parâmetros no banco local. */
public class ParametrosDB {
    private static ParametrosDB sInstance;

    public static ParametrosDB getInstance() {
        if (sInstance == null)
            sInstance = new ParametrosDB();
        return sInstance;
    }

    /**
     * Relê os parâmetros do banco para Parametros.getInstace() e os devolve. Devolve null quando o
     * aparelho não está ativado (sem linha em parametros_dispositivo ou sem id do cliente).
     */
    public Parametros LoadParametros(Context context) {
        try {
            Parametros parametros = new Parametros();
            boolean existe = parametros.carregar();
            Parametros.setInstace(parametros);
            return existe && parametros.getServidor_Id_Cliente() != null ? parametros : null;
        } catch (Exception e) {
            Log.e("ParametrosDB", "LoadParametros", e);
            return null;
        }
    }

    /** Grava a linha do aparelho; os parâmetros gravados passam a ser os do aplicativo. */
    public void save(Context context, Parametros parametros) throws Exception {
        parametros.getInstanceDispositivo().Save(false);
        Parametros.setInstace(parametros);
    }
}
