/*
 * Ties the camera to the activity's life: it is opened in onResume and released in onPause. The
 * preview surface arrives on its own schedule through the SurfaceHolder callbacks. Preview starts
 * once both the camera and the surface exist, started by whichever of them comes second. Each
 * frame goes to the zxing QR reader, and the first successful decode returns its text to the
 * caller and closes the screen.
 */
package com.ralrino.p2pcms.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zcloud.p2pviewcam.R;

/**
 * Scans a QR code with the camera: the preview frames are decoded until one holds a code, whose
 * text goes back under "content" with result code 200.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Used as the result code instead of RESULT_OK, so the caller must check for 200.
     */
    public static final int RESULT_CODE_QR_SCAN = 200;
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or held elsewhere, so the screen closes without setting any
            // result.
            finish();
            return;
        }
        // surfaceCreated may already have run and found no camera, so preview starts here in that
        // case.
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared first so that no frame reaches onPreviewFrame for a camera
            // that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    /** A frame in the camera's default NV21 format: its Y plane is the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The crop is the whole frame, from 0,0 at full preview size, not mirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Stops later frames, so a second decode cannot set the result again before finish
            // takes effect.
            cam.setPreviewCallback(null);
            setResult(RESULT_CODE_QR_SCAN, new Intent().putExtra("content", result.getText()));
            finish();
        } catch (Exception e) {
            // no code in this frame: wait for the next one
        }
    }
}
