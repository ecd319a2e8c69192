/*
 * Device activation screen. The token typed by the user goes to the server through a
 * ControleReplicacao whose executar calls AtivarToken with the device id. On success, the returned
 * JSON builds an ImportarDadosConfig and ImportarDados runs; when that succeeds, the screen
 * closes. A failure in either step writes the message to the screen's text view and shows it in a
 * MensagemView, leaving the screen open for another try.
 */
package genericFutura.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.InfoUtility;

import genericFutura.importardados.ImportarDados;
import genericFutura.importardados.ImportarDadosConfig;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Ativação do aparelho: o usuário informa o token e o servidor (AtivarToken) decide. Ativado, o
 * servidor entrega cliente e login, e a importação de dados (ImportarDados) prepara o aparelho;
 * recusado, a tela mostra o motivo e continua aberta.
 */
public abstract class TokenActivity extends AppCompatActivity {

    /**
     * Drawable shown at the top of the screen; each concrete screen supplies its own logo.
     */
    public abstract int getLogoResId();

    private EditText mEdtToken;
    private TextView mTvMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        ((ImageView) findViewById(R.id.TokenActivity_imgLogo)).setImageResource(getLogoResId());
        mEdtToken = findViewById(R.id.TokenActivity_edtToken);
        mTvMensagem = findViewById(R.id.TokenActivity_tvMensagem);
        findViewById(R.id.TokenActivity_btnAtivar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ativar();
            }
        });
    }

    private void ativar() {
        final String token = mEdtToken.getText().toString().trim();
        // An empty or blank token only marks the field with an error; no command is created.
        if (token.isEmpty()) {
            mEdtToken.setError(getString(R.string.token_informe));
            return;
        }
        // Clears the message left by a previous failed attempt.
        mTvMensagem.setText(null);
        final String dispositivo = new InfoUtility(this).getDeviceID();
        // One-element array, so the result written inside the anonymous command can be read by the
        // anonymous callback.
        final TJSONObject[] ativacao = new TJSONObject[1];
        ControleReplicacao comando = new ControleReplicacao() {
            @Override
            protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
                ativacao[0] = servidor.AtivarToken(token, dispositivo);
            }
        };
        comando.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                importar(token, ativacao[0]);
            }

            @Override
            public void OnErro(String mensagem) {
                // The server's message is formatted into the not-activated string resource.
                mostrarErro(getString(R.string.token_nao_ativado, mensagem));
            }
        });
        comando.execute(this);
    }

    /** A ativação traz CLIENTE_ID, USUARIO e SENHA (e IP/PORTA, se o servidor for outro). */
    private void importar(String token, TJSONObject ativacao) {
        Parametros parametros = Parametros.getInstace();
        // IP and PORTA fall back to the current Parametros server. CLIENTE_ID must be numeric
        // text, or parseInt throws NumberFormatException.
        ImportarDadosConfig config = new ImportarDadosConfig(new ImportarDadosConfig.TokenConfig(token),
                Integer.parseInt(ativacao.getString("CLIENTE_ID")),
                ativacao.has("IP") ? ativacao.getString("IP") : parametros.getServidor_ip(),
                ativacao.has("PORTA") ? Integer.valueOf(ativacao.getString("PORTA")) : parametros.getServidor_porta(),
                ativacao.getString("USUARIO"), ativacao.getString("SENHA"));
        ImportarDados.execute(this, config, new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // The import finished, so the screen closes; an error keeps it open.
                finish();
            }

            @Override
            public void OnErro(String mensagem) {
                mostrarErro(getString(R.string.token_importando_erro, mensagem));
            }
        });
    }

    private void mostrarErro(String mensagem) {
        // The text view keeps the message after the MensagemView is gone.
        mTvMensagem.setText(mensagem);
        MensagemView.show(this, mensagem, MensagemView.MensageTipo.ERRO);
    }
}
