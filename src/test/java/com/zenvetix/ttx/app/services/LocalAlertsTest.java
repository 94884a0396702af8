/*
 * Each test signs in with a server-issued token, starts the app and initialises
 * LocalNotificationManager. It then reads what was scheduled through Robolectric's alarm manager
 * shadow, fires those alarms by hand, and checks the notifications raised and the intents their
 * taps start. Alarms are told apart by the action of the PendingIntent they carry, which intentOf
 * recovers. coupon builds liked CouponInstBean objects with begin and end times chosen relative to
 * now, while at and isQuietHour work in wall-clock time in the default time zone to check the
 * quiet hours from 21:00 to 09:00.
 */
package com.zenvetix.ttx.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.EarlierApps;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Coupon reminders, the visit alert and the "use the app" alert: their alarms, notifications and taps. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlertsTest {

    /**
     * Milliseconds, the unit of both AlarmManager trigger times and System.currentTimeMillis.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    /**
     * The common prefix of every action the alarms and taps use; each check appends its specific
     * part.
     */
    private static final String ACTION = "com.fenvovel.ttx.action.";

    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startSignedIn() {
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        ContextManager.getInstance().setSsoToken(token[0]);
        // The use-app alarm that useAppAlertIsSetTwoWeeksAheadAndABootReArmsOrShowsIt reads
        // without setting it itself comes from this setup.
        MainApplication.getInstance().startApp();
        // as the start-up does (ActivityFlowUtil.loadResourceAfterStartup)
        LocalNotificationManager.getInstance().initContext(app);
        FlowRedirector.getInstance().clearData();
    }

    @After
    public void signOut() {
        ContextManager.getInstance().setSsoToken(null);
        FavCouponManager.getInstance().getCouponList().clear();
        FlowRedirector.getInstance().clearData();
        EarlierApps.forget();
    }

    @Test
    public void favouriteCouponStartingSoonRaisesOneReminderWhoseTapOpensTheCoupon() throws Exception {
        long now = System.currentTimeMillis();
        // The coupon begins in two days and ends in thirty, at place 1001.
        CouponInstBean coupon = coupon(3901, "Tea tasting", now + 2 * DAY, now + 30 * DAY, 1001);

        // what the coupon screen does once the like has gone through
        LocalNotificationManager.getInstance().setAlarmForCoupon(coupon);
        // A second call with the same coupon must add no further alarm; the coupon's start-alert
        // flag records that one was already set.
        LocalNotificationManager.getInstance().setAlarmForCoupon(coupon);

        List<ShadowAlarmManager.ScheduledAlarm> set = couponAlarms();
        assertEquals("one start alarm, set once; no end alarm before the start", 1, set.size());
        ShadowAlarmManager.ScheduledAlarm start = set.get(0);
        assertEquals(ACTION + "service.coupon.start", intentOf(start).getAction());
        // under three days ahead: in five minutes, moved hour by hour out of 21:00-09:00
        long delay = start.getTriggerAtMs() - (now + 5 * 60 * 1000L);
        assertTrue(delay >= 0 && delay < 13 * HOUR && delay % HOUR < 5000);
        assertFalse(isQuietHour(start.getTriggerAtMs()));
        assertTrue(coupon.isStartAlertDone());

        // Firing the alarm delivers its PendingIntent by hand, and idle lets the resulting
        // notification be posted.
        shadowOf(alarms).fireAlarm(start);
        AppRun.idle();
        // The notification id is derived from the coupon id, so each coupon's start reminder has
        // its own id.
        int id = LocalNotificationIdGenerator.genCouponStartAlertId(3901);
        Notification shown = shadowOf(notifications).getNotification(id);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.push_title_coupon), text(shown, Notification.EXTRA_TITLE));
        // startsWith is used because the text goes on past the two-day phrase.
        assertTrue(text(shown, Notification.EXTRA_TEXT).startsWith("Tea tasting starts in 2 days"));

        // Sending the content intent stands for the user's tap.
        shown.contentIntent.send();
        AppRun.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION + "view.coupondetail", opened.getAction());
        assertEquals(3901L, opened.getLongExtra("couponId", 0));
        assertEquals(1001L, opened.getLongExtra("poiId", 0));
        assertTrue(opened.getBooleanExtra("extra.alert.isfromstartalert", false));
        // The tap also cancelled the notification.
        assertNull(shadowOf(notifications).getNotification(id));
    }

    @Test
    public void remindersFollowTheCouponsPhaseAndKeepOutOfTheNight() {
        long now = System.currentTimeMillis();
        // The first time is 23:30 local time thirty days ahead; the second is exactly noon ten
        // days ahead.
        long lateEvening = at(now + 30 * DAY, 23, 30);
        long noon = at(now + 10 * DAY, 12, 0);
        LocalNotificationManager manager = LocalNotificationManager.getInstance();

        // running: an end reminder three days before the end; 23:30 moves to 09:30 the next day
        manager.setAlarmForCoupon(coupon(3912, "Running", now - DAY, lateEvening, 1001));
        // starting in ten days: a start reminder three days before, at noon as the start
        manager.setAlarmForCoupon(coupon(3911, "Later", noon, noon + 20 * DAY, 1001));
        // ended, or with no place: nothing
        manager.setAlarmForCoupon(coupon(3913, "Ended", now - 9 * DAY, now - DAY, 1001));
        manager.setAlarmForCoupon(coupon(3914, "Nowhere", now + DAY, now + 9 * DAY, 0));

        List<ShadowAlarmManager.ScheduledAlarm> set = couponAlarms();
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Intent intent = intentOf(alarm);
            if (intent.getLongExtra("couponId", 0) == 3912) {
                assertEquals(ACTION + "service.coupon.end", intent.getAction());
                // Three days before the end is still 23:30, which is quiet, and ten whole hours
                // later is 09:30, the first time outside quiet hours.
                assertEquals(lateEvening - 3 * DAY + 10 * HOUR, alarm.getTriggerAtMs());
            } else {
                assertEquals(3911L, intent.getLongExtra("couponId", 0));
                assertEquals(ACTION + "service.coupon.start", intent.getAction());
                // Noon is outside quiet hours, so the start reminder stays exactly three days
                // before the start.
                assertEquals(noon - 3 * DAY, alarm.getTriggerAtMs());
            }
        }

        // 3912's end reminder and 3911's start reminder don't replace one another
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        AppRun.idle();
        // The shadow counts notifications by id, so two means the start and end ids differ.
        assertEquals(2, shadowOf(notifications).size());

        // signed out: no reminders at all
        ContextManager.getInstance().setSsoToken(null);
        // 3915 is running and has a place, so only the cleared token keeps it from being
        // scheduled.
        manager.setAlarmForCoupon(coupon(3915, "Signed out", now - DAY, now + 9 * DAY, 1001));
        assertEquals(0, couponAlarms().size());
    }

    @Test
    public void signInReschedulesTheFavouritesAndLogoutClearsTheNotifications() {
        long now = System.currentTimeMillis();
        // The coupon is running for twenty more days, so an end reminder is due.
        CouponInstBean favourite = coupon(3921, "Favourite", now - DAY, now + 20 * DAY, 1001);
        FavCouponManager.getInstance().getCouponList().add(favourite);
        // A notification posted beforehand for another coupon, which the logout must clear.
        notifications.notify(LocalNotificationIdGenerator.genCouponStartAlertId(3920), new Notification());

        // The login notification carries the current user id as a Long, and on it the favourites
        // held in FavCouponManager are scheduled again.
        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.login",
                Long.valueOf(ContextManager.getInstance().getCurrentUserId()));
        List<ShadowAlarmManager.ScheduledAlarm> set = couponAlarms();
        assertEquals(1, set.size());
        assertEquals(3921L, intentOf(set.get(0)).getLongExtra("couponId", 0));
        // The favourite's end-alert flag marks it as scheduled.
        assertTrue(favourite.isEndAlertDone());

        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.logout", null);
        // The logout removes every notification, including the one posted by hand.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void usedCouponsPlaceIsAskedAboutHalfAnHourLaterAndTheTapOpensThePlace() throws Exception {
        long now = System.currentTimeMillis();
        // what the coupon screen does after a coupon is used: with the place's category, or without
        LocalNotificationManager.getInstance().setPoiAlert(1001, "0102", "Quanjude");
        LocalNotificationManager.getInstance().setPoiAlert(1004, null, "Joy City");

        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor(ACTION + "service.poi.consume");
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            long delay = alarm.getTriggerAtMs() - now;
            // Half an hour after the call, with up to a minute allowed for the time between
            // reading now and scheduling.
            assertTrue(delay >= 30 * 60 * 1000L && delay < 31 * 60 * 1000L);
            shadowOf(alarms).fireAlarm(alarm);
        }
        AppRun.idle();

        // Notification ids come from the place ids, one per place.
        Notification food = shadowOf(notifications).getNotification(LocalNotificationIdGenerator.genPoiConsumeAlertId(1001));
        Notification other = shadowOf(notifications).getNotification(LocalNotificationIdGenerator.genPoiConsumeAlertId(1004));
        assertEquals(app.getString(R.string.push_statusbar_title_poi), text(food, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.pattern_poi_consume_food), text(food, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.pattern_poi_consume_default), text(other, Notification.EXTRA_TEXT));

        food.contentIntent.send();
        AppRun.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION + "view.poidetail", opened.getAction());
        assertEquals(1001L, opened.getLongExtra("extra.detail.poi.pid", 0));
        // the place screen clears the notification when it sees this mark
        assertTrue(opened.getBooleanExtra("extra.detail.poi.record", false));
    }

    @Test
    public void useAppAlertIsSetTwoWeeksAheadAndABootReArmsOrShowsIt() throws Exception {
        long now = System.currentTimeMillis();
        // Nothing in this test sets the alarm; it was armed during startSignedIn.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor(ACTION + "service.ttx.use");
        assertEquals(1, set.size());
        long due = set.get(0).getTriggerAtMs();
        // Within a minute of fourteen days after now.
        assertTrue(Math.abs(due - (now + 14 * DAY)) < 60 * 1000L);

        // a reboot before it is due sets it again for the same time
        ShadowAlarmManager.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle();
        set = alarmsFor(ACTION + "service.ttx.use");
        assertEquals(1, set.size());
        assertEquals(due, set.get(0).getTriggerAtMs());
        // The alarm is not yet due, so nothing is shown.
        assertEquals(0, shadowOf(notifications).size());

        // a reboot after it was due shows it at once
        LocalNotificationManager.getInstance().setUseTTXAlert(now - HOUR, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle();
        // The use-app notification is posted under id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.push_ttx_remind), text(shown, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.push_ttx_content_text), text(shown, Notification.EXTRA_TEXT));

        // it names no screen: a tap on the running app opens nothing more (when the app is not
        // running, the tap opens its entry screen, as every notification does)
        shown.contentIntent.send();
        AppRun.idle();
        // The running app started no activity for the tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A favourite coupon as FavCouponResponse builds it from the server's answer. */
    private static CouponInstBean coupon(long id, String title, long begin, long end, long poiId) {
        CouponBean bean = new CouponBean();
        bean.setId(id);
        bean.setTitle(title);
        bean.setType("DISCOUNT");
        bean.setStatus(0);
        bean.setBeginTime(begin);
        bean.setEndTime(end);
        // A poiId of 0 leaves the coupon with no place at all, the case that gets no reminder.
        if (poiId != 0) {
            PoiBean poi = new PoiBean();
            poi.setId(poiId);
            poi.setName("Quanjude");
            bean.setPoiInfo(poi);
        }
        CouponInstBean inst = new CouponInstBean();
        inst.setCouponJson(bean);
        inst.setPoiInfo(bean.findPoi());
        // Liked, as every favourite is.
        inst.setLiked(true);
        return inst;
    }

    /**
     * Start reminders first, then end reminders.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> couponAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = alarmsFor(ACTION + "service.coupon.start");
        found.addAll(alarmsFor(ACTION + "service.coupon.end"));
        return found;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        // Each scheduled alarm is matched by its saved intent's action, so alarms from other
        // features are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(intentOf(alarm).getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The PendingIntent's shadow keeps the intent it was created from, which carries the
        // action and the extras.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static String text(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        // Extras hold a CharSequence that may be styled; toString makes it comparable with
        // getString.
        return text == null ? null : text.toString();
    }

    /**
     * Keeps the date of day in the default time zone and sets the time to hour:minute:00.000.
     */
    private static long at(long day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static boolean isQuietHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The quiet window runs from 21:00 through 08:59, matching the hours the reminders keep
        // out of.
        return hour < 9 || hour >= 21;
    }
}
