/*
 * Exercises the image viewer with a content provider registered for the media-store authority.
 * Saves land in memory instead of in device storage. Each test opens the viewer on a list of image
 * ids and a start position, then waits until the spinner on the visible page is gone. It then
 * checks what Save wrote into the provider, meaning the row values and the file behind the row.
 * One test expects a failed load to write nothing, and expects a tap on the image to return its id
 * and position to the caller.
 */
package com.zenvetix.ttx.module.image;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.profile.Screens;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The image viewer: it pages through the images it is handed and saves the one shown to the
 * device's pictures; an image that did not load is not saved; a tap on the image closes the viewer
 * with the image shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGallerySaveTest {

    /**
     * Holds the provider instance created for this test. Its maps record every row and file the
     * viewer writes.
     */
    private Pictures pictures;

    @Before
    public void startWithPictures() {
        // The app is brought to its home screen first, so the viewer runs with the app's usual
        // startup done.
        AppRun.toHome();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Building the provider with the MediaStore authority means the viewer's inserts into
        // MediaStore resolve to Pictures.
        pictures = Robolectric.buildContentProvider(Pictures.class).create(info).get();
        // Toasts from earlier tests are cleared, so Screens.toast() reports only this test's
        // toast.
        ShadowToast.reset();
    }

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void theImageShownIsSavedToThePictures() {
        // Position 1 of two ids opens on the second image, "poi-red.png".
        Activity gallery = open(1, "poi-blue.png", "poi-red.png");
        // The title shows the position plus one over the number of images. Index 1 of 2 images
        // gives "2 / 2".
        assertEquals("2 / 2", ((TextView) gallery.findViewById(R.id.common_title_name_id)).getText().toString());
        // Save is only meaningful once the image is decoded, so the test waits for the spinner to
        // go.
        waitFor(() -> loaded(gallery));

        View save = gallery.findViewById(R.id.download_button);
        save.performClick();
        // The button is disabled while saving. Its return to enabled together with a toast marks
        // the end of the save.
        waitFor(() -> save.isEnabled() && Screens.toast() != null);
        assertEquals(gallery.getString(R.string.save_success), Screens.toast());
        // Exactly one row means the save inserted once, and it was for the image shown rather than
        // both.
        assertEquals(1, pictures.saved.size());
        ContentValues row = pictures.saved.values().iterator().next();
        // The display name written to the row is the image id shown, not the first image in the
        // list.
        assertEquals("poi-red.png", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The file behind the single row is decoded, to show that real image bytes were written
        // through openFile.
        Bitmap stored = BitmapFactory.decodeFile(pictures.files.values().iterator().next().getPath());
        assertNotNull(stored);
        assertTrue(stored.getWidth() > 0);
    }

    @Test
    public void anImageThatDidNotLoadIsNotSavedAndATapClosesWithTheImageShown() {
        // This id names no loadable image, so the page ends with a failure instead of a picture.
        Activity gallery = open(0, "no-such-photo.png");
        waitFor(() -> loaded(gallery));
        View save = gallery.findViewById(R.id.download_button);
        save.performClick();
        // The button re-enables even when nothing can be saved. The looper is then drained so that
        // any late toast would surface.
        waitFor(save::isEnabled);
        AppRun.idle();
        assertNull(Screens.toast());
        assertTrue(pictures.saved.isEmpty());

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_gallery_pager);
        ((View) pager.findViewById(R.id.image_gallery_image).getParent()).performClick();
        assertTrue(gallery.isFinishing());
        // The closed viewer reports RESULT_OK with the id and index of the image that was shown,
        // here the only one, at 0.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals("no-such-photo.png", shadowOf(gallery).getResultIntent().getStringExtra("extra.imagegallery.imageId"));
        // The default of -1 makes a missing position extra fail the assertion instead of passing
        // as 0.
        assertEquals(0, shadowOf(gallery).getResultIntent().getIntExtra("extra.imagegallery.position", -1));
    }

    /**
     * Starts the viewer with the image id list, the start position and the title flag, then lays
     * it out so pager pages have sizes and positions.
     */
    private static Activity open(int position, String... imageIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
        intent.putExtra("imageIdList", imageIds);
        intent.putExtra("initialPosition", position);
        intent.putExtra("is_title_shown", true);
        Activity gallery = AppRun.start(intent);
        Screens.layout(gallery);
        return gallery;
    }

    /** Whether the page shown has its image (or its failure): its spinner is gone. */
    private static boolean loaded(Activity gallery) {
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_gallery_pager);
        // The result stays null if no child sits at the scroll position, so loaded reports false
        // until a page is in place.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A ViewPager keeps neighbouring pages as children too. The one whose left edge equals
            // the scroll offset is the page on screen.
            if (child.getLeft() - pager.getScrollX() == 0) {
                page = child;
            }
        }
        // Laying out after each check lets the pager place pages that were added since the last
        // pass.
        Screens.layout(gallery);
        return page != null && page.findViewById(R.id.image_gallery_image_progress).getVisibility() == View.GONE;
    }

    /** The device's picture store: rows by id and the file each row's picture is written to. */
    public static class Pictures extends ContentProvider {
        /**
         * Rows keyed by the id that insert handed out, kept in insertion order so the first saved
         * row is iterated first.
         */
        final Map<Long, ContentValues> saved = new LinkedHashMap<Long, ContentValues>();
        /**
         * The temp file created for each row id on its first openFile.
         */
        final Map<Long, File> files = new LinkedHashMap<Long, File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and count the rows held, so the first save is row 1.
            long id = saved.size() + 1;
            // The values are copied, so later changes by the caller do not change what was
            // recorded.
            saved.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) {
            long id = ContentUris.parseId(uri);
            try {
                // A second open of the same row reuses its file, so a write after an update goes
                // to the same picture.
                File file = files.containsKey(id) ? files.get(id) : File.createTempFile("picture", ".jpg");
                files.put(id, file);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues row = saved.get(ContentUris.parseId(uri));
            // An unknown id updates nothing and reports 0 rows.
            if (row == null) {
                return 0;
            }
            row.putAll(values);
            return 1;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            // The file entry and the row are both dropped. The count returned reflects only the
            // row.
            files.remove(ContentUris.parseId(uri));
            return saved.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No query is answered. The viewer's save path as exercised here only inserts, writes,
            // updates and deletes.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every row reports the JPEG type, whatever was written.
            return "image/jpeg";
        }
    }
}
