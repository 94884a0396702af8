/*
 * Checks the share and moment buttons on the coupon detail screen. In-app sharing picks the first
 * of the six share choices, waits for the success toast and reads the newest of the user's feeds
 * from the server Store. The moment button must open MomentEditActivity anchored at the coupon's
 * place. An image coupon, reached from a brand's coupon list, is shared by SMS, and the message
 * body is read from the intent that this starts.
 */
package com.zenvetix.ttx.module.coupondetail;

import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.lastToast;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.openCouponLink;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.brandcoupon.BrandCouponTest;
import com.zenvetix.ttx.module.moment.edit.MomentEditActivity;
import com.zenvetix.ttx.util.ContextManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/** Sharing a coupon in the app (CouponForward) or writing a moment about its place. */
@RunWith(RobolectricTestRunner.class)
public class CouponShareTest {

    @Test
    public void sharingInTheAppPostsACouponMomentOnTheServer() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        // A user with a nickname shares at once (an empty one is asked for first).
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName("Ann");
        final Activity detail = openCouponLink(3002, 1003);
        detail.findViewById(R.id.share_button).performClick();
        AppRun.idle();
        // The share button opens a dialog with six choices, and item 0 shares inside the app.
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, choices.getListView().getCount());
        shadowOf(choices).clickOnItem(0);

        String shared = detail.getString(R.string.share_succed);
        waitFor(() -> shared.equals(lastToast()));
        List<Map<String, Object>> moments = momentsOfMe();
        // The last of the user's feeds is taken to be the moment just posted.
        Map<String, Object> moment = moments.get(moments.size() - 1);
        // The moment type is the string "6", and its referenceId holds the coupon id.
        assertEquals("6", moment.get("type"));
        assertEquals(3002, ((Number) moment.get("referenceId")).intValue());
        assertEquals(1003, ((Number) moment.get("poiId")).intValue());
    }

    @Test
    public void theMomentButtonOpensTheEditorAnchoredAtTheCouponsPlace() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        Activity detail = openCouponLink(3002, 1003);
        detail.findViewById(R.id.moment_button).performClick();
        Intent edit = AppRun.nextStarted(1000);
        assertEquals(MomentEditActivity.class.getName(), edit.getComponent().getClassName());
        // The anchorPoi extra is text that includes the place's name; it is also the message when
        // the check fails.
        assertTrue(edit.getStringExtra("anchorPoi"), edit.getStringExtra("anchorPoi").contains("Sanlitun"));
    }

    @Test
    public void anImageCouponsSmsSetsItsContentApartFromItsTitle() {
        AppRun.toHome();
        ListView list = (ListView) BrandCouponTest.openBrand().findViewById(R.id.coupon_list);
        // Position 2 of the brand's coupon list is the image coupon, and clicking it starts that
        // coupon's screen.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Activity image = AppRun.start(AppRun.nextStarted(1000));
        image.findViewById(R.id.share_button).performClick();
        AppRun.idle();
        // Item 5 of the share dialog is the SMS choice, which starts an activity carrying an
        // sms_body extra.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        String body = AppRun.nextStarted(1000).getStringExtra("sms_body");
        // The body holds the title and then the content, with a space between them.
        assertTrue(body, body.contains("Bags buy one get one Buy one bag, get one free"));
    }

    /**
     * Returns the server's feeds for the signed-in user, read under the store's lock.
     */
    static List<Map<String, Object>> momentsOfMe() {
        Store store = AppRun.server().getStore();
        synchronized (store) {
            return store.feedsOf(ContextManager.getInstance().getCurrentUserId());
        }
    }
}
