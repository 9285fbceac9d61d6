/*
 * Declares an empty class, marked deprecated and targeting API level 21.
 */
package de.zalderen.fast_connections.view.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.view.TextureView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;

@TargetApi(21)
public class CameraViewNew extends TextureView implements InterfaceCameraPreview, TextureView.SurfaceTextureListener {

    /**
     * May be null when the one-argument constructor is used; every call on it is null-checked.
     */
    private OnCameraValidateOrCodeListener onCameraValidateOrCodeListener;
    private Camera camera;
    private MultiFormatReader multiFormatReader;

    private Handler autoFocusHandler;
    private Camera.AutoFocusCallback autoFocusCallback;

    // Flag die verhindert, dass mehr als ein PreviewCallback gleichzeitig läuft
    private static boolean lockPreviewCallbackFlag;

    private Camera.PreviewCallback previewCallback;

    public CameraViewNew(Context context) {
        super(context);
        initView(null);
    }

    public CameraViewNew(Context context, OnCameraValidateOrCodeListener onCameraValidateOrCodeListener) {
        super(context);
        initView(onCameraValidateOrCodeListener);
    }

    private void initView(OnCameraValidateOrCodeListener onCameraValidateOrCodeListener) {
        setSurfaceTextureListener(this);

        // -1 and null mark the preview size, rect and parameters as not yet read, so the first
        // frame fills them in from the camera.
        this.previewSizeWidth = -1;
        this.previewSizeHeight = -1;
        this.previewSizeByteArrayOutputStream = new ByteArrayOutputStream();
        this.onCameraValidateOrCodeListener = onCameraValidateOrCodeListener;
        this.autoFocusHandler = new Handler();
        this.autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, final Camera camera) {

                // Waits 3500 ms before refocusing, and the new autoFocus call brings this callback
                // back, forming a loop. The loop ends once the flag is false or the camera is
                // null, and exceptions from a released camera are swallowed.
                autoFocusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRuningAutofokusFlag() && camera != null) {
                            try {
                                camera.autoFocus(autoFocusCallback);
                            } catch (Exception e) { }
                        }
                    }
                }, 3500);

            }
        };
        this.multiFormatReader = new MultiFormatReader();
        // The hints are set once here and reused for every frame through decodeWithState.
        this.multiFormatReader.setHints(MultiFormatReaderConfiguration.getInstance().getReaderConfiguration());

        previewCallback = new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Drops frames that arrive while another frame is decoding, or after a successful
                // read, until the lock is cleared.
                if (isLockPreviewCallbackFlag()) return;
                setLockPreviewCallbackFlag(true);

                // Pauses autofocus during decoding so a pending refocus runnable does not re-arm
                // the loop.
                setRuningAutofokusFlag(false);
                Result decodedResult = null;
                if (data != null) {
                    try {

                        // get parameters
                        if (parameters == null) {
                            parameters = camera.getParameters();
                        }

                        // get preview format and preview size
                        if (previewSizeWidth == -1) {
                            previewSizeWidth = parameters.getPreviewSize().width;
                        }
                        if (previewSizeHeight == -1) {
                            previewSizeHeight = parameters.getPreviewSize().height;
                        }
                        if (previewRect == null) {
                            previewRect = new Rect(0, 0, previewSizeWidth, previewSizeHeight);
                        }

                        // convert byte-array to YuvImage
                        YuvImage yuvImage = new YuvImage(data, parameters.getPreviewFormat(), previewSizeWidth, previewSizeHeight, null);
                        // The rect covers the whole frame, for example 0,0,640,480, and quality
                        // 100 keeps detail for the decoder.
                        yuvImage.compressToJpeg(previewRect, 100, previewSizeByteArrayOutputStream);

                        // convert YuvImage to Bitmap
                        byte[] bytes = previewSizeByteArrayOutputStream.toByteArray();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // toByteArray has already copied the JPEG, and resetting keeps the next
                        // frame from being appended to this one.
                        previewSizeByteArrayOutputStream.flush();
                        previewSizeByteArrayOutputStream.reset();

                        // get intarray from bitmap to decode
                        if (previewIntArray == null) {
                            // Allocated once from the first bitmap, for example 640 * 480 = 307200
                            // ints, and reused for every later frame.
                            previewIntArray = new int[bitmap.getWidth() * bitmap.getHeight()];
                        }
                        bitmap.getPixels(previewIntArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), previewIntArray);

                        // decode data
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                        // ZXing signals "no code in this frame" by throwing, which lands in the
                        // catch below and leaves decodedResult null.
                        decodedResult = multiFormatReader.decodeWithState(binaryBitmap);

                    } catch (Exception e) {
                        try {
                            // Clears any partly written JPEG so it cannot corrupt the next frame's
                            // bytes.
                            previewSizeByteArrayOutputStream.flush();
                            previewSizeByteArrayOutputStream.reset();
                        } catch (Exception e1) { }
                    }
                }

                // On success, the lock stays set and autofocus stays off, so scanning halts until
                // startPreview clears both flags. On failure, both are re-enabled for the next
                // frame.
                if (decodedResult != null) {
                    if (onCameraValidateOrCodeListener != null) {
                        onCameraValidateOrCodeListener.onQrCodeReaded(decodedResult.getText());
                    }
                } else {
                    setRuningAutofokusFlag(true);
                    setLockPreviewCallbackFlag(false);
                }
            }
        };
    }

    /**
     * Written lazily by the preview callback, not in initView.
     */
    int previewSizeWidth;
    int previewSizeHeight;
    Rect previewRect;
    Camera.Parameters parameters;
    int previewIntArray[];
    ByteArrayOutputStream previewSizeByteArrayOutputStream;

    /**
     * Returns the first camera whose facing matches cameraType, or null if none matches or
     * Camera.open throws, for example when the camera is in use.
     */
    private static Camera openCamera(int cameraType) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraType) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }

        return null;
    }

    private static void closeCamera(Camera camera) {
        // Cleared first so a pending refocus runnable skips autoFocus on a camera that is about to
        // be released.
        setRuningAutofokusFlag(false);
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }
    }

    /**
     * Static, so it is shared across instances along with the lock flag.
     */
    private static boolean runingAutofokusFlag;
    private static synchronized void setRuningAutofokusFlag(boolean state) {
        runingAutofokusFlag = state;
    }

    private static synchronized boolean isRuningAutofokusFlag() {
        return runingAutofokusFlag;
    }

    private static synchronized void setLockPreviewCallbackFlag(boolean state) {
        lockPreviewCallbackFlag = state;
    }

    private static synchronized boolean isLockPreviewCallbackFlag() {
        return lockPreviewCallbackFlag;
    }

    /**
     * With a null camera, the lock is set so no frame is decoded. A failure after the camera
     * starts calls stopPreview on this.camera rather than on the argument.
     */
    private void startPreview(Camera camera, SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null) {
            try {
                if (surfaceTexture != null) camera.setPreviewTexture(surfaceTexture);
                if (previewCallback != null) camera.setPreviewCallback(previewCallback);
                camera.startPreview();
                if (autoFocusCallback != null) camera.autoFocus(autoFocusCallback);

                // Set only after preview and autofocus have started; this also clears a lock left
                // by an earlier successful read, so scanning resumes.
                setRuningAutofokusFlag(true);
                setLockPreviewCallbackFlag(false);
            } catch (Exception e) {
                stopPreview();
            }
        } else {
            setRuningAutofokusFlag(false);
            setLockPreviewCallbackFlag(true);
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (camera != null) {
            setRuningAutofokusFlag(false);
            camera.stopPreview();
        }
    }

    @Override
    public synchronized void startPreview() throws Exception {
        // Passes a null texture so the texture that is already attached is kept.
        startPreview(this.camera, null, this.previewCallback, this.autoFocusCallback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // An existing camera only gets the new texture attached; its preview is not restarted
            // here.
            if (camera != null) {
                camera.setPreviewTexture(surface);
            } else {
                // prefer the back camera, fall back to the front camera
                camera = openCamera(0);
                if (camera == null) camera = openCamera(1);

                startPreview(camera, surface, previewCallback, autoFocusCallback);

            }
        } catch (Exception e) {
            // Releases and forgets the camera so the next available surface opens a fresh one.
            closeCamera(camera);
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Restarts the preview, but the cached preview size and pixel array from the first frame
        // stay unchanged.
        startPreview(camera, surface, previewCallback, autoFocusCallback);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera(camera);
        camera = null;
        // Returning true lets the TextureView release the SurfaceTexture itself, since the camera
        // no longer draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
