// Stand-in for the device's display surface, which Robolectric lacks (its SurfaceView holder never
// gives a canvas). lockCanvas hands out a Canvas over a bitmap the size of the view, and
// unlockCanvasAndPost keeps that bitmap as the frame shown. Registered in robolectric.properties.
package surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowFrameSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView surfaceView;
    private Bitmap drawing;
    private volatile Bitmap frame;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) return null;
            // A fresh blank bitmap per lock with dirty ignored, where a real surface keeps the
            // pixels outside dirty.
            drawing = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = drawing;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame posted, or null before the first. */
    public Bitmap getFrame() {
        return frame;
    }
}
