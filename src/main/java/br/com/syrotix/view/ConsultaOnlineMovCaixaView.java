/*
 * Lets the user open an online query of cash-register movements from a single floating search
 * button. A ConsultaOnlineMovCaixaControle holds the query state; it is saved with putObject when
 * the activity is destroyed and taken back with popObject on re-creation, so the parameters
 * survive rotation. When the button is tapped, the controller fills an intent for
 * ConsultaOnLineView, which is then started. The screen's fields reach the controller through
 * getControle, the method required by ConsultaOnlineMovCaixaListener.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.controle.ConsultaOnlineMovCaixaControle;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.interfaces.ConsultaOnlineMovCaixaListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.mensage.br.MensagemView;

public class ConsultaOnlineMovCaixaView extends NavigationDrawerView implements ConsultaOnlineMovCaixaListener {
    private static final String OBJECT_CONTROLE = "object_controle";

    private ConsultaOnlineMovCaixaControle cnsControle;
    private FloatingActionButton btnConsultar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_online_mov_caixa_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore first, then fall back to a new controller. This covers both a fresh start and a
        // saved state that held no controller.
        if (hasSavedInstance()) {
            cnsControle = (ConsultaOnlineMovCaixaControle) popObject(OBJECT_CONTROLE);
        }

        if (cnsControle == null) {
            cnsControle = new ConsultaOnlineMovCaixaControle();
        }

        iniciaComponentes();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONTROLE, cnsControle);
    }

    private void iniciaComponentes() {
        btnConsultar = findViewById(R.id.ConsultaOnlineMovCaixaView_fabPesquisar);
        btnConsultar.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                consultar();
                            }
                        }
                );
    }

    private void consultar() {
        // Clearing focus first makes a field still being edited give up focus before the
        // controller builds the query.
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();

        Intent i = new Intent(this, ConsultaOnLineView.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            // gerar receives this activity's class, and any failure there stops the launch. A
            // failure is logged and shown as an error message instead of crashing the screen.
            cnsControle.gerar(i, this.getClass());
            this.startActivity(i);
        } catch (Exception ex) {
            Log.e("ConsultaOnlineMov", "consultar", ex);
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so leaving this screen always plays the left-in/right-out slide.
        overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_right);
    }

    @Override
    public ConsultaOnlineMovCaixaControle getControle() {
        return cnsControle;
    }
}
