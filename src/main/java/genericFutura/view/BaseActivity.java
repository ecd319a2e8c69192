package genericFutura.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.UUID;

import br.com.syrotix.cachemanager.ActivityCacheManager;

import futura.android.application.br.MobileApp;

/**
 * Tela base: aplica o tema do aplicativo, registra-se no ActivityCacheManager e guarda objetos e
 * fragments entre a destruição e a recriação da tela (rotação etc.). Os objetos ficam em memória
 * (podem ser Cursors ou classes internas), ligados ao Bundle salvo por uma chave.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String SAVED_OBJECTS_KEY = "base_activity_saved_objects";

    /** Objetos salvos por tela, pela chave gravada no Bundle. */
    private static final HashMap<String, HashMap<String, Object>> sObjetosSalvos = new HashMap<>();

    /** Objetos restaurados na recriação desta tela. */
    private HashMap<String, Object> mObjetos;
    /** Objetos sendo salvos (durante onSaveObjects). */
    private HashMap<String, Object> mObjetosSalvando;
    private String mChaveObjetos;
    private Bundle mSavedInstanceState;
    private Bundle mOutState;
    private Intent mStartingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(MobileApp.getInstance().getThemes());
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;
        mStartingIntent = getIntent();
        if (savedInstanceState != null)
            mObjetos = sObjetosSalvos.remove(savedInstanceState.getString(SAVED_OBJECTS_KEY));

        ActivityCacheManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCacheManager.removeActivity(this);
        // fechada de vez: ninguém vai recriá-la para ler os objetos salvos
        if (mChaveObjetos != null && isFinishing())
            sObjetosSalvos.remove(mChaveObjetos);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mOutState = outState;
        mObjetosSalvando = new HashMap<>();
        onSaveObjects();

        if (mChaveObjetos == null)
            mChaveObjetos = UUID.randomUUID().toString();
        sObjetosSalvos.put(mChaveObjetos, mObjetosSalvando);
        outState.putString(SAVED_OBJECTS_KEY, mChaveObjetos);
        mObjetosSalvando = null;
        mOutState = null;

        super.onSaveInstanceState(outState);
    }

    /** Chamado ao salvar o estado da tela: a subclasse guarda aqui com putObject/putFragment. */
    protected void onSaveObjects() {
    }

    /** Os objetos salvos valem só para a recriação: depois do primeiro onResume a tela segue normal. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mObjetos = null;
    }

    /** A tela foi recriada e há objetos salvos para ela (até o primeiro onResume). */
    public boolean hasSavedInstance() {
        return mObjetos != null;
    }

    public void putObject(String chave, Object objeto) {
        mObjetosSalvando.put(chave, objeto);
    }

    public Object popObject(String chave) {
        return mObjetos == null ? null : mObjetos.remove(chave);
    }

    /** Guarda a referência do fragment; na recriação volta a instância restaurada pelo FragmentManager. */
    public void putFragment(String chave, Fragment fragment) {
        if (fragment != null && fragment.isAdded())
            getSupportFragmentManager().putFragment(mOutState, chave, fragment);
    }

    public Fragment popFragment(String chave) {
        if (mSavedInstanceState == null)
            return null;
        Fragment fragment = getSupportFragmentManager().getFragment(mSavedInstanceState, chave);
        mSavedInstanceState.remove(chave);
        return fragment;
    }

    public void clearFocus() {
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();
    }

    /** Intent com que a tela foi aberta; os recebidos depois em onNewIntent só a trazem de volta. */
    public Intent getStartingIntent() {
        return mStartingIntent;
    }
}
