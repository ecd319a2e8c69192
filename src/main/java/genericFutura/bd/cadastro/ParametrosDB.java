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
     * Relê os parâmetros do banco para Parametros.getInstace() e devolve uma cópia. Devolve null quando o
     * aparelho não está ativado (sem linha em parametros_dispositivo ou sem id do cliente).
     */
    public Parametros LoadParametros(Context context) {
        try {
            Parametros parametros = new Parametros();
            boolean existe = parametros.carregar();
            Parametros.setInstace(parametros);
            if (!existe || parametros.getServidor_Id_Cliente() == null)
                return null;
            // devolve outra cópia: as telas de configuração a editam e só save a torna a do aplicativo
            Parametros copia = new Parametros();
            copia.carregar();
            return copia;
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
