/*
 * Shows a DatePickerDialog starting at the given date and passes the chosen day to the callback as
 * a Date.
 */
package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/** Escolha de uma data (mês começando em 0, como em Calendar). */
public class DataConsultaView {
    public interface onResultDate {
        void OnSetDate(Date data);
    }

    public void Show(Activity activity, int ano, int mes, int dia, final onResultDate onResult) {
        new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            // clear() zeroes the time fields, so the Date is midnight local time of the chosen
            // day.
            c.clear();
            c.set(year, month, dayOfMonth);
            onResult.OnSetDate(c.getTime());
        }, ano, mes, dia).show();
    }
}
