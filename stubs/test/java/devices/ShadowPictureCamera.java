/*
 * Stand-in for the camera device, a Robolectric shadow of Camera that keeps the camera opened
 * last: takePicture stops the preview, calls the shutter callback and hands the jpeg callback a
 * real JPEG of the current preview size, composed from a plain frame (a dark background with a
 * light band across its top quarter).
 */
package devices;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    /** The camera opened last. */
    public static Camera opened;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        camera.stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            // The raw callback is never called and the jpeg arrives synchronously at the preview
            // size, unlike Android, which calls back asynchronously and sizes the jpeg from the
            // picture size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int[] pixels = new int[size.width * size.height];
            Arrays.fill(pixels, Color.DKGRAY);
            Arrays.fill(pixels, 0, pixels.length / 4, Color.WHITE);
            Bitmap frame = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
