package de.zalderen.drulo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stands in for the phone's back camera, through Robolectric's camera shadows. install() adds a
 * back camera to the camera2 CameraManager (and to the old Camera API). attach() hands a camera
 * TextureView its SurfaceTexture, as drawing it on a device would. showQrCode() puts a QR code of
 * a text (ZXing's encoder) in front of the lens: while a capture session repeats a request, YUV
 * frames holding the code are posted to each ImageReader the request targets, so the app's own
 * decoding reads it. As a hand turns the code before a real camera, each further frame shows it a
 * quarter turn on, until the app stops the preview (ZXing misses about one code in a hundred in
 * one orientation). Tests using it need
 * {@code @Config(shadows = {QrCodeCamera.ShadowQrCaptureSession.class, QrCodeCamera.ShadowQrSurfaceImage.class, ShadowImageReader.class})},
 * in either graphics mode: under NATIVE graphics Robolectric does not use ShadowImageReader
 * unless it is named, and without it no frame reaches the app.
 */
public final class QrCodeCamera {

    private static volatile String shownText;
    private static volatile CaptureRequest repeatingRequest;
    private static volatile int quarterTurns;

    private QrCodeCamera() { }

    /** Adds a back camera "0" to the CameraManager and camera 0 (facing back) to the old API. */
    public static void install(Context context) {
        shownText = null;
        repeatingRequest = null;
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, cameraInfo);
    }

    /** Gives the view its surface, as the platform does once a TextureView is drawn. */
    public static void attach(TextureView textureView) {
        TextureView.SurfaceTextureListener listener = textureView.getSurfaceTextureListener();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        }
    }

    /** True while a capture session repeats a request (the preview runs). */
    public static boolean isPreviewRunning() {
        return repeatingRequest != null;
    }

    /**
     * Holds a QR code of the text in front of the lens and posts frames to the running preview, one
     * per orientation, each handled on the main looper, until the app stops the preview.
     * Returns false if no preview runs.
     */
    public static boolean showQrCode(String text) {
        shownText = text;
        CaptureRequest request = repeatingRequest;
        if (request == null) return false;
        for (quarterTurns = 0; quarterTurns < 4 && repeatingRequest == request; quarterTurns++) {
            for (Surface surface : request.getTargets()) {
                // Robolectric gives an ImageReader a Surface subclass whose posted canvas becomes an image.
                if (surface.getClass() != Surface.class) {
                    Canvas canvas = surface.lockCanvas(null);
                    surface.unlockCanvasAndPost(canvas);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /**
     * The luminance of a width x height frame showing the shown text's QR code on white, centred,
     * as large as fits, turned by the current quarter turns.
     */
    static byte[] luminanceFrame(int width, int height) throws Exception {
        byte[] frame = new byte[width * height];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        if (shownText == null) return frame;

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(EncodeHintType.MARGIN, 4);
        int size = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(shownText, BarcodeFormat.QR_CODE, size, size, hints);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        int last = matrix.getWidth() - 1;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                int[] turned = {x, y, last - y, x, last - x, last - y, y, last - x};
                if (matrix.get(turned[2 * (quarterTurns % 4)], turned[2 * (quarterTurns % 4) + 1])) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Remembers the request a capture session repeats; stopRepeating and close end it. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class ShadowQrCaptureSession extends ShadowCameraCaptureSessionImpl {

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, android.hardware.camera2.CameraCaptureSession.CaptureCallback callback,
                                          android.os.Handler handler) throws android.hardware.camera2.CameraAccessException {
            repeatingRequest = request;
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        protected void stopRepeating() {
            repeatingRequest = null;
        }

        @Override
        @Implementation
        protected void close() {
            repeatingRequest = null;
            super.close();
        }
    }

    /** Gives the images of an ImageReader the planes of a YUV_420_888 frame showing the QR code. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowQrSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {

        @RealObject Object surfaceImage;

        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            ImageReader reader = ReflectionHelpers.getField(surfaceImage, "this$0");
            int width = reader.getWidth();
            int height = reader.getHeight();
            byte[] chroma = new byte[(width / 2) * (height / 2)];
            java.util.Arrays.fill(chroma, (byte) 0x80);
            return new Image.Plane[] {
                    new FramePlane(luminanceFrame(width, height), width, 1),
                    new FramePlane(chroma.clone(), width / 2, 1),
                    new FramePlane(chroma, width / 2, 1)
            };
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(byte[] data, int rowStride, int pixelStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
