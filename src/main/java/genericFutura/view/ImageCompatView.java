/*
 * Full-screen viewer that builds an ImageView in code, fills it from the file path in the extra
 * and closes on tap.
 */
package genericFutura.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Mostra uma imagem (arquivo do extra "imagem_path") em tela cheia; o toque fecha. */
public class ImageCompatView extends BaseActivity {
    public static final String EXTRA_IMAGEM_PATH = "imagem_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imagem = new ImageView(this);
        imagem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null when the file cannot be read or decoded, which leaves the view
        // empty.
        imagem.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_IMAGEM_PATH)));
        imagem.setOnClickListener(v -> finish());
        setContentView(imagem);
    }
}
