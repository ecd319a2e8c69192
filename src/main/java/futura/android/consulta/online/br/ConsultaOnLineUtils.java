package futura.android.consulta.online.br;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Utilidades das consultas feitas no servidor. */
public class ConsultaOnLineUtils {
    /** Data como literal SQL do servidor: '2025-07-07'. */
    public static String getDateStr(Date data) {
        return "'" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data) + "'";
    }
}
