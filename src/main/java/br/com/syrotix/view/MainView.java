/*
 * Main menu screen of the app. On create it sets up error reporting, the layout and the
 * collapsible online-query panel, and registers a login listener; on start it requests the
 * required permissions. Each resume refreshes the menu cards from the access rules and, once both
 * the permission flag and the battery flag are true, loads the parameters and then either opens
 * the token screen or runs access control, refreshes the user card and starts the replication
 * service. Access control shows a login dialog, or with a user present goes on to
 * startPendingActivity, which opens any screen carried by the current intent and runs the terminal
 * and notification checks. Card clicks and options menu items both route through onClickMenu,
 * which matches the id against ControleActivityFuturaMobile.ITEMS.
 */
package br.com.syrotix.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Observer;

import br.com.syrotix.R;
import br.com.syrotix.cachemanager.ActivityCacheManager;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.notificacaocliente.NotificacaoClienteUseCase;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.controle.GenericModelPendingActivityController;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.controleterminal.ControleUsoTerminal;
import genericFutura.dialog.LoginDialog;
import genericFutura.geral.CatalogoWTF;
import genericFutura.geral.ControleCaixa;
import genericFutura.geral.ControleConfiguracaoServidor;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.Usuario;
import genericFutura.replicador.api.interactor.ImportDataInteractor;
import genericFutura.replicador.api.interactor.MinVersionInteractor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import io.sentry.android.core.SentryAndroid;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements View.OnClickListener so iniciaComponentesTelaPrincipal can register the activity
 * itself as the click handler of every menu card.
 */
public class MainView extends BaseActivityFuturaMobile implements View.OnClickListener {
    /**
     * Device parameters, loaded in onResume and, for store installs, in onCreate;
     * startPendingActivity reads the server client id from it, so it must be non-null by then.
     */
    private Parametros f_Parametros;
    /**
     * Keeps the pending permission request; onRequestPermissionsResult hands the results back to
     * it.
     */
    private SysPermissaoControle           SysPermicao               = new SysPermissaoControle();
    /**
     * Set in onCreateOptionsMenu; setOpcoesMenuActionBar reads it, so it is only valid after the
     * options menu exists.
     */
    private Menu                           mMenu;

    /**
     * Natural height of the online-query panel in pixels; 0 means not yet measured, which makes
     * the global layout listener measure the panel and then collapse it.
     */
    private int mCnsOnlineHeight;
    private Boolean PermicoesObrigatorias;
    /**
     * Chained assignment: field initializers run in order, so both flags start false; onResume
     * loads parameters only once both have become true.
     */
    private Boolean bateriaVerificada = PermicoesObrigatorias = false;
    /**
     * Replaced in onCreate by the major version; while it equals 2099, Sentry setup and the
     * minimum version check are both skipped.
     */
    private int majorVersion = 2099;

    /**
     * Order matters: the observer is attached before validateMinVersion can post an error, and the
     * layout is set before criarMenusCnsOnline and setVersion look up their views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String versao;
        versao = "2025.07.07.160010882";
        // Keeps the first three parts without leading zeros; the first four characters of the
        // result are then parsed as majorVersion.
        versao = formatarVersao(versao, 3);

        String finalVersao = versao;
        majorVersion = Integer.parseInt(versao.substring(0, 4));
        if (majorVersion != 2099) {
            // Error reporting starts only when majorVersion differs from 2099, and each release is
            // tagged with the formatted version.
            SentryAndroid.init(this, options -> {
                options.setDsn("https://SENTRY_PUBLIC_KEY@sentry.vendor.example/22");
                // Sample rates are fractions, so about one trace and one profile in a thousand are
                // kept.
                options.setTracesSampleRate(0.001);
                options.setProfilesSampleRate(0.001);
                options.setRelease(finalVersao);
                options.setEnvironment("production");
                // The callback returns every event unchanged, so nothing is filtered before
                // sending.
                options.setBeforeSend((event, hint) -> {
                    return event;
                });
            });
        }
        setObservers();
        // Runs before the layout is set; its dialog sets bateriaVerificada, which gates the
        // parameter loading in onResume.
        verificaRestricaoBateria();
        FuncoesUteis.setViewScreen(this, R.layout.main, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_main_titulo);
        FuncoesUteis.exibirActionOverflowMenu(this);
        criarMenusCnsOnline();
        setVersion();

        // The minimum version is validated only for store installs that already have saved
        // parameters; any error text arrives through the observer from setObservers.
        if (majorVersion != 2099 && FuncoesUteis.isInstalledFromPlayStore(this)) {
            f_Parametros = ParametrosDB.getInstance().LoadParametros(this);
            if (f_Parametros != null)
                MinVersionInteractor.Companion.getInstance().validateMinVersion();
        }

        // After a login the user card, menu cards and options menu are refreshed, then the screen
        // pending in the intent is opened; invalidateOptionsMenu makes onCreateOptionsMenu run
        // again, so Logout and item visibility follow the new user.
        ControleAcesso.getInstance().setOnLogin(new ControleAcesso.OnLoginListener() {
            @Override
            public void Onlogin(Usuario user) {
                updateUsuario();
                setOpcoesMenu();
                invalidateOptionsMenu();
                startPendingActivity();
            }
        });
    }

    private String formatarVersao(String versao, int qtdParte) {
        List<String> versaoSplitada = Arrays.asList(versao.split("\\."));
        // Math.min keeps every part when there are fewer than qtdParte, so a two-part input stays
        // two parts.
        int limit = Math.min(versaoSplitada.size(), qtdParte);
        List<String> versaoParserada = versaoSplitada.subList(0, limit);
        List<String> removerZerosEsquerda = new ArrayList<>();
        for (String s : versaoParserada) {
            removerZerosEsquerda.add(String.valueOf(Integer.parseInt(s)));
        }
        return String.join(".", removerZerosEsquerda);
    }

    private void setVersion() {
        TextView version = findViewById(R.id.Main_version_textview);
        // The label is fixed text, separate from the string formatted in onCreate.
        version.setText("versão: " + "2025.07.07");
    }

    /**
     * Runs on every start, so permissions revoked while the app was away are asked for again; only
     * the success callback sets PermicoesObrigatorias.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Carrega lista de permissões obrigatórias
        VerificaPermicoesObrigatorias();
    }

    @Override
    public void onResume() {
        // The extra is set by abrirToken; removing it makes the return slide play only once, on
        // the first resume back from the token screen.
        if (getIntent().hasExtra("activity_voltar")) {
            getIntent().removeExtra("activity_voltar");
            overridePendingTransition(R.anim.trans_activity_idle, R.anim.trans_activity_left_to_right);
        }

        PedidoDescontoVendaDB.getInstance(this);
        // Menu cards are refreshed on every resume, before and regardless of the permission and
        // battery checks.
        setOpcoesMenu();

        // On the first resume the flags may still be false while the permission request or battery
        // dialog is open; the dialog's decline button sets its flag and calls onResume again, and
        // coming back from the settings screen resumes the activity too.
        if (PermicoesObrigatorias && bateriaVerificada) {
            // Parameters are reloaded on each resume; null means none are saved yet, so the token
            // screen opens instead.
            f_Parametros = ParametrosDB.getInstance().LoadParametros(this);
            if (f_Parametros != null) {
                // Carrega Tela de bloqueio se existir
                carregaControleAcesso();

                updateUsuario();

                FuncoesUteis.setDisplayOrientacao(this, FuncoesUteis.getOrientation(this));
                //Executa Replicador
                startService(new Intent(this, ReplicadorService.class));

            } else // Redireciona para tela de Token
                abrirToken();
        }

        // The banner stays visible while the app is still under battery optimization; tapping it
        // opens the same settings screen as the startup dialog.
        if (!isIgnoringBattery()) {
            findViewById(R.id.Main_lyIgnoringBatteryOptimizations).setVisibility(View.VISIBLE);
            findViewById(R.id.Main_lyIgnoringBatteryOptimizations).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            findViewById(R.id.Main_lyIgnoringBatteryOptimizations).setVisibility(View.GONE);
        }

        // Verifica se fica visivel o LayOut Controle de Caixa
        if (Parametros.getInstace().getPedidoBaixaUtiliza()) {
            String nrocaixa_str = getString(R.string.Caixa);
            // The three texts start empty and are written only after the switch, so any branch
            // that does not set one leaves it blank.
            String nroCaixa = "";
            String status = "";
            String dataHoraAbertura = "";

            findViewById(R.id.menu_lyControlecaixa).setVisibility(View.VISIBLE);

            // The banner shows while ControleCaixa reports unsent records; after a successful send
            // the same check runs again to hide it, and a failure only shows the message.
            View lyCaixaRegistrosPendentes = findViewById(R.id.Main_lyCaixaRegistrosPendentes);
            lyCaixaRegistrosPendentes.setVisibility(ControleCaixa.existeRegistrosPendentes() ? View.VISIBLE : View.GONE);
            lyCaixaRegistrosPendentes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ControleCaixa.enviarRegistrosPendentes(MainView.this, new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                            lyCaixaRegistrosPendentes.setVisibility(ControleCaixa.existeRegistrosPendentes() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void OnErro(String mensagem) {
                            MensagemView.show(MainView.this, mensagem, MensagemView.MensageTipo.ERRO);

                        }
                    });
                }
            });

            // Only FUTURA_SERVER, the two PDV_CONTROLE_CAIXA kinds and PDV are handled; any other
            // kind leaves the texts empty and the panel visible.
            switch (Parametros.getInstace().getTipoPedidoBaixa()) {
                case FUTURA_SERVER:
                    // The panel is hidden here, but the empty texts below are still written.
                    findViewById(R.id.menu_lyControlecaixa).setVisibility(View.GONE);
                    break;

                case PDV_CONTROLE_CAIXA:
                case PDV_CONTROLE_CAIXA_MULTIDIAS:

                    try {
                        //Nro do Caixa
                        String terminal_id = String.valueOf(ControleCaixa.getConfig().getTerminalId());
                        String id = null;
                        String nroTerminal = "";

                        // With a label L and terminal code 5 the format gives "L 5"; a null lookup
                        // leaves nroTerminal empty.
                        id = BaseDados.getInstance().getLoockup(terminal_id, "TERMINAL", "_ID", "COD_TERMINAL", "");
                        if (id != null)
                            nroTerminal = String.format("%s %s", nrocaixa_str, id);

                        // A CAIXA row for this terminal with no closing time means the register is
                        // open; the id found is reused to read its opening time.
                        id = BaseDados.getInstance().getLoockup(terminal_id, "CAIXA", "FK_TERMINAL", "_ID", "FECHAMENTO_DATA_HORA IS NULL");
                        if (id == null) {
                            status = getString(R.string.fechado);
                        } else {
                            status = getString(R.string.Aberto);

                            // Data Hora Abertura
                            try {
                                String aberturaDataHora = BaseDados.getInstance().getLoockup(id, "CAIXA", "_ID", "ABERTURA_DATA_HORA", "");

                                // The stored SQLite date text is converted for display; a null
                                // value leaves the date blank.
                                if (aberturaDataHora != null)
                                    dataHoraAbertura = Formatadores.getInstance().formataDataHoraSqliteStringToDate(aberturaDataHora);
                            } catch (Exception e) {
                                // Mantém o status, sem número do caixa e sem data de abertura
                                dataHoraAbertura = "";
                                // break leaves the whole switch, skipping the two setVisibility
                                // calls and the nroCaixa assignment below, so the number stays
                                // empty.
                                break;
                            }
                        }

                        // Reached only when the lookups succeed: status and opening time are shown
                        // and the terminal text becomes the register number.
                        findViewById(R.id.menu_Controlecaixa_Status).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu_Controlecaixa_DataHoraAbertura).setVisibility(View.VISIBLE);
                        nroCaixa = nroTerminal;

                    } catch (Exception e) {
                        // Any lookup failure blanks status and date; nroCaixa is still empty,
                        // since it is only assigned above.
                        status = "";
                        dataHoraAbertura = "";
                    }
                    break;

                // PDV takes the register number from the parameters and hides status and opening
                // time.
                case PDV:
                    //Apenas Nro do Caixa
                    nroCaixa = String.format("%s %s", nrocaixa_str, Parametros.getInstace().getPedidoBaixaNroCaixa().toString());
                    findViewById(R.id.menu_Controlecaixa_Status).setVisibility(View.GONE);
                    findViewById(R.id.menu_Controlecaixa_DataHoraAbertura).setVisibility(View.GONE);
                    status = "";
                    dataHoraAbertura = "";
                    break;

            }

            ((TextView) findViewById(R.id.menu_Controlecaixa_NroCaixa)).setText(nroCaixa);
            ((TextView) findViewById(R.id.menu_Controlecaixa_Status)).setText(status);
            ((TextView) findViewById(R.id.menu_Controlecaixa_DataHoraAbertura)).setText(dataHoraAbertura);

        } else {
            findViewById(R.id.menu_lyControlecaixa).setVisibility(View.GONE);
        }

        super.onResume();

    }

    /**
     * Observes the minimum-version error text for this activity's lifecycle and shows each message
     * as a warning whose OK button does nothing.
     */
    private void setObservers() {
        MinVersionInteractor.Companion.getInstance().getSimpleErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String mensage) {
                MensagemView.show(MainView.this, mensage, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {

                    }
                });
            }
        });
    }

    private boolean baseSemDados() {
        return !FuncoesUteis.getBooleanSharedpreferences(ImportDataInteractor.Companion.getInstance().getIMPORTDATA_SHAREDPREF_DONE());
    }

    /**
     * Asks once per creation, and both buttons set bateriaVerificada: accept opens the battery
     * settings, while decline shows a warning and calls onResume directly so loading goes on
     * without leaving the screen. When the app already ignores optimization the flag is set at
     * once.
     */
    private void verificaRestricaoBateria() {
        if (!isIgnoringBattery()) {
            FuncoesUteis.Confirmacao(R.string.battery_restrinction_title, R.string.battery_restrinction_statement, this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bateriaVerificada = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            startActivityForResult(intent, 1);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), R.string.battery_restrinction_warning, Toast.LENGTH_LONG).show();
                            bateriaVerificada = true;
                            onResume();
                        }
                    });
        } else {
            bateriaVerificada = true;
        }
    }

    /**
     * Before API 23 (M) there is no battery optimization, so the app counts as ignoring it and
     * true is returned.
     */
    private boolean isIgnoringBattery() {

        boolean isIgnoring = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoring;
    }

    /**
     * Success and cancel do the same work: save the device settings, reload parameters, then run
     * access control and refresh the user card; an error only shows its message.
     */
    private void executeControleConfiguracaoServidor() {
        ControleConfiguracaoServidor.execute(
                this, f_Parametros.getInstanceDispositivo(), false,
                new ControleConfiguracaoServidor.Listener() {
                    @Override
                    public void onSucesso() {
                        try {
                            f_Parametros.getInstanceDispositivo().Save(false);
                            ParametrosDB.getInstance().LoadParametros(MainView.this);
                            carregaControleAcesso();
                            updateUsuario();
                        } catch (Exception e) {
                            MensagemView.show(
                                    MainView.this, FuncoesUteis.getExceptionMessage(e),
                                    MensagemView.MensageTipo.ERRO
                            );
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            f_Parametros.getInstanceDispositivo().Save(false);
                            ParametrosDB.getInstance().LoadParametros(MainView.this);
                            carregaControleAcesso();
                            updateUsuario();
                        } catch (Exception e) {
                            MensagemView.show(
                                    MainView.this, FuncoesUteis.getExceptionMessage(e),
                                    MensagemView.MensageTipo.ERRO
                            );
                        }
                    }

                    @Override
                    public void onErro(Exception e) {
                        MensagemView.show(
                                MainView.this, FuncoesUteis.getExceptionMessage(e),
                                MensagemView.MensageTipo.ERRO
                        );
                    }
                }
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so later getIntent calls, including the extra check in onResume
        // and getStartingIntent in startPendingActivity, see the new intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /** A tela principal já aberta recebe as telas pendentes (notificações) por um Intent novo. */
    @Override
    public Intent getStartingIntent() {
        return getIntent();
    }

    /**
     * Configura os botões com base nas permissões de acesso do usuário e nos pendentes
     */
    private void setOpcoesMenu() {
        // Becomes true when at least one online-query item is permitted; the parent online-query
        // button is enabled only then.
        boolean existeConsultaOnline = false;
        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            View view = findViewById(ControleActivityFuturaMobile.ITEMS[i].getMenuItemId());
            // Items whose view is not in this layout are skipped entirely, including the badge
            // update.
            if (view != null) {
                boolean permicao = ControleAcesso.getInstance().permicao(ControleActivityFuturaMobile.ITEMS[i].getModuloAcesso());

                if (permicao) {
                    if (FuncoesUteis.integerIn(ControleActivityFuturaMobile.ITEMS[i].getMenuItemId(), R.id.menu_fechamento_caixa, R.id.menu_movimento_caixa)) {
                        // FECHAMENTO DE CAIXA E MOVIMENTO DE CAIXA (SÓ HABILITAR QUANDO FOR CONTROLADO POR CAIXA)
                        setViewEnabled(view, ControleCaixa.isControlaCaixa());
                    } else {
                        setViewEnabled(view, true);
                    }
                } else {
                    setViewEnabled(view, false);
                }

                // Runs for every item found, permitted or not, so edit badges stay current.
                atualizarMenuStatus(ControleActivityFuturaMobile.ITEMS[i], view);

                if (permicao && ControleActivityFuturaMobile.ITEMS[i].getTipo() == ControleActivityFuturaMobile.Tipo.CONSULTA_ONLINE) {
                    existeConsultaOnline = true;
                }
            }
        }
        setViewEnabled(findViewById(R.id.menu_consulta_online), existeConsultaOnline);
        // Resetting the height to 0 and the panel to WRAP_CONTENT makes the layout listener from
        // criarMenusCnsOnline measure it again and collapse it, so the panel closes on each
        // refresh.
        mCnsOnlineHeight = 0;
        LinearLayout lyConsultaOnline = findViewById(R.id.Main_lyConsultaOnline);
        lyConsultaOnline.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lyConsultaOnline.requestLayout();

        // Runs last, so its enable states for the conference and delivery cards override those set
        // in the loop.
        iniciaComponentesTelaPrincipal();
    }

    /**
     * Disabled views are drawn at 20% opacity and stop taking clicks and focus; setCardEnabledById
     * does the same by id.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setFocusable(enabled);
        view.setAlpha(enabled ? 1f : 0.2f);
    }

    /**
     * Both the item view and its parent are cast to ViewGroup, so menu item views must be
     * containers. Any earlier badge is removed first, so repeated refreshes add at most one.
     */
    private void atualizarMenuStatus(ControleActivityFuturaMobile.AppMenuItem item, View view) {
        ControleActivityFuturaMobile.ActivityItemFuturaMobile activityStatus = (ControleActivityFuturaMobile.ActivityItemFuturaMobile) MobileApp.getInstance().getControleActivity().getItem(item.getActivityClass());
        ViewGroup viewStatus = (ViewGroup) view.getParent();
        View lyEdicao = viewStatus.findViewById(R.id.MenuItemEdicao_lyPrincipal);
        if (lyEdicao != null) {
            viewStatus.removeView(lyEdicao);
        }
        // The badge shows when the item's activity is in EDICAO or, for the order and catalog
        // screens, an order is still being typed.
        if (activityStatus.getStatus() == ControleActivityFuturaMobile.Status.EDICAO ||
                existePedidoEmDigitacao(item.getActivityClass()) ||
                existeCatalogoEmDigitacao(item.getActivityClass())) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the item view only for its layout params, not attached to it; it is
            // added to the parent instead.
            View edicao = inflater.inflate(R.layout.menu_item_edicao, (ViewGroup) view, false);
            viewStatus.addView(edicao);
        }
    }

    /**
     * Only CatalogoView asks CatalogoWTF; any other class yields false without making the call.
     */
    private boolean existeCatalogoEmDigitacao(Class<?> classe) {
        return classe == CatalogoView.class && CatalogoWTF.existePedidoEmDigitacao();
    }

    /**
     * Only PedidoVendaConsultaView asks PedidoWTF; any other class yields false.
     */
    private boolean existePedidoEmDigitacao(Class<?> classe) {
        return classe == PedidoVendaConsultaView.class && PedidoWTF.existePedidoEmDigitacao();
    }

    /**
     * Needs mMenu, so it runs from onCreateOptionsMenu; items missing from the menu are skipped,
     * and the rest are shown only with permission.
     */
    private void setOpcoesMenuActionBar() {
        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            MenuItem item = mMenu.findItem(ControleActivityFuturaMobile.ITEMS[i].getMenuItemId());
            if (item != null) {
                item.setVisible(ControleAcesso.getInstance().permicao(ControleActivityFuturaMobile.ITEMS[i].getModuloAcesso()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;

        // Logout exists only when the parameters say users are controlled.
        if (!Parametros.getInstace().getControla_usuario())
            menu.removeItem(R.id.menu_Logout);

        setOpcoesMenuActionBar();
        return true;
    }

    /**
     * The overflow menu hides icons by default; for a menu whose class is named MenuBuilder the
     * hidden setOptionalIconsVisible is called through reflection, and any failure is only logged.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                } catch (Exception e) {
                    Log.e("Main", "onPrepareOptionsPanel", e);
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // onClickMenu returns true when the id belongs to ITEMS, having already opened the
            // screen; only other ids reach the logout check.
            if (onClickMenu(item.getItemId())) {
                return super.onOptionsItemSelected(item);
            }

            // Logout closes the cached activities, lets ControleCaixa validate the operator
            // change, logs out and runs access control again, which shows the login dialog when
            // user control is on and no user is current; any exception only shows its message.
            if (item.getItemId() == R.id.menu_Logout) {
                ActivityCacheManager.finishAllActivities();
                ControleCaixa.validarTrocaOperador();
                ControleAcesso.getInstance().logout();
                carregaControleAcesso();
            }
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the current intent so onResume plays the return transition when the user comes back
     * from the token screen.
     */
    public void abrirToken() {
        getIntent().putExtra("activity_voltar", true);
        Intent intent = new Intent(this, TokenView.class);
        startActivity(intent);
    }

    private void updateUsuario() {
        // Verifica se o usuario esta definido
        if (ControleAcesso.getInstance().getUser_current() != null && !ControleAcesso.getInstance().getUser_current().getId().equals(0)) {
            findViewById(R.id.Main_cvUser).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Main_tvUser)).setText(ControleAcesso.getInstance().getUser_current().getNome());
        } else {
            findViewById(R.id.Main_cvUser).setVisibility(View.GONE);
        }
    }

    /**
     * When ControlaProcessoVenda is NAO only the plain conference card can be enabled; otherwise
     * the plain card is off and each process card follows its own module permission.
     */
    public void iniciaComponentesTelaPrincipal() {
        // Verifica Se tem controle de processo de venda
        if (Parametros.getInstace().getControlaProcessoVenda().equals(Tipos.ControlaProcessoVenda.NAO)) {
            // Habilita Botão Conferencia, Desabilita Conferencia Processo Venda
            setCardEnabledById(R.id.menu_conferencia, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_Conferencia));
            setCardEnabledById(R.id.menu_conferenciaprocessovenda, false);
            setCardEnabledById(R.id.menu_separacao, false);
            setCardEnabledById(R.id.menu_conferenciaentrega, false);
            setCardEnabledById(R.id.menu_retira, false);
            setCardEnabledById(R.id.menu_entrega_propria, false);
            setCardEnabledById(R.id.menu_entrega_transportadora, false);
        } else {
            // Habilita Botão Conferencia Processo Venda, Desabilita Conferencia
            setCardEnabledById(R.id.menu_conferencia, false);
            setCardEnabledById(R.id.menu_conferenciaprocessovenda, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_ConferenciaProcesso));
            setCardEnabledById(R.id.menu_separacao, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_Separacao));
            setCardEnabledById(R.id.menu_conferenciaentrega, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_ConferenciaEntrega));
            setCardEnabledById(R.id.menu_retira, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_RetiraLoja));
            setCardEnabledById(R.id.menu_entrega_propria, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_EntregaPropria));
            setCardEnabledById(R.id.menu_entrega_transportadora, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_EntregaTransportadora));
        }

        // setOnClickListener replaces any earlier listener, so running this on every resume does
        // not stack handlers.
        findViewById(R.id.menu_cliente).setOnClickListener(this);
        findViewById(R.id.menu_vendas).setOnClickListener(this);
        findViewById(R.id.menu_fechamento_caixa).setOnClickListener(this);
        findViewById(R.id.menu_movimento_caixa).setOnClickListener(this);
        findViewById(R.id.menu_catalogo).setOnClickListener(this);
        findViewById(R.id.menu_estoque).setOnClickListener(this);
        findViewById(R.id.menu_lixeira).setOnClickListener(this);
        findViewById(R.id.menu_lista_impressao).setOnClickListener(this);
        findViewById(R.id.menu_reposicao).setOnClickListener(this);
        findViewById(R.id.menu_balanco).setOnClickListener(this);
        findViewById(R.id.menu_conferencia).setOnClickListener(this);
        findViewById(R.id.menu_conferenciaprocessovenda).setOnClickListener(this);
        findViewById(R.id.menu_conferenciaentrega).setOnClickListener(this);
        findViewById(R.id.menu_separacao).setOnClickListener(this);
        findViewById(R.id.menu_retira).setOnClickListener(this);
        findViewById(R.id.menu_entrega_propria).setOnClickListener(this);
        findViewById(R.id.menu_entrega_transportadora).setOnClickListener(this);
        findViewById(R.id.menu_produto_imagem).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_vendas).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_contas_receber).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_contas_pagar).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_mov_caixa).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_futura_ceo).setOnClickListener(this);
        findViewById(R.id.menu_aparencia).setOnClickListener(this);
        findViewById(R.id.menu_compra_inteligente).setOnClickListener(this);
    }

    /**
     * Each id must exist in the layout, since the found view is used without a null check.
     */
    private void setCardEnabledById(int cardId, boolean enabled) {
        findViewById(cardId).setEnabled(enabled);
        findViewById(cardId).setClickable(enabled);
        findViewById(cardId).setFocusable(enabled);
        findViewById(cardId).setAlpha(enabled ? 1f : 0.2f);
    }

    /**
     * A global layout listener, never removed, measures the panel at full height whenever
     * mCnsOnlineHeight is 0 and then collapses it; for a panel laid out at 300 px,
     * mCnsOnlineHeight becomes 300 and the height 0.
     */
    private void criarMenusCnsOnline() {
        mCnsOnlineHeight = 0;
        final LinearLayout lyConsultaOnline = findViewById(R.id.Main_lyConsultaOnline);
        lyConsultaOnline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mCnsOnlineHeight == 0) {
                    mCnsOnlineHeight = lyConsultaOnline.getHeight();
                    lyConsultaOnline.getLayoutParams().height = 0;
                    lyConsultaOnline.requestLayout();
                }
            }
        });

        findViewById(R.id.menu_consulta_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A height above 0 means the panel is open, so the click closes it; otherwise it
                // opens to the measured height.
                if (lyConsultaOnline.getLayoutParams().height > 0) {
                    fecharCnsOnline(lyConsultaOnline);
                } else {
                    abrirCnsOnline(lyConsultaOnline, mCnsOnlineHeight);
                }
            }
        });
    }

    /**
     * After a successful login the OnLogin listener from onCreate calls startPendingActivity, so
     * both paths end there.
     */
    public void carregaControleAcesso() {
        if (ControleAcesso.getInstance().isControla_user() && ControleAcesso.getInstance().getUser_current() == null) {
            LoginDialog dialog = new LoginDialog();
            dialog.ShowLogin(this, R.layout.dialog_login_default, R.layout.dialog_login_codigo_acesso, FuturaMobileModulo.SysModulo_FuturaMobile);
        } else
            startPendingActivity();
    }

    private void startPendingActivity() {
        try {
            // Opens the screen carried by the starting intent, letting the controller get each
            // activity class's access module from getModuloByClass; a failure only shows a message
            // and the checks below still run.
            GenericModelPendingActivityController.startPendingActivity(this, getStartingIntent(), new GenericModelPendingActivityController.Listener() {
                @Override
                public ModuloAcesso onGetModuloAcesso(Class pActivityClass) {
                    return getModuloByClass(pActivityClass);
                }
            });
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

        // Needs f_Parametros loaded, since the server client id comes from it.
        new ControleUsoTerminal(getSupportFragmentManager(), f_Parametros.getServidor_Id_Cliente(), false).validaUsoTerminal();

        // Client notifications run only on API 26 (O) and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificacaoClienteUseCase notificacaoCliente = new NotificacaoClienteUseCase(this, f_Parametros.getServidor_Id_Cliente(), false);
            notificacaoCliente.execute();
        }
    }

    @Override
    public void onClick(View pView) {
        // The CEO item opens the store page instead of going through ITEMS.
        if (pView.getId() == R.id.menu_consulta_online_futura_ceo) {
            abrirGooglePlay();
        } else {
            onClickMenu(pView.getId());
        }
    }

    /**
     * Tries the store app's market link first; if no activity handles it, the same page opens over
     * https.
     */
    private void abrirGooglePlay() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.wmfutura.ceo")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.com.wmfutura.ceo")));
        }
    }

    /**
     * Returns true when the id matches an entry of ITEMS and false otherwise; the four
     * online-query ids open ConsultaOnLineView with their type, and any other matched id opens the
     * item's own activity.
     */
    private boolean onClickMenu(int pMenuItemId) {
        //Abre activity
        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            if (ControleActivityFuturaMobile.ITEMS[i].getMenuItemId() == pMenuItemId) {

                switch (pMenuItemId) {
                    case R.id.menu_consulta_online_vendas: {
                        AbrirConsultaOnline(pMenuItemId, ConsultaOnLineView.ConsultaOnlineTipo.VENDAS);
                        break;
                    }
                    case R.id.menu_consulta_online_contas_receber: {
                        AbrirConsultaOnline(pMenuItemId, ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_RECEBER);
                        break;
                    }
                    case R.id.menu_consulta_online_contas_pagar: {
                        AbrirConsultaOnline(pMenuItemId, ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_PAGAR);
                        break;
                    }
                    case R.id.menu_consulta_online_mov_caixa: {
                        AbrirConsultaOnline(pMenuItemId, ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_MOV_CAIXA);
                        break;
                    }
                    default: {
                        onOpenMenuItemActivity(getAppMenuItemById(pMenuItemId));
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Storage permissions are requested only below API 33 (TIRAMISU) and the notification
     * permission only from it on; a denial shows an error and closes the screen once OK is
     * pressed.
     */
    public void VerificaPermicoesObrigatorias() {
        ArrayList<String> lst = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            lst.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            lst.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        lst.add(android.Manifest.permission.READ_PHONE_STATE);
        lst.add(android.Manifest.permission.CAMERA);
        lst.add(android.Manifest.permission.VIBRATE);
        lst.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        lst.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lst.add(android.Manifest.permission.POST_NOTIFICATIONS);
        }
        SysPermicao.SolicitarPermissao(this, lst, new SysPermissaoControle.OnPermissaoFinish() {
            @Override
            public void OnSucesso() {
                PermicoesObrigatorias = true;
            }

            @Override
            public void OnErro() {
                MensagemView.show(
                        MainView.this,
                        getString(R.string.ErroPermissoes),
                        MensagemView.MensageTipo.ERRO,
                        new MensagemView.OnMensageClickOK() {
                            @Override
                            public void OnClickOK() {
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results must be forwarded so the controller can finish the request made in
        // VerificaPermicoesObrigatorias.
        SysPermicao.SetResult(requestCode, permissions, grantResults);
    }

    /**
     * Shrinks the panel over 250 ms; at interpolated time 0.5 a 300 px panel is 150 px high. The
     * last frame sets exactly 0 so the click toggle sees the panel as closed.
     */
    private void fecharCnsOnline(final View pView) {
        final int initialHeight = pView.getLayoutParams().height;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    pView.getLayoutParams().height = 0;
                } else {
                    pView.getLayoutParams().height = (int) (initialHeight - initialHeight * interpolatedTime);
                }
                pView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(250);
        pView.startAnimation(a);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK to each intent and, when no options are given, a right-to-left
     * slide; Activity.startActivity also routes through this overload, so plain starts get the
     * same flag and animation.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivityForResult(intent, requestCode, options == null ? ActivityOptionsCompat.makeCustomAnimation(this, R.anim.trans_activity_right_to_left, R.anim.trans_activity_idle).toBundle() : options);
    }

    /**
     * Grows the panel from 0 to pHeight over 250 ms; with pHeight 300, at time 0.25 it is 75 px.
     * Each frame scrolls Main_svMain to its bottom so the opening panel stays in view, and with
     * pHeight 0 the panel stays closed.
     */
    public void abrirCnsOnline(final View pView, final int pHeight) {

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    pView.getLayoutParams().height = pHeight;
                    pView.requestLayout();
                } else {
                    pView.getLayoutParams().height = (int) (pHeight * interpolatedTime);
                    pView.requestLayout();
                }
                findViewById(R.id.Main_svMain).scrollTo(0, findViewById(R.id.Main_svMain).getBottom());
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(250);
        pView.startAnimation(a);
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays alive in the
     * background; super is not called.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }
}
