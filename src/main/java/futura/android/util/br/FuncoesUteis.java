/*
 * Static helpers shared by the app's screens. They cover message text from resources and
 * exceptions, the pt-BR locale and number parsing, day-based dates, confirmation dialogs,
 * orientation and view utilities, animations, system checks, app restart and data wipe, shared
 * preferences, file copying and bitmap downsampling. The helpers keep no mutable state; the pt-BR
 * locale is a constant, and Formatadores also uses it. Resource, database and preference helpers
 * go through ApplicationContext.get() and MobileApp.getInstance(), so they depend on those being
 * available.
 */
package futura.android.util.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import br.com.syrotix.R;
import br.com.syrotix.cachemanager.ActivityCacheManager;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

/** Funções de uso geral das telas. */
public class FuncoesUteis {
    public enum DisplayOrientacao {
        VERTICAL, HORIZONTAL
    }

    /**
     * A single pt-BR locale, reused for number symbols and date formats.
     */
    private static final Locale LOCALE = new Locale("pt", "BR");

    //region Mensagens e textos
    public static String getExceptionMessage(Throwable e) {
        if (e == null)
            return "";
        // Falls back to toString, which at least names the exception class, when the message is
        // null.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    public static String getString(int resId) {
        return ApplicationContext.get().getString(resId);
    }

    /** "Texto do recurso: detalhe". */
    public static String formatDoisPontos(int resId, String detalhe) {
        // A resource text X and detail Y give "X: Y"; a null detail appears as "null".
        return getString(resId) + ": " + detalhe;
    }

    public static String formatErro(int resId, Throwable e) {
        return formatDoisPontos(resId, getExceptionMessage(e));
    }

    public static Exception createException(int resId) {
        return new Exception(getString(resId));
    }

    public static String coalesce(String valor) {
        return valor == null ? "" : valor;
    }

    /**
     * Accepts a comma or a dot as the decimal separator after trimming, so " 3,5 " gives 3.5.
     * Null, empty or non-numeric text returns padrao, because every exception, including the
     * NullPointerException from null, is caught.
     */
    public static Float strToFloatDef(String valor, float padrao) {
        try {
            return Float.parseFloat(valor.trim().replace(",", "."));
        } catch (Exception e) {
            return padrao;
        }
    }

    /**
     * A linear scan; with no values given, the result is false.
     */
    public static boolean integerIn(int valor, int... valores) {
        for (int v : valores)
            if (v == valor)
                return true;
        return false;
    }

    public static String GetUUID() {
        return UUID.randomUUID().toString();
    }

    public static Locale getLocale() {
        return LOCALE;
    }

    public static DecimalFormatSymbols getDecimalFormatSymbols() {
        return new DecimalFormatSymbols(LOCALE);
    }
    //endregion

    //region Datas
    public static Date getCurrentDate() {
        return new Date();
    }

    /** Início do dia de hoje menos a quantidade de dias. */
    public static Date getDateRetroativo(int dias) {
        // The time fields are zeroed before subtracting, so the result is midnight of the target
        // day in the default time zone. dias 0 gives today's midnight, 1 gives yesterday's, and a
        // negative value moves forward.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -dias);
        return c.getTime();
    }
    //endregion

    //region Diálogos
    public static void Confirmacao(int titulo, int mensagem, Activity activity, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        Confirmacao(activity.getString(titulo), activity.getString(mensagem), activity, sim, nao);
    }

    public static void Confirmacao(int titulo, String mensagem, Activity activity, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        Confirmacao(activity.getString(titulo), mensagem, activity, sim, nao);
    }

    /**
     * Not cancelable, so the dialog closes only through the yes or no button; a null listener just
     * dismisses it.
     */
    public static void Confirmacao(String titulo, String mensagem, Activity activity, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.uilib_sim, sim)
                .setNegativeButton(R.string.uilib_nao, nao)
                .show();
    }
    //endregion

    //region Tela
    public static DisplayOrientacao getOrientation(Activity activity) {
        // Any configuration other than landscape, including undefined, counts as VERTICAL.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? DisplayOrientacao.HORIZONTAL : DisplayOrientacao.VERTICAL;
    }

    /** Fixa a orientação da tela. */
    public static void setDisplayOrientacao(Activity activity, DisplayOrientacao orientacao) {
        activity.setRequestedOrientation(orientacao == DisplayOrientacao.HORIZONTAL
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Layout da tela; a variante de orientação (layout-land) é escolhida pelos recursos. */
    public static void setViewScreen(Activity activity, int layoutRes, DisplayOrientacao orientacao) {
        activity.setContentView(layoutRes);
    }

    /** Toolbar do layout (R.id.toolbar) como action bar, com o desenho no lugar do título. */
    public static void setToolbar(AppCompatActivity activity, int drawableRes) {
        // The current layout must contain a Toolbar with id toolbar, so call this after
        // setContentView. The toolbar must be set as the action bar before its title can be
        // hidden.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(drawableRes);
    }

    /** Mostra o menu de estouro mesmo em aparelhos com tecla de menu. */
    public static void exibirActionOverflowMenu(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            // Sets a private framework field by reflection. Any failure, not only a missing field,
            // is swallowed, so this method never throws.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception ignore) {
            // campo inexistente nesta versão: o menu de estouro já é exibido
        }
    }

    public static boolean isDispositivoTablet(Context context) {
        // The threshold is 600dp of smallest width. Smallest width does not change with rotation,
        // so the answer is the same in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Cor de um atributo do tema. */
    public static int getColor(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, value, true);
        // When the attribute points to a color resource, the color is resolved against the theme.
        // Otherwise the raw value in data, such as an inline color, is returned.
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }

    public static void exibirTeclado(Activity activity, EditText editText) {
        // Focus is requested first because showSoftInput acts on a focused view. SHOW_IMPLICIT is
        // only a request, and the system may decline it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Habilita/desabilita a view e todas as filhas. */
    public static void SetEnableAllItens(View view, boolean enabled) {
        // Recurses depth-first, so nested groups are reached at any depth.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                SetEnableAllItens(group.getChildAt(i), enabled);
        }
    }

    /** O toque em qualquer parte do grupo alterna o switch contido nele. */
    public static void setOnClickSwitch(ViewGroup group) {
        // The group must contain a CompoundButton when this is called. The first one found
        // depth-first is captured once, so children added later are never seen.
        final CompoundButton sw = findCompoundButton(group);
        group.setOnClickListener(v -> {
            // A disabled switch ignores the tap, just as it would if touched directly.
            if (sw.isEnabled())
                sw.toggle();
        });
    }

    /**
     * Returns the first CompoundButton in child order, searching a nested group fully before
     * moving to the next sibling. Returns null when there is none.
     */
    private static CompoundButton findCompoundButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton)
                return (CompoundButton) child;
            if (child instanceof ViewGroup) {
                CompoundButton sw = findCompoundButton((ViewGroup) child);
                if (sw != null)
                    return sw;
            }
        }
        return null;
    }
    //endregion

    //region Animações
    /** Linha de leitura (centrada na área de captura) descendo e subindo por ela. */
    public static void setBarcodeLineAnimation(View linha) {
        // Y moves from 0.45 of the parent's height above the view's own position to 0.45 below it,
        // a sweep of 0.9 of the parent's height centered on where the line sits.
        TranslateAnimation animacao = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -0.45f, Animation.RELATIVE_TO_PARENT, 0.45f);
        // Each direction takes 1.5 s. REVERSE makes the line bounce instead of jumping back, and
        // INFINITE keeps it running until the animation is cleared.
        animacao.setDuration(1500);
        animacao.setRepeatCount(Animation.INFINITE);
        animacao.setRepeatMode(Animation.REVERSE);
        linha.startAnimation(animacao);
    }

    public static void setAnimacaoScale(View view, float escala) {
        // Scales both axes to the same factor over 200 ms; an escala of 1 restores the original
        // size.
        view.animate().scaleX(escala).scaleY(escala).setDuration(200).start();
    }

    public static void setAnimacaoAbrirActivity(Activity activity) {
        // To take effect, this must be called right after startActivity or finish.
        activity.overridePendingTransition(R.anim.trans_activity_right_to_left, R.anim.trans_activity_idle);
    }

    public static void setAnimacaoFecharActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.trans_activity_idle, R.anim.trans_activity_left_to_right);
    }

    public static void makeVibration(Context context, int milissegundos) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null when no vibrator service exists; then nothing happens.
        if (vibrator != null)
            vibrator.vibrate(milissegundos);
    }
    //endregion

    //region Sistema
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isConnectedToNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Checks only the active network, and returns false when there is none.
        return info != null && info.isConnected();
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        // Compares the installer package with the store's package name. Installs with no recorded
        // installer return null and give false.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** Há uma tela desta classe aberta (criada e ainda não destruída). */
    public static boolean isActivityRunning(Class activityClass) {
        return ActivityCacheManager.isActivityRunning(activityClass);
    }

    /**
     * Reabre o aplicativo pela tela inicial, limpando a pilha de telas. Parte do contexto do
     * aplicativo: as telas trocam as flags do que elas mesmas abrem (NavigationDrawerView).
     */
    public static void reiniciarApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK only works together with NEW_TASK, and NEW_TASK is also required to start an
        // activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(intent);
        activity.finish();
    }

    /** Apaga o banco local e as preferências do aplicativo. */
    public static void limparDadosApp() {
        Context context = ApplicationContext.get();
        // The database is closed before it is deleted, so no open handle remains. commit, unlike
        // apply, writes the cleared preferences synchronously before returning.
        BaseDados.getInstance().getDB().close();
        context.deleteDatabase(MobileApp.getInstance().getBaseDadosConstante().getNomeBanco());
        getSharedPreferences().edit().clear().commit();
    }
    //endregion

    //region Preferências
    public static SharedPreferences getSharedPreferences() {
        // A private preferences file whose name comes from MobileApp.
        return ApplicationContext.get().getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSharedpreferences(String chave) {
        // Missing keys read as false.
        return getSharedPreferences().getBoolean(chave, false);
    }

    public static void setFloatSharedPreferences(String chave, Float valor) {
        // apply writes asynchronously. valor is unboxed, so it must not be null.
        getSharedPreferences().edit().putFloat(chave, valor).apply();
    }
    //endregion

    //region Arquivos e imagens
    public static void copiarArquivo(Context context, Uri origem, File destino) throws IOException {
        // The input stream is closed by try-with-resources, and copiar closes the output stream.
        try (InputStream in = context.getContentResolver().openInputStream(origem)) {
            copiar(in, destino);
        }
    }

    public static void copiarArquivo(File origem, File destino) throws IOException {
        try (InputStream in = new FileInputStream(origem)) {
            copiar(in, destino);
        }
    }

    private static void copiar(InputStream in, File destino) throws IOException {
        try (OutputStream out = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            int lidos;
            // Copies in 8 KB chunks until read signals the end of the stream; destino is created
            // or overwritten.
            while ((lidos = in.read(buffer)) > 0)
                out.write(buffer, 0, lidos);
        }
    }

    /** Imagem do arquivo reduzida (por amostragem) para caber em largura x altura. */
    public static Bitmap getImagemRedimensionada(String arquivo, int largura, int altura) {
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        // This first pass reads only the image dimensions, without allocating pixels.
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(arquivo, opcoes);
        int amostra = 1;
        // The sample size doubles while halving once more still leaves both sides at or above the
        // target. A 4000x3000 image fit into 1000x1000 reaches 2 (2000x1500); trying 4 gives a
        // height of 750, which fails, so amostra stays 2.
        while (opcoes.outWidth / (amostra * 2) >= largura && opcoes.outHeight / (amostra * 2) >= altura)
            amostra *= 2;
        opcoes.inJustDecodeBounds = false;
        opcoes.inSampleSize = amostra;
        Bitmap bitmap = BitmapFactory.decodeFile(arquivo, opcoes);
        // A file that cannot be decoded returns null. A non-positive target skips exact scaling
        // and returns the sampled bitmap.
        if (bitmap == null || largura <= 0 || altura <= 0)
            return bitmap;
        // Continuing the example, fitting 2000x1500 into 1000x1000 uses min(0.5, 0.667) = 0.5 and
        // gives 1000x750. Filtering smooths the result, and each side stays at least 1 pixel.
        float escala = Math.min((float) largura / bitmap.getWidth(), (float) altura / bitmap.getHeight());
        // A bitmap that already fits is returned as decoded and is never enlarged.
        if (escala >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
                Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
    }

    /** Miniatura quadrada com o lado em dp. */
    public static Bitmap getImagemRedimensionada(String arquivo, Resources resources, int ladoDp) {
        // Converts dp to pixels for the screen density and rounds the result, then fits the image
        // into a square of that side, keeping its aspect ratio.
        int lado = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ladoDp, resources.getDisplayMetrics()));
        return getImagemRedimensionada(arquivo, lado, lado);
    }
    //endregion
}
