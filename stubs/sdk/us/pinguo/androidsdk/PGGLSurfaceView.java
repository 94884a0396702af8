// Stand-in for the outside photo-filter SDK: the view the SDK could draw into. The stand-in's
// filters run on the CPU, so the view shows nothing itself. Written from the app's caller
// (ImageFilterActivity: found in the layout as R.id.effect_surface_view, onPause() called).
package us.pinguo.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class PGGLSurfaceView extends SurfaceView {

    public PGGLSurfaceView(Context context) {
        super(context);
    }

    public PGGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pauses drawing; the stand-in draws nothing, so there is nothing to pause.
     */
    public void onPause() {
    }
}
