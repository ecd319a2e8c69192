/*
 * Shows a full-screen splash painted with the primary color of the saved device theme, then opens
 * MainView after SPLASH_DURATION and finishes itself. onCreate locks the orientation to the
 * current one and sets the window flags before inflating the layout. Each onResume reloads the
 * parameters, paints the background and calls init to schedule the start on mHandler. onPause
 * removes whatever is still queued on that handler.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainView is started.
     */
    private static final int SPLASH_DURATION = 2000;

    /**
     * Created while the activity is constructed on the main thread, so the delayed start runs on
     * the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fixa a orientação conforme a orientação atual do dispositivo
        if (FuncoesUteis.getOrientation(this) == FuncoesUteis.DisplayOrientacao.HORIZONTAL)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // permite que o layout ocupe a tela inteira
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Parameters are loaded again on each resume; when null, the default color below is used.
        Parametros pParametros = ParametrosDB.getInstance().LoadParametros(this);

        ConstraintLayout splache = getWindow().findViewById(R.id.activity_splash_layout);

        // The getColor overload taking a Theme needs API 23; on older devices no color is set and
        // the layout keeps its own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Default color, kept when there are no parameters or the theme matches no case.
            int cor = getResources().getColor(R.color.futura_blue_color_primary, null);

            if (pParametros != null) {
                try {
                    // Maps the device theme to a primary color. The dark theme uses its
                    // primary-dark color and the green theme uses the cyan color.
                    switch (pParametros.getInstanceDispositivo().getTema()) {
                        case FUTURA_LIGHT:
                            cor = getResources().getColor(R.color.futura_light_color_primary, null);
                            break;
                        case FUTURA_DARK:
                            cor = getResources().getColor(R.color.futura_dark_color_primary_dark, null);
                            break;
                        case FUTURA_RED:
                            cor = getResources().getColor(R.color.futura_red_color_primary, null);
                            break;
                        case FUTURA_TEAL:
                            cor = getResources().getColor(R.color.futura_teal_color_primary, null);
                            break;
                        case FUTURA_INDIGO:
                            cor = getResources().getColor(R.color.futura_indigo_color_primary, null);
                            break;
                        case FUTURA_DEEP:
                            cor = getResources().getColor(R.color.futura_deep_color_primary, null);
                            break;
                        case FUTURA_GREEN:
                            cor = getResources().getColor(R.color.futura_cyan_color_primary, null);
                            break;
                        default:
                            cor = getResources().getColor(R.color.futura_blue_color_primary, null);
                            break;
                    }
                } catch (Throwable e) {
                    // On any error, the color chosen so far is still painted, then the error is
                    // rethrown, so init is not reached.
                    splache.setBackgroundColor(cor);
                    throw e;
                }
            }

            splache.setBackgroundColor(cor);
        }

        // Called only after the background is painted, and on every resume.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delayed start is dropped here and posted again by the next onResume.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Initialize the next Activity.
     */
    private void init() {
        // Each resume schedules the delayed start, which onPause cancels. Finishing removes the
        // splash from the back stack.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, MainView.class));
                SplashScreenActivity.this.finish();
            }
        }, SPLASH_DURATION);
    }
}
