/*
 * Follows a place's photos from its detail. A tap on the photo row starts the grid of its moments'
 * photos, and a grid cell starts the full-screen image gallery at that cell. A separate gallery
 * screen pages through the photo moments that the detail hands over. Started intents are caught
 * with AppRun.nextStarted and then started by hand, so each screen can be inspected. Place 1001
 * has photos and 1003 has none; details are released from the message centre after each test.
 */
package com.zenvetix.ttx.module.poi.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.poi.detail.PoiDetailTest;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryManager;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A place's photos from its detail: the grid of its moments' photos, one large, and the
 * place's photo gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiPhotosTest {

    @After
    public void release() {
        PoiDetailTest.releaseDetails();
    }

    @Test
    public void thePhotoOpensTheGridOfTheMomentsPhotosAndACellOpensItLarge() {
        PoiResultTest.home();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1001)));
        // Two moments with photos at the place.
        assertEquals("2", ((TextView) detail.findViewById(R.id.poi_image_count)).getText().toString());
        detail.findViewById(R.id.poi_photo_layout).performClick();
        Intent open = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.POI_FEED_GRID, open.getComponent().getClassName());

        Activity grid = AppRun.start(open);
        // The title counts 2 photo moments, while the grid below shows 3 cells, because one moment
        // carries a photo list.
        assertEquals("2 photos", ((TextView) grid.findViewById(R.id.common_title_name_id)).getText().toString());
        GridView cells = (GridView) grid.findViewById(R.id.image_grid_view);
        // A moment with a photo list gives all of them: newest first, so blue, then red and green.
        assertEquals(3, cells.getAdapter().getCount());
        // Position 2 is the last cell, green: the gallery receives all three ids in grid order and
        // opens at index 2.
        cells.performItemClick(null, 2, 0);
        Intent large = AppRun.nextStarted(1000);
        assertEquals("com.zenvetix.ttx.module.image.ImageGalleryActivity", large.getComponent().getClassName());
        assertArrayEquals(new String[] {"poi-blue.png", "poi-red.png", "poi-green.png"},
                large.getStringArrayExtra("imageIdList"));
        assertEquals(2, large.getIntExtra("initialPosition", -1));

        Activity gallery = AppRun.start(large);
        // 3 / 3 is index 2 shown one-based, out of three.
        assertEquals("3 / 3", ((TextView) gallery.findViewById(R.id.common_title_name_id)).getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.title_layout).getVisibility());
        // Back closes only the gallery; the grid under it stays open.
        gallery.onBackPressed();
        assertFalse(grid.isFinishing());
    }

    @Test
    public void theGalleryPagesThroughThePhotosThatTheOpeningScreenHandsOver() {
        PoiResultTest.home();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1001)));
        // The detail hands the place's photo moments to the gallery manager on a tap.
        detail.findViewById(R.id.poi_photo_layout).performClick();
        Intent grid = AppRun.nextStarted(1000);
        // The index is set on the shared GalleryManager singleton before the gallery starts, and
        // the gallery opens at it: index 1 of two shows as 2/2.
        GalleryManager.getInstance().setSelectedIndex(1);

        Intent open = new Intent();
        open.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.POI_FEED_GALLERY);
        // The bean extra the detail put on the grid intent is passed on unchanged.
        open.putExtra("extra.detail.poi.bean", grid.getStringExtra("extra.detail.poi.bean"));
        Activity gallery = AppRun.start(open);
        // This gallery writes its title with no spaces round the slash, unlike the image gallery
        // above.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.common_title_name_id)).getText().toString());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.poi_image_gallery);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Paging back to item 0 updates the title to 1/2 once the looper has idled.
        pager.setCurrentItem(0);
        AppRun.idle();
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.common_title_name_id)).getText().toString());
    }

    @Test
    public void aPlaceWithoutPhotosOffersNoGrid() {
        PoiResultTest.home();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1003)));
        // With no photos the count is hidden and the photo row is disabled, so no grid can open.
        assertEquals(View.GONE, detail.findViewById(R.id.poi_image_count_layout).getVisibility());
        assertFalse(detail.findViewById(R.id.poi_photo_layout).isEnabled());
    }
}
