// Stand-in for the outside photo-filter SDK. The filters are plain per-pixel colour operations in
// Java, chosen by effect name, computed on a worker thread. Written from the app's caller
// (com.zenvetix.ttx.module.imagefilter.ImageFilterActivity).
package us.pinguo.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One current instance, created in createInstance and dropped in destoryInstance. Render actions
 * run in order on the instance's worker thread and use the ra_* calls there: put the image into
 * slot 0 (ra_setImageFromPath), choose an effect ("Effect=" + one of the names in EFFECTS), then
 * ra_make and read the result with ra_getMakedImage2Buffer. The C360_Old_BackTo1839 effect also
 * multiplies the texture given in slot 8 (ra_setImageFromRGBA), stretched to the image, over the
 * result.
 */
public class PGImageSDK {

    public enum EM_MAKE_TYPE {
        RENDER_NORMAL
    }

    /**
     * Work run on the SDK's worker thread.
     */
    public interface PGSDKRenderAction {
        void renderAction();
    }

    /**
     * ARGB pixels, row by row, of an image of the given size.
     */
    public static class PGColorBuffer {
        private final int[] colorBuffer;
        private final int imageWidth;
        private final int imageHeight;

        PGColorBuffer(int[] colorBuffer, int imageWidth, int imageHeight) {
            this.colorBuffer = colorBuffer;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        public int[] getColorBuffer() {
            return colorBuffer;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }
    }

    /**
     * The colour operation of one effect, applied per pixel in this order: saturation (0 = grey,
     * 1 = unchanged), contrast around mid-grey, per-channel scale and offset, darkening towards
     * the corners (vignette, 0 = none), and for overlay effects the slot-8 texture multiplied in.
     */
    private static class Effect {
        final float saturation;
        final float contrast;
        final float[] scale;
        final float[] offset;
        final float vignette;
        final boolean overlay;

        Effect(float saturation, float contrast, float[] scale, float[] offset, float vignette,
                boolean overlay) {
            this.saturation = saturation;
            this.contrast = contrast;
            this.scale = scale;
            this.offset = offset;
            this.vignette = vignette;
            this.overlay = overlay;
        }
    }

    private static final String EFFECT_PREFIX = "Effect=";
    private static final int SOURCE_INDEX = 0;
    private static final int OVERLAY_INDEX = 8;

    private static final Map<String, Effect> EFFECTS = new HashMap<String, Effect>();

    static {
        EFFECTS.put("C360_Skin_Sunshine", new Effect(1.0f, 1.0f,
                new float[] { 1.08f, 1.04f, 0.92f }, new float[] { 12, 8, 0 }, 0, false));
        EFFECTS.put("C360_LightColor_ColorBlue", new Effect(0.9f, 0.95f,
                new float[] { 0.92f, 1.0f, 1.12f }, new float[] { 0, 6, 18 }, 0, false));
        EFFECTS.put("C360_LOMO_Greenish", new Effect(1.1f, 1.15f,
                new float[] { 0.88f, 1.08f, 0.88f }, new float[] { 0, 8, 0 }, 0.55f, false));
        EFFECTS.put("C360_LOMO_Leaf", new Effect(1.2f, 1.2f,
                new float[] { 1.02f, 1.1f, 0.85f }, new float[] { 0, 6, 0 }, 0.45f, false));
        EFFECTS.put("C360_Enhance_Vivid", new Effect(1.6f, 1.1f,
                new float[] { 1, 1, 1 }, new float[] { 0, 0, 0 }, 0, false));
        EFFECTS.put("C360_Retro_Hazy", new Effect(0.6f, 0.8f,
                new float[] { 1.05f, 1.0f, 0.88f }, new float[] { 18, 14, 10 }, 0.2f, false));
        EFFECTS.put("C360_HDR_Soft", new Effect(1.15f, 1.25f,
                new float[] { 1, 1, 1 }, new float[] { 6, 6, 6 }, 0, false));
        EFFECTS.put("C360_Colorful_Gold", new Effect(0.8f, 1.05f,
                new float[] { 1.12f, 1.0f, 0.75f }, new float[] { 10, 4, 0 }, 0.15f, false));
        EFFECTS.put("C360_Old_BackTo1839", new Effect(0, 0.9f,
                new float[] { 1.07f, 0.95f, 0.75f }, new float[] { 10, 0, -5 }, 0.5f, true));
        EFFECTS.put("C360_Dream_Stand", new Effect(0.85f, 0.85f,
                new float[] { 1.03f, 1.0f, 1.06f }, new float[] { 24, 20, 28 }, 0, false));
    }

    private static PGImageSDK currentInstance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<Integer, PGColorBuffer> images = new HashMap<Integer, PGColorBuffer>();
    private Effect effect;
    private PGColorBuffer madeImage;

    private PGImageSDK() {
    }

    /**
     * Makes a new current instance, replacing (and destroying) the previous one.
     *
     * @param key  the app's licence key; the stand-in needs none
     * @param view the view to draw into, or null; the stand-in does not draw
     */
    public static synchronized void createInstance(Context context, String key,
            PGGLSurfaceView view) {
        destoryInstance();
        currentInstance = new PGImageSDK();
    }

    /**
     * @return the current instance, or null after destoryInstance
     */
    public static synchronized PGImageSDK getCurrentInstance() {
        return currentInstance;
    }

    /**
     * Drops the current instance. Actions already queued still run; getCurrentInstance() is null
     * for them.
     */
    public static synchronized void destoryInstance() {
        if (currentInstance != null) {
            currentInstance.worker.shutdown();
            currentInstance = null;
        }
    }

    /**
     * Queues action to run on the worker thread, after the actions queued before it. Ignored
     * once the instance is destroyed.
     *
     * @param flag accepted and ignored
     */
    public void renderAction(final PGSDKRenderAction action, boolean flag) {
        if (worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                action.renderAction();
            }
        });
    }

    /**
     * The stand-in has only normal rendering.
     */
    public void ra_setRenderType(EM_MAKE_TYPE type) {
    }

    /**
     * Decodes the image file at path into slot index.
     *
     * @return false when the file cannot be decoded (or path is null)
     */
    public boolean ra_setImageFromPath(int index, String path) {
        if (path == null) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        images.put(index, new PGColorBuffer(pixels, width, height));
        return true;
    }

    /**
     * Copies width*height ARGB pixels into slot index.
     *
     * @return false when argb holds fewer pixels or the size is not positive
     */
    public boolean ra_setImageFromRGBA(int index, int[] argb, int width, int height) {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            return false;
        }
        int[] pixels = new int[width * height];
        System.arraycopy(argb, 0, pixels, 0, pixels.length);
        images.put(index, new PGColorBuffer(pixels, width, height));
        return true;
    }

    /**
     * @param effectName "Effect=" followed by an effect name, e.g. "Effect=C360_LOMO_Leaf"
     * @return false for an unknown effect
     */
    public boolean ra_setEffect(String effectName) {
        if (effectName == null || !effectName.startsWith(EFFECT_PREFIX)) {
            return false;
        }
        Effect found = EFFECTS.get(effectName.substring(EFFECT_PREFIX.length()));
        if (found == null) {
            return false;
        }
        effect = found;
        return true;
    }

    /**
     * Applies the effect to the image in slot 0.
     *
     * @return false when no image or no effect has been set
     */
    public boolean ra_make() {
        PGColorBuffer source = images.get(SOURCE_INDEX);
        if (source == null || effect == null) {
            return false;
        }
        int width = source.getImageWidth();
        int height = source.getImageHeight();
        int[] in = source.getColorBuffer();
        int[] out = new int[width * height];
        PGColorBuffer overlay = effect.overlay ? images.get(OVERLAY_INDEX) : null;
        float centerX = (width - 1) / 2f;
        float centerY = (height - 1) / 2f;
        float maxDistance2 = centerX * centerX + centerY * centerY;
        float[] rgb = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = in[y * width + x];
                rgb[0] = (color >> 16) & 0xFF;
                rgb[1] = (color >> 8) & 0xFF;
                rgb[2] = color & 0xFF;
                float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
                float vignette = 1;
                if (effect.vignette > 0 && maxDistance2 > 0) {
                    float dx = x - centerX;
                    float dy = y - centerY;
                    vignette = 1 - effect.vignette * (dx * dx + dy * dy) / maxDistance2;
                }
                int overlayColor = 0xFFFFFFFF;
                if (overlay != null) {
                    int ox = x * overlay.getImageWidth() / width;
                    int oy = y * overlay.getImageHeight() / height;
                    overlayColor = overlay.getColorBuffer()[oy * overlay.getImageWidth() + ox];
                }
                int result = color & 0xFF000000;
                for (int c = 0; c < 3; c++) {
                    float v = grey + effect.saturation * (rgb[c] - grey);
                    v = (v - 128) * effect.contrast + 128;
                    v = v * effect.scale[c] + effect.offset[c];
                    v *= vignette;
                    v = v * ((overlayColor >> (16 - 8 * c)) & 0xFF) / 255f;
                    int channel = Math.round(Math.max(0, Math.min(255, v)));
                    result |= channel << (16 - 8 * c);
                }
                out[y * width + x] = result;
            }
        }
        madeImage = new PGColorBuffer(out, width, height);
        return true;
    }

    /**
     * @return the result of the last successful ra_make, or null
     */
    public PGColorBuffer ra_getMakedImage2Buffer() {
        return madeImage;
    }
}
