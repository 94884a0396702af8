/*
 * Tests the brand coupon screen and the image coupon it opens, against the server from AppRun.
 * Each test reaches home and clears user data through CouponDetailTest.clearUserData. openBrand
 * then follows a coupon link until the brand screen has its three rows laid out. The static
 * helpers read rows by adapter position and query the server's store for favourites, feeds and
 * feedback, so the assertions check what reached the server as well as the screen.
 */
package com.zenvetix.ttx.module.brandcoupon;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/**
 * A brand coupon lists its child coupons (GetCoupon) and favourites them; a child's image
 * coupon: favourite, share, the brand's shops and a complaint.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandCouponTest {

    @Test
    public void aBrandCouponListsItsChildrenAndAStarFavouritesTheBrand() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        final Activity brand = openBrand();
        final ListView list = (ListView) brand.findViewById(R.id.coupon_list);
        assertEquals("Brand week", ((TextView) brand.findViewById(R.id.common_title_name_id)).getText().toString());
        // The header picture, then the two children.
        assertEquals(3, list.getCount());
        // Row 1 is the first child. Row 2's price text begins with a space.
        assertEquals("Shoes 30% off", titleOfRow(list, 1));
        assertEquals(" Buy one bag, get one free", text(row(list, 2), R.id.coupon_price));

        // The star on the second child favourites the brand coupon 3008, not the child. Its
        // drawable turns to the yellow star once the request completes.
        final ImageView star = (ImageView) row(list, 2).findViewById(R.id.fav_image);
        star.performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.coupon_fav_yellow);
        assertTrue(favourites().contains(3008L));

        // Tapping the second child opens the image coupon for that child, id 3010.
        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        Intent image = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.IMAGE_COUPON, image.getComponent().getClassName());
        assertEquals(3010L, image.getLongExtra("couponId", 0));

        // A new run takes the favourites from the server; the brand opened from them still lists its children.
        FavCouponManager.getInstance().clear();
        // After clearing, the favourites can only come back from the server, so the lookup of 3008
        // is awaited.
        FavCouponManager.getInstance().queryAllFavCoupons(null);
        waitFor(() -> FavCouponManager.getInstance().getCouponInstById(3008) != null);
        ActivityFlowUtil.startCouponDetail(brand, FavCouponManager.getInstance().getCouponInstById(3008));
        final ListView again = (ListView) AppRun.start(AppRun.nextStarted(1000)).findViewById(R.id.coupon_list);
        // The brand screen opened from the favourite loads its list again; three rows means the
        // header picture plus both children.
        waitFor(() -> again.getCount() == 3);
    }

    @Test
    public void anImageCouponShowsTheChosenChildAndSharesAndReportsTheBrand() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName("Ann");
        Activity brand = openBrand();
        ListView list = (ListView) brand.findViewById(R.id.coupon_list);
        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        final Activity image = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(AppRun.visibleTexts(image).contains("Bags buy one get one"));
        // The brand screen has cached the photos: no page keeps its loading indicator.
        ViewGroup pages = (ViewGroup) image.findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertEquals(View.GONE, pages.getChildAt(i).findViewById(R.id.common_screen_loading).getVisibility());
        }

        // The bottom bar's favourite button also favourites the brand 3008, and its star switches
        // to bottom_menu_icon_fav_on.
        final ImageView star = (ImageView) image.findViewById(R.id.fav_image);
        image.findViewById(R.id.fav_button).performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.bottom_menu_icon_fav_on);
        assertTrue(favourites().contains(3008L));

        // Feeds are counted before sharing, so the new one sits at index moments. Choosing item 0
        // of the share dialog adds a feed whose referenceId is the brand 3008.
        int moments = momentsOfMe().size();
        image.findViewById(R.id.share_button).performClick();
        AppRun.idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> momentsOfMe().size() > moments);
        assertEquals(3008, ((Number) momentsOfMe().get(moments).get("referenceId")).intValue());

        // The shop list button starts the POI selector action rather than a named class.
        image.findViewById(R.id.poi_list).performClick();
        assertEquals("com.fenvovel.ttx.action.poi.selector", AppRun.nextStarted(1000).getAction());

        // Feedback is counted first; picking reason 1 sends a complaint whose content JSON names
        // coupon 3008.
        int sent = feedback().size();
        image.findViewById(R.id.appeal_button).performClick();
        AppRun.idle();
        ListView reasons = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_listview);
        reasons.performItemClick(reasons.getChildAt(1), 1, 0);
        waitFor(() -> feedback().size() > sent);
        assertTrue(String.valueOf(feedback().get(sent).get("content")).contains("\"couponId\":3008"));
    }

    public static Activity openBrand() {
        // The link carries coupon 3008 and pid 1006. The routing step may wait on the server
        // before starting the brand screen, hence the 20 s limit.
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/coupon?cid=3008&pid=1006")));
        Intent next = AppRun.nextStarted(20000);
        assertEquals(ActivityNames.BRAND_COUPON, next.getComponent().getClassName());
        final Activity brand = AppRun.start(next);
        final ListView list = (ListView) brand.findViewById(R.id.coupon_list);
        // Waits for both the adapter count and the laid-out children, since row reads child views.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        return brand;
    }

    static View row(ListView list, int position) {
        // Converts an adapter position to a child index; getChildAt gives null when that row is
        // off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String titleOfRow(ListView list, int position) {
        return text(row(list, position), R.id.coupon_image_title);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<Long> favourites() {
        return AppRun.server().getFavoriteCouponIds(ContextManager.getInstance().getCurrentUserId());
    }

    static List<Map<String, Object>> momentsOfMe() {
        Store store = AppRun.server().getStore();
        // The store is read under its own monitor, so the read cannot overlap other code that also
        // locks the store.
        synchronized (store) {
            return store.feedsOf(ContextManager.getInstance().getCurrentUserId());
        }
    }

    static List<Map<String, Object>> feedback() {
        Store store = AppRun.server().getStore();
        // Same locking as momentsOfMe, for the complaints the server received.
        synchronized (store) {
            return store.getFeedback();
        }
    }
}
