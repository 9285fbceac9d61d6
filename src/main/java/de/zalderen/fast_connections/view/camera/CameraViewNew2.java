/*
 * Shows a camera2 preview in this TextureView and decodes QR codes from the luminance plane of YUV
 * frames. When the surface becomes available, openCamera picks a camera and a frame size, creates
 * the ImageReader and opens the device. The open callback builds a capture session that feeds both
 * the texture and the reader, and the configured callback calls startPreview to begin the
 * repeating request and clear the lock flag. Each frame then goes through onImageAvailable. The
 * lock flag is shared between that frame callback and the public start and stop calls, so every
 * access goes through synchronized accessors. closeCamera tears everything down, and startPreview
 * reopens the camera if it finds it closed.
 */
package de.zalderen.fast_connections.view.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera view for API 21 and later: shows the camera2 preview in this TextureView and decodes
 * QR codes from the luminance plane of YUV frames delivered by an ImageReader, like CameraViewNew
 * does with the old camera API.
 */
@TargetApi(21)
public class CameraViewNew2 extends TextureView implements InterfaceCameraPreview, TextureView.SurfaceTextureListener {

    /**
     * Target area for selectPreviewSize (640 * 480 = 307200 pixels), and the size used when the
     * camera lists no YUV sizes.
     */
    private static final int PREFERRED_PREVIEW_WIDTH = 640;
    private static final int PREFERRED_PREVIEW_HEIGHT = 480;

    /**
     * Null when the single-argument constructor is used; decoded codes are then not reported, and
     * the lock stays set until startPreview runs.
     */
    private OnCameraValidateOrCodeListener onCameraValidateOrCodeListener;
    /**
     * One reader for every frame, configured once with the shared QR hints; onImageAvailable
     * resets it after each frame.
     */
    private MultiFormatReader multiFormatReader;
    /**
     * Device callbacks, session callbacks, frame delivery and the repeating request are all posted
     * to this handler.
     */
    private Handler cameraHandler;

    /**
     * Set by onSurfaceTextureAvailable and cleared by onSurfaceTextureDestroyed. While it is null
     * a new session feeds only the ImageReader.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Set in onOpened and nulled by closeCamera; onConfigured checks it to drop a session that
     * finishes after the camera was closed.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Kept so that startPreview can rebuild the repeating request after stopPreview without
     * creating a new session.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Non-null from openCamera until closeCamera. onSurfaceTextureAvailable and startPreview use
     * it to tell whether an open is already under way.
     */
    private ImageReader imageReader;
    /**
     * Chosen once per open and applied to both the reader and the texture buffer, so the preview
     * and the decoded frames have the same dimensions.
     */
    private Size previewSize;

    // Verhindert, dass nach einem gelesenen Code weitere Bilder ausgewertet werden
    private boolean lockPreviewCallbackFlag;

    /**
     * Without a listener, frames are still decoded but no result is reported.
     */
    public CameraViewNew2(Context context) {
        super(context);
        initView(null);
    }

    public CameraViewNew2(Context context, OnCameraValidateOrCodeListener onCameraValidateOrCodeListener) {
        super(context);
        initView(onCameraValidateOrCodeListener);
    }

    private void initView(OnCameraValidateOrCodeListener onCameraValidateOrCodeListener) {
        setSurfaceTextureListener(this);

        this.onCameraValidateOrCodeListener = onCameraValidateOrCodeListener;
        // Camera callbacks and frames arrive on the thread that created the view.
        this.cameraHandler = new Handler();
        this.multiFormatReader = new MultiFormatReader();
        this.multiFormatReader.setHints(MultiFormatReaderConfiguration.getInstance().getReaderConfiguration());
        // The lock starts set, so no frame is decoded before the first startPreview, which runs
        // from onConfigured.
        setLockPreviewCallbackFlag(true);
    }

    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before createCaptureSession, which reads cameraDevice to build the request
            // and the session.
            cameraDevice = camera;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // The reporting device is always closed. The shared state is torn down only if it is
            // the stored device or none is stored, so a late callback from some other device
            // leaves the current camera alone.
            if (cameraDevice == null || cameraDevice == camera) closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            if (cameraDevice == null || cameraDevice == camera) closeCamera();
        }
    };

    private final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The camera was closed while the session was being configured; the late session is
            // closed instead of being kept.
            if (cameraDevice == null) {
                session.close();
                return;
            }
            captureSession = session;
            try {
                // startPreview throws if setRepeatingRequest fails, and the whole camera is then
                // released.
                startPreview();
            } catch (Exception e) {
                closeCamera();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            closeCamera();
        }
    };

    /**
     * Runs on the cameraHandler thread once per frame the reader makes available.
     */
    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image;
            try {
                // acquireLatestImage hands over the newest frame and discards older ones. If
                // acquiring fails, only this frame is skipped.
                image = reader.acquireLatestImage();
            } catch (Exception e) {
                return;
            }
            // Null when no new frame is queued.
            if (image == null) return;

            // Frames that arrive while a code is processed are dropped, not queued.
            if (isLockPreviewCallbackFlag()) {
                // The image must still be closed, because the reader holds at most two and would
                // stop delivering frames otherwise.
                image.close();
                return;
            }
            // Set before decoding so that frames arriving during the decode hit the check above.
            setLockPreviewCallbackFlag(true);

            Result decodedResult = null;
            try {
                decodedResult = decodeImage(image);
            } catch (Exception e) {
                // no code in this frame
            } finally {
                image.close();
                // Clears the reader's internal state between frames; decodeWithState keeps the
                // hints set in initView.
                multiFormatReader.reset();
            }

            // After a successful read the lock stays set until startPreview clears it.
            if (decodedResult != null) {
                // With no listener the code is dropped, and the lock still stays set.
                if (onCameraValidateOrCodeListener != null) {
                    onCameraValidateOrCodeListener.onQrCodeReaded(decodedResult.getText());
                }
            } else {
                // No code was found, so the lock is released and the next frame is tried.
                setLockPreviewCallbackFlag(false);
            }
        }
    };

    /**
     * Decodes the first plane of a YUV_420_888 image, which holds the luminance.
     */
    private Result decodeImage(Image image) throws Exception {
        // Plane 0 of YUV_420_888 is the Y (luminance) plane, which is all ZXing needs.
        Image.Plane luminancePlane = image.getPlanes()[0];
        ByteBuffer buffer = luminancePlane.getBuffer();
        // Copied out because the buffer is invalid once the caller closes the image.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);

        int width = image.getWidth();
        int height = image.getHeight();
        int rowStride = luminancePlane.getRowStride();
        // rowStride serves as the data width so rows padded beyond the image width are indexed
        // correctly; for example, with width 640 and stride 704 the crop is 640x480 from offset
        // 0,0 of a 704-wide array. The final false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, rowStride, height, 0, 0, width, height, false);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        // Throws when the frame has no readable code; onImageAvailable treats that as an empty
        // result.
        return multiFormatReader.decodeWithState(binaryBitmap);
    }

    /**
     * Prefers the back camera and falls back to the front camera. Null if there is neither.
     */
    private static String selectCamera(CameraManager cameraManager) throws CameraAccessException {
        // Remembers the first front camera while scanning. The first back camera returns at once,
        // and cameras with any other or unknown facing are never chosen.
        String frontCameraId = null;
        for (String cameraId : cameraManager.getCameraIdList()) {
            Integer facing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return cameraId;
            }
            if (frontCameraId == null && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                frontCameraId = cameraId;
            }
        }
        return frontCameraId;
    }

    /**
     * The YUV output size nearest to 640x480 in area, or 640x480 when the camera names none.
     */
    private static Size selectPreviewSize(CameraCharacteristics characteristics) {
        Size result = new Size(PREFERRED_PREVIEW_WIDTH, PREFERRED_PREVIEW_HEIGHT);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        if (sizes != null && sizes.length > 0) {
            // Areas are computed in long so the products cannot overflow int.
            long preferredArea = (long) PREFERRED_PREVIEW_WIDTH * PREFERRED_PREVIEW_HEIGHT;
            // Starts from the first listed size and moves only on a strictly smaller difference,
            // so ties keep the earlier size. Example: 800x600 differs by 172800 and 352x288 by
            // 205824, so 800x600 wins.
            result = sizes[0];
            for (Size size : sizes) {
                long difference = Math.abs((long) size.getWidth() * size.getHeight() - preferredArea);
                if (difference < Math.abs((long) result.getWidth() * result.getHeight() - preferredArea)) {
                    result = size;
                }
            }
        }
        return result;
    }

    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) return;

        try {
            String cameraId = selectCamera(cameraManager);
            // With neither a back nor a front camera nothing opens; imageReader stays null, so a
            // later surface callback or startPreview tries again.
            if (cameraId == null) return;

            previewSize = selectPreviewSize(cameraManager.getCameraCharacteristics(cameraId));
            // Room for two images, so one can be held while the next is written; the listener's
            // use of acquireLatestImage relies on this.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            // The reader is created before the device opens, because onOpened goes straight on to
            // createCaptureSession, which needs the reader's surface.
            imageReader.setOnImageAvailableListener(onImageAvailableListener, cameraHandler);

            // The result arrives in cameraStateCallback on cameraHandler.
            cameraManager.openCamera(cameraId, cameraStateCallback, cameraHandler);
        } catch (Exception e) {
            // CameraAccessException or SecurityException without the camera permission
            closeCamera();
        }
    }

    private void createCaptureSession() {
        try {
            List<Surface> surfaces = new ArrayList<>();
            if (surfaceTexture != null) {
                // The texture buffer matches the reader size; the TextureView scales it to the
                // view.
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                surfaces.add(new Surface(surfaceTexture));
            }
            surfaces.add(imageReader.getSurface());

            // Every surface is a target of one request, so each frame reaches both the preview and
            // the decoder.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces) {
                previewRequestBuilder.addTarget(surface);
            }
            // Continuous autofocus keeps codes sharp at changing distances.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            cameraDevice.createCaptureSession(surfaces, sessionStateCallback, cameraHandler);
        } catch (Exception e) {
            closeCamera();
        }
    }

    /**
     * Closing order: session, device, then the reader the session wrote into.
     */
    private synchronized void closeCamera() {
        // Locked first so that a frame arriving during teardown is not decoded.
        setLockPreviewCallbackFlag(true);
        if (captureSession != null) {
            try {
                // Errors from closing the session are ignored so the device and the reader still
                // get closed.
                captureSession.close();
            } catch (Exception e) { }
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // With the builder cleared, startPreview takes its reopen branch.
        previewRequestBuilder = null;
    }

    /**
     * The flag is written on the handler thread and by callers of start and stop, so reads and
     * writes share this monitor.
     */
    private synchronized void setLockPreviewCallbackFlag(boolean state) {
        lockPreviewCallbackFlag = state;
    }

    private synchronized boolean isLockPreviewCallbackFlag() {
        return lockPreviewCallbackFlag;
    }

    @Override
    public synchronized void stopPreview() {
        setLockPreviewCallbackFlag(true);
        if (captureSession != null) {
            try {
                // Only the repeating request stops; the session and device stay open so
                // startPreview can resume without reopening.
                captureSession.stopRepeating();
            } catch (Exception e) { }
        }
    }

    @Override
    public synchronized void startPreview() throws Exception {
        if (captureSession != null && previewRequestBuilder != null) {
            // No capture callback is needed, because frames reach the decoder through the reader.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, cameraHandler);
            setLockPreviewCallbackFlag(false);
        } else if (imageReader == null && surfaceTexture != null) {
            // The camera was closed in between (no open is pending); the session callback starts
            // the preview again.
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        // The reader exists from openCamera until closeCamera, so an open is never started twice.
        if (imageReader == null) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The camera keeps its buffer size; the TextureView scales the preview.
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Closed before the texture goes away; imageReader becomes null, so the next
        // onSurfaceTextureAvailable opens the camera again.
        closeCamera();
        surfaceTexture = null;
        // Returning true leaves releasing the SurfaceTexture to the TextureView.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
