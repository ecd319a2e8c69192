/*
 * Lets the user open an online sales query, and can run it automatically when the screen is
 * launched with extras. A ConsultaOnlineVendasControle carries the query parameters; it is kept
 * across re-creation through putObject/popObject and exposed through getControle for
 * ConsultaOnlineVendasListener. Tapping the floating button, or arriving with any extras, calls
 * consultar. That method passes the launcher's origin and client on to ConsultaOnLineView and lets
 * the controller fill the intent before starting it.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.controle.ConsultaOnlineVendasControle;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.interfaces.ConsultaOnlineVendasListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.mensage.br.MensagemView;

import genericFutura.model.geral.Parametros;

import java.util.Calendar;
import java.util.Date;

public class ConsultaOnlineVendasView extends NavigationDrawerView implements ConsultaOnlineVendasListener {
    /**
     * Extra key for an int client id. When it is present, the query is narrowed to that client and
     * the last six months.
     */
    public static final String CONSULTA_ONLINE_CLIENTE_ID = "consulta_online_cliente_id";
    public static final String CONSULTA_ONLINE_PERIODO_OPTION = "consulta_online_periodo_option";

    private static final String OBJECT_CONTROLE = "object_controle";

    private ConsultaOnlineVendasControle cnsControle = new ConsultaOnlineVendasControle();
    private FloatingActionButton btnConsultar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_online_vendas_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasSavedInstance()) {
            cnsControle = (ConsultaOnlineVendasControle) popObject(OBJECT_CONTROLE);
        }

        if (cnsControle == null) {
            cnsControle = new ConsultaOnlineVendasControle();
        }

        // This runs on every creation, including after restore, so the start date begins at the
        // current moment unless the client branch below replaces it.
        cnsControle.setDataIni(new Date());

        btnConsultar = findViewById(R.id.ConsultaOnlineVendasView_fabPesquisar);
        btnConsultar.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                consultar();
                            }
                        }
                );

        // Any extras at all trigger an immediate query, even without the client id. In that case
        // only the company is set, and the start date stays at now.
        if (getIntent().getExtras() != null) {
            try {
                if (getIntent().hasExtra(CONSULTA_ONLINE_CLIENTE_ID)) {
                    // Start date is six calendar months before now and the end date is now. For
                    // example, opening the screen at some moment makes the query cover from six
                    // months back up to that moment.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, -6);
                    Date dataIni = cal.getTime();

                    cnsControle.setDataIni(dataIni);
                    cnsControle.setDataFim(new Date());
                    cnsControle.setClienteInteger(getIntent().getExtras().getInt(CONSULTA_ONLINE_CLIENTE_ID));
                }

                // The company always comes from the global Parametros instance before the
                // automatic query runs.
                cnsControle.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
                consultar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONTROLE, cnsControle);
    }

    private void consultar() {
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();

        Intent i = new Intent(this, ConsultaOnLineView.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The origin activity name and the client come from the launching intent and are passed on
        // to the result screen. gerar gets that name rather than this class; both are null when the
        // screen was opened without extras.
        i.putExtra("consulta_activity", getIntent().getStringExtra("consulta_activity"));
        i.putExtra("consulta_cliente", getIntent().getSerializableExtra("consulta_cliente"));
        try {
            // Errors from gerar skip startActivity and are shown to the user as an error message.
            cnsControle.gerar(i, getIntent().getStringExtra("consulta_activity"));
            this.startActivity(i);
        } catch (Exception ex) {
            Log.e("CnsOnlineVendasView", "consultar", ex);
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_right);
    }

    @Override
    public ConsultaOnlineVendasControle getControle() {
        return cnsControle;
    }
}
