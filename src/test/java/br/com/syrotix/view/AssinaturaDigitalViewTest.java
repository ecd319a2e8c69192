/*
 * Checks that the signature screen saves what is drawn on its pad as a JPEG file and returns that
 * file's path as the activity result. A horizontal stroke is dispatched as touch events, OK is
 * clicked, and the saved file is decoded and sampled at pixels on and off the stroke. Native
 * graphics mode makes Robolectric render real pixels, which the pixel checks rely on.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import br.com.syrotix.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssinaturaDigitalViewTest {
    @Test
    public void assinaturaGravadaEmJpegEDevolvida() throws Exception {
        AssinaturaDigitalView view = Robolectric.buildActivity(AssinaturaDigitalView.class).setup().get();
        SignaturePad pad = view.findViewById(R.id.AssinaturaDigitalView_Assinatura);

        // um traço horizontal no meio do quadro
        int y = pad.getHeight() / 2;
        // All events share one down time, and event times grow with x, so the pad receives a
        // moving stroke from x=20 to x=200.
        long inicio = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 200; x += 20) {
            // Spaces the moves in real time as well as in event time.
            Thread.sleep(5);
            pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 220, MotionEvent.ACTION_UP, 200, y, 0));

        // OK saves the drawing and should finish the screen with RESULT_OK.
        view.findViewById(R.id.AssinaturaDigitalView_fbOk).performClick();

        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        File arquivo = new File(shadowOf(view).getResultIntent().getStringExtra(AssinaturaDigitalView.RESULT_IMAGE));
        // The file goes in saved_images under the app's external files directory, named Image-
        // plus one to four digits.
        assertEquals(new File(view.getExternalFilesDir(null), "saved_images"), arquivo.getParentFile());
        assertTrue(arquivo.getName().matches("Image-\\d{1,4}\\.jpg"));

        byte[] jpeg = java.nio.file.Files.readAllBytes(arquivo.toPath());
        Bitmap imagem = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The image keeps the pad's width, so x=100 lies on the stroke drawn at row y.
        assertEquals(pad.getWidth(), imagem.getWidth());
        assertTrue(Color.red(imagem.getPixel(100, y)) < 128);     // o traço
        // A third of the way down is away from the stroke and must be near white.
        assertTrue(Color.red(imagem.getPixel(100, y / 3)) > 200); // fundo branco
    }
}
