package br.com.syrotix.produtoimagem.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.R;
import br.com.syrotix.produtoimagem.camerafactory.CameraActivity;

import futura.android.util.br.FuncoesUteis;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Recorte da foto de produto: a foto (extra produto_imagem_bitmap, caminho do arquivo) aparece com
 * uma área de recorte que se arrasta (e se redimensiona pelo canto inferior direito) e pode ser
 * girada. Concluir grava o recorte, reduzido a no máximo LADO_MAXIMO px, num JPEG novo da pasta do
 * aplicativo, apaga o arquivo de origem e devolve o caminho em cropper_return_path_finally.
 */
public class CameraCropperEditor extends AppCompatActivity implements View.OnClickListener {

    public static final String CROPPER_RETURN_PATH_FINALLY = "cropper_return_path_finally";
    public static final int LADO_MAXIMO = 1024;
    private static final int QUALIDADE_JPEG = 85;

    private String mArquivo;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_cropper_editor);
        setTitle(R.string.cropper_titulo);

        mArquivo = getIntent().getStringExtra(CameraActivity.BITMAP_PRODUTO_IMAGEM);
        // A foto é lida reduzida (por amostragem) para não estourar a memória.
        Bitmap bitmap = mArquivo == null ? null : FuncoesUteis.getImagemRedimensionada(mArquivo, 2 * LADO_MAXIMO, 2 * LADO_MAXIMO);
        if (bitmap == null) {
            Toast.makeText(this, R.string.cropper_erro_imagem, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        mCropView = new CropView(this);
        mCropView.setBitmap(bitmap);
        ((FrameLayout) findViewById(R.id.CameraCropperEditor_lyImagem)).addView(mCropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.CameraCropperEditor_btnGirar).setOnClickListener(this);
        findViewById(R.id.CameraCropperEditor_btnCancelar).setOnClickListener(this);
        findViewById(R.id.CameraCropperEditor_btnConcluir).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CameraCropperEditor_btnGirar:
                mCropView.girar();
                break;
            case R.id.CameraCropperEditor_btnCancelar:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.CameraCropperEditor_btnConcluir:
                concluir();
                break;
        }
    }

    private void concluir() {
        try {
            File destino = new File(getExternalFilesDir(null), CameraActivity.BITMAP_PRODUTO_IMAGEM_PREFIX + FuncoesUteis.GetUUID() + ".jpg");
            gravar(recortar(mCropView.getBitmap(), mCropView.getAreaCorte()), destino);

            // A origem é sempre um arquivo temporário do aplicativo (foto da câmera ou cópia da galeria).
            if (!new File(mArquivo).getAbsolutePath().equals(destino.getAbsolutePath()))
                new File(mArquivo).delete();

            Intent resultado = new Intent();
            resultado.putExtra(CROPPER_RETURN_PATH_FINALLY, destino.getAbsolutePath());
            setResult(Activity.RESULT_OK, resultado);
            finish();
        } catch (Exception ex) {
            Toast.makeText(this, FuncoesUteis.formatErro(R.string.camera_erro_foto, ex), Toast.LENGTH_LONG).show();
        }
    }

    //region Imagem

    /** A área da foto, reduzida para que o maior lado não passe de LADO_MAXIMO. */
    public static Bitmap recortar(Bitmap pBitmap, Rect pArea) {
        Bitmap recorte = Bitmap.createBitmap(pBitmap, pArea.left, pArea.top, pArea.width(), pArea.height());
        float escala = (float) LADO_MAXIMO / Math.max(recorte.getWidth(), recorte.getHeight());
        if (escala >= 1)
            return recorte;
        return Bitmap.createScaledBitmap(recorte, Math.max(1, Math.round(recorte.getWidth() * escala)),
                Math.max(1, Math.round(recorte.getHeight() * escala)), true);
    }

    private static void gravar(Bitmap pBitmap, File pDestino) throws Exception {
        try (FileOutputStream saida = new FileOutputStream(pDestino)) {
            if (!pBitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE_JPEG, saida))
                throw new Exception(pDestino.getName());
        }
    }

    //endregion

    /**
     * A foto ajustada à view, com a área de recorte destacada. Arrastar dentro da área a move;
     * arrastar perto do canto inferior direito muda o tamanho. A área começa na foto inteira.
     */
    public static class CropView extends View {
        private final Paint mPaintFundo = new Paint();
        private final Paint mPaintBorda = new Paint();
        private final float mCanto;

        private Bitmap mBitmap;
        private final Matrix mMatrix = new Matrix();
        /** Área da foto na view e área de recorte, em coordenadas da view. */
        private final RectF mImagem = new RectF();
        private final RectF mCorte = new RectF();
        private boolean mRedimensionando;
        private float mUltimoX, mUltimoY;

        public CropView(Context pContext) {
            super(pContext);
            mPaintFundo.setColor(Color.argb(150, 0, 0, 0));
            mPaintBorda.setColor(Color.WHITE);
            mPaintBorda.setStyle(Paint.Style.STROKE);
            mPaintBorda.setStrokeWidth(FuncoesUteis.convertDpToPixel(2, pContext));
            mCanto = FuncoesUteis.convertDpToPixel(48, pContext);
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setBitmap(Bitmap pBitmap) {
            mBitmap = pBitmap;
            ajustar();
        }

        /** Gira a foto 90° no sentido horário; a área volta à foto inteira. */
        public void girar() {
            Matrix giro = new Matrix();
            giro.postRotate(90);
            setBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), giro, true));
        }

        /** A área de recorte em pixels da foto (a foto inteira enquanto a view não tem tamanho). */
        public Rect getAreaCorte() {
            if (mImagem.width() <= 0 || mImagem.height() <= 0)
                return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

            float escala = mBitmap.getWidth() / mImagem.width();
            Rect area = new Rect(
                    Math.round((mCorte.left - mImagem.left) * escala),
                    Math.round((mCorte.top - mImagem.top) * escala),
                    Math.round((mCorte.right - mImagem.left) * escala),
                    Math.round((mCorte.bottom - mImagem.top) * escala));
            area.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            return area;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            ajustar();
        }

        /** A foto centrada e ajustada à view; a área de recorte volta à foto inteira. */
        private void ajustar() {
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
                return;
            float escala = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            float largura = mBitmap.getWidth() * escala, altura = mBitmap.getHeight() * escala;
            mImagem.set((getWidth() - largura) / 2, (getHeight() - altura) / 2, (getWidth() + largura) / 2, (getHeight() + altura) / 2);
            mMatrix.setScale(escala, escala);
            mMatrix.postTranslate(mImagem.left, mImagem.top);
            mCorte.set(mImagem);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null)
                return;
            canvas.drawBitmap(mBitmap, mMatrix, null);
            // Escurece o que fica fora do recorte.
            canvas.drawRect(mImagem.left, mImagem.top, mImagem.right, mCorte.top, mPaintFundo);
            canvas.drawRect(mImagem.left, mCorte.bottom, mImagem.right, mImagem.bottom, mPaintFundo);
            canvas.drawRect(mImagem.left, mCorte.top, mCorte.left, mCorte.bottom, mPaintFundo);
            canvas.drawRect(mCorte.right, mCorte.top, mImagem.right, mCorte.bottom, mPaintFundo);
            canvas.drawRect(mCorte, mPaintBorda);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mRedimensionando = Math.abs(x - mCorte.right) < mCanto && Math.abs(y - mCorte.bottom) < mCanto;
                    mUltimoX = x;
                    mUltimoY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mUltimoX, dy = y - mUltimoY;
                    mUltimoX = x;
                    mUltimoY = y;
                    if (mRedimensionando) {
                        // Tamanho mínimo de um canto; não passa da foto.
                        mCorte.right = Math.max(mCorte.left + mCanto, Math.min(mImagem.right, mCorte.right + dx));
                        mCorte.bottom = Math.max(mCorte.top + mCanto, Math.min(mImagem.bottom, mCorte.bottom + dy));
                    } else {
                        dx = Math.max(mImagem.left - mCorte.left, Math.min(mImagem.right - mCorte.right, dx));
                        dy = Math.max(mImagem.top - mCorte.top, Math.min(mImagem.bottom - mCorte.bottom, dy));
                        mCorte.offset(dx, dy);
                    }
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
