package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import br.com.syrotix.R;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Captures a signature and returns the path of the saved JPEG to the caller in the RESULT_IMAGE
 * extra, with RESULT_OK. When the image cannot be written the result is RESULT_CANCELED.
 */
public class AssinaturaDigitalView extends Activity {
    public static final String RESULT_IMAGE = "result_image";

    private String SaveImage(Bitmap finalBitmap) {

        String root_path = getExternalFilesDir(null).getPath();

        File myDir = new File(root_path + "/saved_images");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        // The file name uses a random number from 0 to 9999, for example "Image-42.jpg". An
        // existing file with that name is deleted and replaced.
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-"+ n +".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        // A write error is printed and gives null instead of the path. The stream is closed in
        // every case.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100. compress gives false when the write fails.
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                return null;
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura_digital_view);

        FloatingActionButton fbOk = findViewById(R.id.AssinaturaDigitalView_fbOk);
        fbOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignaturePad signaturePad = findViewById(R.id.AssinaturaDigitalView_Assinatura);
                String result_image = SaveImage(signaturePad.getSignatureBitmap());

                Intent it = new Intent();
                it.putExtra(RESULT_IMAGE, result_image);

                setResult(result_image != null ? RESULT_OK : RESULT_CANCELED, it);
                finish();
            }
        });
    }
}
