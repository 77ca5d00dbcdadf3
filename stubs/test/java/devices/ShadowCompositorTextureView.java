/*
 * Stand-in for the screen's compositor, a Robolectric shadow of TextureView: once the view is
 * attached to a window it gives the view a SurfaceTexture and tells its listener that the surface
 * is available, with the size the view is laid out at. Removing the view destroys that surface
 * through TextureView's own code.
 */
package devices;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowCompositorTextureView extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        if (view.getSurfaceTextureListener() != null) {
            // The surface is reported at once on attach, sized from the layout params (negative
            // for MATCH_PARENT or WRAP_CONTENT), unlike Android, which reports it during drawing
            // with the view's measured width and height.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface,
                    view.getLayoutParams().width, view.getLayoutParams().height);
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {

        @Direct
        void onAttachedToWindow();
    }
}
