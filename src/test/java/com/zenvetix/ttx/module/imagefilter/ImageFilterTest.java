/*
 * Exercises the photo filter screen on JPEGs it generates itself. Each image is split into two
 * colours, so a fixed pixel shows whether an effect or rotation changed it. The screen is given a
 * file path, and the test waits until the ImageView holds a bitmap. It then applies an effect,
 * toggles the effect strip, rotates and confirms. The result intent carries a JSON image record,
 * and the stored copy it names is loaded back and checked for size and pixels. A second test gives
 * a text file, expecting a cancel, and then presses the camera button on a real photo.
 */
package com.zenvetix.ttx.module.imagefilter;

import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.LocalImageFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo filter: a picked photo is copied, an effect from the strip changes it, rotate
 * turns it, and confirm hands back the stored copy; a file that is no photo cancels; the camera
 * button asks the caller for the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void anEffectAndARotationAreAppliedToTheCopyThatConfirmHandsBack() throws IOException {
        // Calling server() makes sure the in-process server is running before the screen starts.
        AppRun.server();
        Activity filter = AppRun.start(filter(photo(200, 100)));
        // The screen loads the photo asynchronously, and shown returns null until the ImageView
        // holds a bitmap.
        waitFor(() -> shown(filter) != null);
        ViewGroup strip = (ViewGroup) filter.findViewById(R.id.effect_button_container);
        // The strip holds eleven effect entries, and the first one starts out selected.
        assertEquals(11, strip.getChildCount());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.effect_scrollview_container).getVisibility());
        assertTrue(strip.getChildAt(0).findViewById(R.id.image_border_foreground).isSelected());
        // (150, 50) lies in the right half of a 200-wide photo, x ≥ 100, so it starts as the
        // second colour.
        int plain = shown(filter).getPixel(150, 50);
        assertEquals(200, shown(filter).getWidth());

        click(filter, filter.getString(R.string.effect_old_backto1839));
        // Polling for a changed pixel shows the effect was applied to the bitmap, not only
        // selected.
        waitFor(() -> shown(filter).getPixel(150, 50) != plain);
        // Choosing another effect clears the selection on the first entry, so only one entry is
        // marked.
        assertFalse(strip.getChildAt(0).findViewById(R.id.image_border_foreground).isSelected());
        int filtered = shown(filter).getPixel(150, 50);

        // the effects button hides the strip and shows it again
        filter.findViewById(R.id.apply_button).performClick();
        assertEquals(View.GONE, filter.findViewById(R.id.effect_scrollview_container).getVisibility());
        filter.findViewById(R.id.apply_button).performClick();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.effect_scrollview_container).getVisibility());

        filter.findViewById(R.id.rotate_image_view).performClick();
        AppRun.idle();
        // A quarter turn swaps the sides, so 200 × 100 becomes 100 × 200.
        assertEquals(100, shown(filter).getWidth());
        assertEquals(200, shown(filter).getHeight());

        filter.findViewById(R.id.confirm).performClick();
        // Confirm finishes at once with RESULT_OK. The result carries the image record as JSON
        // under "extra.local.filter.image".
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        TTXLocalMomentImage image = JsonSerializer.getInstance().fromJsonString(
                shadowOf(filter).getResultIntent().getStringExtra("extra.local.filter.image"), TTXLocalMomentImage.class);
        // The image id from the record is what locates the stored copy through
        // LocalImageFileHelper.
        Bitmap stored = LocalImageFileHelper.loadBitmap(filter, image.getImageId());
        assertEquals(100, stored.getWidth());
        assertEquals(200, stored.getHeight());
        // turned a quarter clockwise: (150, 50) is now at (49, 150)
        assertNotEquals(plain, stored.getPixel(49, 150));
        // The stored pixel carries the effect: its red differs from the on-screen filtered pixel
        // by under 24, a small allowance for the stored copy.
        assertTrue(Math.abs(Color.red(filtered) - Color.red(stored.getPixel(49, 150))) < 24);
    }

    @Test
    public void aFileThatIsNoPhotoCancelsAndTheCameraButtonAsksForTheCamera() throws IOException {
        AppRun.server();
        // A text file in the app's files dir, which cannot be decoded as an image.
        File notAPhoto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a photo".getBytes("UTF-8"));
        }
        Activity cancelled = AppRun.start(filter(notAPhoto));
        // The screen gives up on its own, so the test waits for it to finish rather than pressing
        // anything.
        waitFor(cancelled::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        Activity filter = AppRun.start(filter(photo(120, 80)));
        waitFor(() -> shown(filter) != null);
        ((ViewGroup) filter.findViewById(R.id.filter_box)).getChildAt(0).performClick();
        assertTrue(filter.isFinishing());
        // The camera button ends the screen with the custom result code 1000001 rather than
        // starting a camera itself, so the caller decides.
        assertEquals(1000001, shadowOf(filter).getResultCode());
    }

    private static Intent filter(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFilterActivity.class);
        // The screen receives only a path, so the file must exist before the activity starts.
        intent.putExtra("extra.input.file.path", photo.getAbsolutePath());
        return intent;
    }

    /** A picked photo: a JPEG of two colours, left and right. */
    private static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is first filled with the first colour, and the loop below repaints the
        // right half.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        // The right half starts at width / 2. For 200 that is x = 100 to 199, and for 120 it is x
        // = 60 to 119.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.rgb(40, 160, 220));
            }
        }
        File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The photo is saved as JPEG at quality 95 into the app's files dir, so the screen
            // reads it like a picked photo.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The picture the screen shows, or null before it has one. */
    private static Bitmap shown(Activity filter) {
        // The looper is drained first, so any pending load or effect has reached the ImageView
        // before it is read.
        AppRun.idle();
        ImageView view = (ImageView) filter.findViewById(R.id.imageView);
        // Only a BitmapDrawable counts. A placeholder or an empty view gives null.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
