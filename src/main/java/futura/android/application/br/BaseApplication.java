/*
 * Provides the abstract Application that every app built on this library extends, declaring the
 * settings a subclass must supply: database constants, server address, theme, preferences name,
 * controllers and main activity. On startup it publishes itself through MobileApp so that
 * ApplicationContext and ExceptionRes can reach a Context from code without an Activity.
 */
package futura.android.application.br;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * Application base of the Futura apps: registers itself in MobileApp/ApplicationContext before the
 * subclass creates its database and controllers.
 */
public abstract class BaseApplication extends Application {

    public abstract boolean getUtilizaDataBase();

    public abstract boolean isDevBuild();

    public abstract void changeDB(String pasta);

    public abstract String getLastDB();

    public abstract void setLastDB(String pasta);

    public abstract BaseDadosConstantes getBaseDadosConstante();

    public abstract Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass();

    public abstract void createDatabase();

    public abstract int getSistemaID();

    public abstract int getThemes();

    public abstract String getSharedPreferencesName();

    public abstract void onSetCrashlytics(Context ctx);

    public abstract ControleActivity getControleActivity();

    public abstract Class<? extends Activity> getMainActivityClass();

    public abstract String getServidorIP();

    public abstract Integer getServidorPort();

    public abstract InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must stay before onSetCrashlytics and before any use of ApplicationContext.get(): until
        // this runs, MobileApp.getInstance() returns null and ApplicationContext.get() throws a
        // NullPointerException.
        MobileApp.instance = this;
        onSetCrashlytics(this);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }
}
