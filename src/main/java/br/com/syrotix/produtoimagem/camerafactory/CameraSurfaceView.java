/*
 * Shows a Camera's live preview on a SurfaceView and sets isSafeTakenPhoto to true each time the
 * preview starts. The surface callbacks start the preview when the surface appears and stop and
 * restart it when the surface changes.
 */
package br.com.syrotix.produtoimagem.camerafactory;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;

/**
 * SurfaceView that shows the preview of a Camera and tracks whether a photo can be taken.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CAMERA_VIEW";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Starts false. It is set true after each successful startPreview and false after stopPreview
     * in surfaceChanged, so it stays false if the restart throws.
     */
    public boolean isSafeTakenPhoto;

    public CameraSurfaceView(Context context, Camera camera) {
        super(context);
        this.mCamera = camera;
        this.mHolder = this.getHolder();
        this.mHolder.addCallback(this);
        this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isSafeTakenPhoto = true;
        } catch (IOException e) {
            // A failure here leaves isSafeTakenPhoto false and is only shown as a toast.
            Toast.makeText(getContext(), "Error starting camera preview: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Ensure that there is a preview
        if (mHolder.getSurface() == null) {
            return;
        }

        // Stop the preview so that we can make some changes to it
        try {
            // Stop errors are only toasted, and the restart below is still attempted.
            mCamera.stopPreview();
            isSafeTakenPhoto = false;
        } catch (Exception e) {
            Toast.makeText(getContext(), "surfaceChanged - StopPreview " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Start preview with changes
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            isSafeTakenPhoto = true;
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error starting camera preview: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
