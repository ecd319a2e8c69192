/*
 * Application class that wires the app into the shared BaseApplication framework. It creates the
 * local database, restores the import state, builds the activity controller and starts Firebase
 * messaging at startup. It also supplies the settings the framework asks for, such as system id,
 * theme, preferences name, main activity, replication server and parameters class. After a data
 * import, the token and client id are stored in DadosCliente and used to subscribe to the matching
 * messaging topics. The messaging callbacks then read those same values back.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import br.com.syrotix.ParametrosServidorFuturaMobile;
import br.com.syrotix.bd.creator.DataBaseFuturaMobile;
import br.com.syrotix.controle.ControleActivityFuturaMobile;

import com.facebook.stetho.Stetho;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.firebase.FirebaseCloudMessagingController;
import futura.android.interfaces.br.InterfacesGerais;

import genericFutura.geral.DadosCliente;
import genericFutura.importardados.ImportarDados;
import genericFutura.importardados.ImportarDadosConfig;
import genericFutura.interfaces.IOnGetParametros;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosServidor;

public class FuturaMobile extends BaseApplication implements ImportarDados.ImportarDadosAppInterface,
                                                             FirebaseCloudMessagingController.FirebaseCloudMessagingApp,
                                                             IOnGetParametros
{
    private static final String NOME_SHARED_PREFERENCES = "futura_mobile";
    private static final int ID_SISTEMA = 3201;

    private static final boolean FCM_TOPIC_SUBSCRIBE_GLOBAL = true;
    private static final String FCM_TOPIC_FUTURA_MOBILE = "app-android-futura";

    private ControleActivityFuturaMobile mControleActivity;
    private DataBaseFuturaMobile mDataBase;

    public FuturaMobile() {
        super();
    }

    @Override
    public boolean getUtilizaDataBase() {
        return true;
    }

    @Override
    public boolean isDevBuild() {
        // Always false, so getServidorIP and getServidorPort take their production branch, with
        // port 443.
        return false;
    }

    @Override
    public void changeDB(String pasta) {
    }

    @Override
    public String getLastDB() {
        return null;
    }

    @Override
    public void setLastDB(String pasta) {
    }

    @Override
    public BaseDadosConstantes getBaseDadosConstante() {
        // Null until createDatabase has run in onCreate.
        return mDataBase;
    }

    @Override
    public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() {
        return DataBaseFuturaMobile.class;
    }

    @Override
    public void createDatabase() {
        // The new instance is kept in mDataBase before being handed to BaseDados, so
        // getBaseDadosConstante returns the same object the database was opened with.
        mDataBase = new DataBaseFuturaMobile();
        BaseDados.getInstance(getAppContext(), mDataBase);
    }

    @Override
    public int getSistemaID() {
        return ID_SISTEMA;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // The database is created before the import state is checked and before messaging starts,
        // since those steps come later in this method.
        createDatabase();
        ImportarDados.verificarEstadoImportacao(getAppContext());

        mControleActivity = new ControleActivityFuturaMobile();
        FirebaseCloudMessagingController.init(this);

        // Stetho is initialized only in debuggable builds, so a release install exposes no inspector.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            Stetho.initializeWithDefaults(this);
    }

    @Override
    public int getThemes() {
        // The theme comes from the global Parametros instance each time it is asked for, so a
        // changed setting applies to activities created afterward.
        return Parametros.getInstace().getTema().getResId();
    }

    @Override
    public String getSharedPreferencesName() {
        return NOME_SHARED_PREFERENCES;
    }

    @Override
    public void onSetCrashlytics(Context ctx) {
    }

    @Override
    public ControleActivity getControleActivity() {
        return mControleActivity;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainView.class;
    }

    @Override
    public String getServidorIP() {
        if(isDevBuild())
            return "192.168.1.9";
        else
            return "replicacao.servidor.example";
    }

    @Override
    public Integer getServidorPort() {
        if(isDevBuild())
            return 8181;
        else
            return 443;
    }

    @Override
    public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() {
        return InterfacesGerais.ReplicadorClasseTipo.PADRAO;
    }

    @Override
    public void onImportarDadosCompleted(ImportarDadosConfig importarDadosConfig) {
        // The token is null when the import returned no token configuration. That null is stored
        // and passed to the token topic subscription as is.
        String token = importarDadosConfig.getTokenConfig() != null ? importarDadosConfig.getTokenConfig().getToken() : null;
        int idCliente = importarDadosConfig.getClienteId();

        DadosCliente.setToken(token);
        DadosCliente.setIdCliente(idCliente);

        // The subscriptions use the values just stored, which onGetToken and onGetClienteId later
        // return.
        FirebaseCloudMessagingController.subscribeToTopicToken(token);
        FirebaseCloudMessagingController.subscribeToTopicCliente(idCliente);
    }

    @Override
    public boolean shouldSubscribeToGlobalTopic() {
        // Constant true, so the app always asks to join the global topic alongside its own app
        // topic.
        return FCM_TOPIC_SUBSCRIBE_GLOBAL;
    }

    @Override
    public String onGetAppTopic() {
        return FCM_TOPIC_FUTURA_MOBILE;
    }

    @Override
    public String onGetToken() {
        return DadosCliente.getToken();
    }

    @Override
    public int onGetClienteId() {
        return DadosCliente.getIdCliente();
    }

    @Override
    public Class<? extends ParametrosServidor> getParametrosServidor() {
        return ParametrosServidorFuturaMobile.class;
    }
}
