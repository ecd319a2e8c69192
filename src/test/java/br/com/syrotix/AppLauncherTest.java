/*
 * Starts the app as the launcher would and records what appears. The device is prepared first with
 * permissions and activation parameters. The launcher Activity is then resolved through the
 * package manager, built and saved as splash.png. The main looper clock is advanced and MainView
 * is built from the Intent the splash started. After another advance, its view tree is printed and
 * saved as inicio.png under target/screenshots.
 */
package br.com.syrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import br.com.syrotix.view.MainView;

import java.io.File;
import java.io.FileOutputStream;

/** "Start the app" of the README: splash, then the home screen, printed and saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncherTest {
    @Test
    public void iniciar() throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(8080);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TestSupport.app().getPackageName());
        ResolveInfo info = TestSupport.app().getPackageManager().resolveActivity(launcher, 0);
        // The class comes from the manifest's launcher entry, so the test follows whatever splash
        // is declared there.
        Class<? extends Activity> splashClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        salvar(splash, "splash");
        // Advances the main looper by 2 s of virtual time so the splash's delayed work, such as
        // starting the next screen, can run.
        TestSupport.esperar(2000);

        Activity home = Robolectric.buildActivity(MainView.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TestSupport.esperar(1500);
        imprimir(home.getWindow().getDecorView(), "");
        salvar(home, "inicio");
    }

    /**
     * Invisible views are skipped along with their whole subtree. Each level adds two spaces, so a
     * TextView inside the decor's first child prints four spaces in.
     */
    private static void imprimir(View v, String recuo) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        String id = v.getId() > 0 && v.getResources() != null ? "#" + nomeId(v) : "";
        String texto = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(recuo + v.getClass().getSimpleName() + id + texto);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                imprimir(((ViewGroup) v).getChildAt(i), recuo + "  ");
    }

    /**
     * An id without a resource entry, such as one generated at runtime, makes getResourceEntryName
     * throw, so the number is printed instead.
     */
    private static String nomeId(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    private static void salvar(Activity activity, String nome) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // 720 × 1280 px matches the 360 × 640 dp of @Config at xhdpi, which is 2 px per dp.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, nome + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("imagem: " + new File(dir, nome + ".png").getAbsolutePath());
    }
}
