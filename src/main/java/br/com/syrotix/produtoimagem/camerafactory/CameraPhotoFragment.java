/*
 * Drives the legacy Camera API preview for product photos, with a shutter button, a horizontal
 * thumbnail strip and a finish button. The camera opens on resume (after asking for the CAMERA
 * permission when needed) and is released on every pause, so mCamera and mSurfaceView exist only
 * while the fragment is resumed. Each picture is written as a JPEG to the app's external files
 * folder and handed to the listener. Thumbnails come from the listener's ProdutoImagemCamera,
 * whose afterLoadPreview callback refreshes the strip.
 */
package br.com.syrotix.produtoimagem.camerafactory;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.produtoimagem.ProdutoImagemCamera;

import futura.android.util.br.FuncoesUteis;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Câmera das fotos de produto: pré-visualização (CameraSurfaceView), botão de foto, miniaturas das
 * fotos já recortadas e o botão de concluir. Cada foto vai para um arquivo da pasta do aplicativo e
 * é entregue à tela (onSucess), que a manda recortar.
 */
public class CameraPhotoFragment extends Fragment {

    /**
     * Callbacks to the host screen: onSucess receives each saved photo file, onError a ready
     * message, and onGetProdutoImagemCamera supplies the thumbnail source.
     */
    public interface CameraListener {
        void onSave();

        void onSucess(File arquivo);

        void onError(String mensagem);

        ProdutoImagemCamera onGetProdutoImagemCamera();
    }

    /**
     * Request code that lets onRequestPermissionsResult pick out the camera permission answer.
     */
    private static final int REQUEST_CAMERA = 957;

    private CameraListener mListener;
    private Camera mCamera;
    private CameraSurfaceView mSurfaceView;
    /**
     * The wanted flash state is kept apart from the camera so it is applied again each time the
     * camera reopens.
     */
    private boolean mFlash;

    public void setListener(CameraListener pListener) {
        // The listener and its ProdutoImagemCamera must be non-null, since the refresh callback is
        // registered on them at once.
        mListener = pListener;
        // As miniaturas aparecem quando o recorte termina de reduzir a foto.
        pListener.onGetProdutoImagemCamera().setListener(new ProdutoImagemCamera.Listener() {
            @Override
            public void afterLoadPreview() {
                notificarFotos();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvFotos = view.findViewById(R.id.CameraPhotoFragment_rvFotos);
        rvFotos.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvFotos.setAdapter(new FotosAdapter());

        view.findViewById(R.id.CameraPhotoFragment_fabFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tirarFoto();
            }
        });
        view.findViewById(R.id.CameraPhotoFragment_fabConcluir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onSave();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        notificarFotos();

        // Without the permission it is requested, and the camera opens later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            abrirCamera();
        else
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onPause() {
        // Released on every pause and rebuilt on resume, so no camera handle outlives the visible
        // state.
        fecharCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA)
            return;

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The answer can arrive when the fragment is no longer resumed; the next onResume then
            // finds the permission and opens the camera.
            if (isResumed())
                abrirCamera();
        } else if (mListener != null) {
            mListener.onError(getString(R.string.camera_permissao_negada));
        }
    }

    //region Câmera

    private void abrirCamera() {
        // Prevents a second open, e.g. when a permission grant arrives after onResume already
        // opened it.
        if (mCamera != null)
            return;

        try {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(getOrientacao());
            aplicarFlash();

            mSurfaceView = new CameraSurfaceView(getActivity(), mCamera);
            ((FrameLayout) getView().findViewById(R.id.CameraPhotoFragment_lyPreview)).addView(mSurfaceView);
        } catch (Exception ex) {
            // Any failure undoes the partial state, releasing a half-opened camera so the next
            // resume can try again.
            fecharCamera();
            if (mListener != null)
                mListener.onError(FuncoesUteis.formatErro(R.string.camera_erro_abrir, ex));
        }
    }

    private void fecharCamera() {
        // The preview view is removed first, then the preview stops and the camera is released;
        // both fields go back to null so abrirCamera can run again.
        if (mSurfaceView != null) {
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
            mSurfaceView = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Giro da pré-visualização para a câmera traseira com a tela na rotação atual. */
    private int getOrientacao() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int graus = 0;
        switch (requireActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                graus = 90;
                break;
            case Surface.ROTATION_180:
                graus = 180;
                break;
            case Surface.ROTATION_270:
                graus = 270;
                break;
        }
        // Sensor angle minus screen rotation, kept in 0..359: a sensor at 90 with the screen at
        // ROTATION_90 gives (90 - 90 + 360) % 360 = 0, and at ROTATION_0 gives 90.
        return (info.orientation - graus + 360) % 360;
    }

    public void ligarFlash(boolean pLigar) {
        // The choice is kept while the camera is closed and applied when it opens.
        mFlash = pLigar;
        aplicarFlash();
    }

    /** Lanterna acesa ou apagada, se a câmera tiver flash. */
    private void aplicarFlash() {
        if (mCamera == null)
            return;
        Camera.Parameters parametros = mCamera.getParameters();
        List<String> modos = parametros.getSupportedFlashModes();
        String modo = mFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // getSupportedFlashModes returns null on cameras without flash; unsupported modes are
        // skipped without error.
        if (modos != null && modos.contains(modo)) {
            parametros.setFlashMode(modo);
            mCamera.setParameters(parametros);
        }
    }

    /** Só com a pré-visualização ativa; a pré-visualização volta depois da foto. */
    private void tirarFoto() {
        // isSafeTakenPhoto blocks another shot until the preview is running again after the
        // previous capture.
        if (mCamera == null || mSurfaceView == null || !mSurfaceView.isSafeTakenPhoto)
            return;

        mSurfaceView.isSafeTakenPhoto = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    // takePicture stops the preview, so it restarts here; a failure is ignored so
                    // the photo is still saved.
                    camera.startPreview();
                    // The fragment may have paused during the capture, leaving mSurfaceView null.
                    if (mSurfaceView != null)
                        mSurfaceView.isSafeTakenPhoto = true;
                } catch (Exception ignore) {
                }
                gravarFoto(data);
            }
        });
    }

    private void gravarFoto(byte[] pDados) {
        // With no listener the picture is dropped, since nothing would receive the file.
        if (mListener == null)
            return;
        if (pDados == null || pDados.length == 0) {
            mListener.onError(getString(R.string.camera_erro_foto));
            return;
        }

        // Name is prefix + new UUID + ".jpg", so each shot gets its own file.
        File arquivo = new File(requireActivity().getExternalFilesDir(null), CameraActivity.BITMAP_PRODUTO_IMAGEM_PREFIX + FuncoesUteis.GetUUID() + ".jpg");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            saida.write(pDados);
        } catch (Exception ex) {
            mListener.onError(FuncoesUteis.formatErro(R.string.camera_erro_foto, ex));
            // After a write error only onError is called, never onSucess.
            return;
        }
        mListener.onSucess(arquivo);
    }

    //endregion

    //region Miniaturas

    private void notificarFotos() {
        // The thumbnail callback can fire before the view exists or after it is destroyed.
        if (getView() == null)
            return;
        RecyclerView rvFotos = getView().findViewById(R.id.CameraPhotoFragment_rvFotos);
        rvFotos.getAdapter().notifyDataSetChanged();
        // Scrolls to the newest thumbnail; with 3 photos it shows position 2.
        if (rvFotos.getAdapter().getItemCount() > 0)
            rvFotos.scrollToPosition(rvFotos.getAdapter().getItemCount() - 1);
    }

    public class FotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_photo_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The adapter position is the photo index in ProdutoImagemCamera, bounded by its
            // getCount in getItemCount.
            ProdutoImagemCamera.Foto foto = mListener.onGetProdutoImagemCamera().getFoto(position);
            // A miniatura ainda em preparo mostra o ícone de produto sem foto.
            if (foto.getPreview() != null)
                ((ImageView) holder.itemView).setImageBitmap(foto.getPreview());
            else
                ((ImageView) holder.itemView).setImageResource(R.drawable.ic_produto_sem_foto);
        }

        @Override
        public int getItemCount() {
            // Zero while no listener or photo source exists, so nothing is bound before
            // setListener.
            return mListener == null || mListener.onGetProdutoImagemCamera() == null ? 0 : mListener.onGetProdutoImagemCamera().getCount();
        }
    }

    //endregion
}
