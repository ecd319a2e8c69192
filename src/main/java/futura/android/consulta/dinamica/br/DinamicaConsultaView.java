/*
 * Opens a dialog with a search box and a list over any local SQL that exposes the columns valor
 * and descricao. Each change to the text reruns the query and rebuilds two parallel lists:
 * displayed descriptions in the adapter and matching values in valores. Tapping a row closes the
 * dialog and hands the value at the same position, with the caller's component id, to the
 * callback.
 */
package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import br.com.syrotix.R;

import futura.android.basedados.br.BaseDados;

/**
 * Consulta dinâmica: diálogo com pesquisa sobre um SQL do banco local que devolve as colunas
 * "valor" (o que volta para quem chamou; Integer se a coluna for inteira, senão String) e
 * "descricao" (o que aparece na lista e onde se pesquisa).
 */
public class DinamicaConsultaView {
    public interface DinamicaConsultaResult {
        void OnResult(Object entidade, Integer idComponente);
    }

    private static final int LIMITE = 200;

    public static void show(Activity activity, String titulo, final String sql, final Integer idComponente, final DinamicaConsultaResult result) {
        View view = activity.getLayoutInflater().inflate(R.layout.dinamica_consulta_view, null);
        final EditText edPesquisa = view.findViewById(R.id.DinamicaConsultaView_edPesquisa);
        final ListView lvResultado = view.findViewById(R.id.DinamicaConsultaView_lvResultado);
        final View tvVazio = view.findViewById(R.id.DinamicaConsultaView_tvVazio);

        // Entries line up by index with the adapter's strings; pesquisar clears and refills both
        // together so the positions stay matched.
        final ArrayList<Object> valores = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        lvResultado.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setView(view)
                .setNegativeButton(R.string.uilib_cancelar, null)
                .create();

        lvResultado.setOnItemClickListener((parent, v, position, id) -> {
            // The dialog closes before the callback runs, so the callback may open another dialog.
            dialog.dismiss();
            result.OnResult(valores.get(position), idComponente);
        });

        edPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the query on the UI thread at every keystroke.
                pesquisar(sql, s.toString(), valores, adapter);
                tvVazio.setVisibility(valores.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        // The initial empty text becomes the pattern "%%", which lists every row whose descricao
        // is not null, up to the limit.
        pesquisar(sql, "", valores, adapter);
        tvVazio.setVisibility(valores.isEmpty() ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private static void pesquisar(String sql, String texto, ArrayList<Object> valores, ArrayAdapter<String> adapter) {
        valores.clear();
        adapter.clear();
        // Wrapping the caller's SQL as a subquery lets any select work if it names the two
        // columns. The search text is bound as a parameter; rows with a null descricao never match
        // like, and at most LIMITE rows are shown.
        String consulta = "select valor, descricao from (" + sql + ") where descricao like ? order by descricao limit " + LIMITE;
        try (Cursor c = BaseDados.getInstance().select(consulta, new String[]{"%" + texto.trim() + "%"})) {
            while (c.moveToNext()) {
                // The type is checked on each row, so a column mixing integers and text returns
                // both Integer and String values.
                valores.add(c.getType(0) == Cursor.FIELD_TYPE_INTEGER ? c.getInt(0) : c.getString(0));
                adapter.add(c.getString(1));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
