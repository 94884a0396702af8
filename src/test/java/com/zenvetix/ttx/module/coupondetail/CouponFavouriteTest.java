/*
 * Checks favouriting from the coupon detail screen and the coupon reminder route. The first test
 * toggles the star on and then off, on two detail screens of the same coupon. Each time it checks
 * the star drawable, the server's favourite ids, the toast and the local FavCouponManager.
 * alarmSet looks through Robolectric's scheduled alarms for the start and end reminders. The
 * second test sends the broadcast that a tapped reminder sends to LocalNotificationHandler, and
 * follows the activity it starts to the named coupon's detail.
 */
package com.zenvetix.ttx.module.coupondetail;

import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.lastToast;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.openCouponLink;
import static com.zenvetix.ttx.module.coupondetail.CouponDetailTest.text;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.services.LocalNotificationHandler;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Favouriting a coupon (LikeCoupon/DislikeCoupon) and the reminder alarms it sets; the coupon detail's
 * notification route: a tapped coupon reminder opens the detail of the coupon it names.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponFavouriteTest {

    @Test
    public void favouritingKeepsTheCouponOnTheServerAndSetsItsEndReminder() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        final Activity detail = openCouponLink(3005, 1002);
        final ImageView star = (ImageView) detail.findViewById(R.id.fav_image);
        // Robolectric records the resource that each drawable came from, which tells the plain
        // star from the highlighted one.
        assertEquals(R.drawable.bottom_menu_icon_fav, shadowOf(star.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.fav_button).performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.bottom_menu_icon_fav_on);
        // The server's list holds Long ids, so the literal must be 3005L for contains to match.
        assertTrue(favourites().contains(3005L));
        assertEquals(detail.getString(R.string.poi_detail_add_like_success), lastToast());
        // The coupon has begun, so only the reminder before its end is set.
        assertTrue(alarmSet("com.fenvovel.ttx.action.service.coupon.end", 3005));
        assertFalse(alarmSet("com.fenvovel.ttx.action.service.coupon.start", 3005));

        // The next detail screen of the coupon shows it as a favourite at once.
        Activity again = openCouponLink(3005, 1002);
        ImageView againStar = (ImageView) again.findViewById(R.id.fav_image);
        // The highlighted star shows as soon as the screen opens, with no click and no wait.
        assertEquals(R.drawable.bottom_menu_icon_fav_on, shadowOf(againStar.getDrawable()).getCreatedFromResId());

        again.findViewById(R.id.fav_button).performClick();
        // The second screen's button removes the favourite; the server list is waited on first,
        // and then the star.
        waitFor(() -> !favourites().contains(3005L));
        waitFor(() -> shadowOf(againStar.getDrawable()).getCreatedFromResId() == R.drawable.bottom_menu_icon_fav);
        assertEquals(again.getString(R.string.cancel_fav_coupon), lastToast());
        // The local manager no longer holds the coupon either.
        assertEquals(null, FavCouponManager.getInstance().getCouponInstById(3005));
    }

    @Test
    public void aTappedCouponReminderOpensThatCouponsDetail() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        // A detail seen before leaves its coupon current; the reminder names another one.
        openCouponLink(3001, 1001);

        // The broadcast names 3002 at 1003 as longs, marks itself as coming from an end alert and
        // carries notification id 7.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LocalNotificationHandler.class);
        tap.putExtra("extra.local.action", "com.fenvovel.ttx.action.view.coupondetail");
        tap.putExtra("couponId", 3002L);
        tap.putExtra("poiId", 1003L);
        tap.putExtra("extra.alert.isfromendalert", true);
        tap.putExtra("extra.common.notification.id", 7);
        RuntimeEnvironment.getApplication().sendBroadcast(tap);
        // The handler is expected to start an activity whose action is the coupon detail action.
        Intent next = AppRun.nextStarted(3000);
        assertEquals("com.fenvovel.ttx.action.view.coupondetail", next.getAction());

        final Activity detail = AppRun.start(next);
        // The title of coupon 3002, not 3001, shows that the broadcast's extras choose the coupon.
        waitFor(() -> "Free coffee with any cake".equals(text(detail, R.id.title)));
        assertEquals("Weekdays before 17:00", text(detail, R.id.clause));
        // The shop row shows the loaded coupon's shop.
        assertTrue(AppRun.visibleTexts(detail).contains("Sanlitun Coffee House"));
    }

    static java.util.List<Long> favourites() {
        // Asks the test server directly for the signed-in user's favourite coupon ids.
        return AppRun.server().getFavoriteCouponIds(ContextManager.getInstance().getCurrentUserId());
    }

    /**
     * Matches when some scheduled alarm's PendingIntent holds an intent with this action and this
     * couponId. An alarm without the couponId extra reads as 0, so it never matches a real id.
     */
    static boolean alarmSet(String action, long couponId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(fired.getAction()) && fired.getLongExtra("couponId", 0) == couponId) {
                return true;
            }
        }
        return false;
    }
}
