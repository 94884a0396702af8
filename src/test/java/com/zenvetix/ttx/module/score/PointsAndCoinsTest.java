/*
 * Checks the points-and-coins screens against the server AppRun provides. Each test first sets
 * balances in that server's store, then opens the balances screen through
 * ActivityFlowUtil.startScore. From there it follows the intents that screen starts, into goods
 * detail, claim, history, rules and help screens. Each screen is started by hand from the intent
 * AppRun.nextStarted returns, and a closing screen's result is passed back with receiveResult.
 * Every read or change of the store happens while holding the store's monitor. After each test the
 * screens are ended, then TimerUtil is exited.
 */
package com.zenvetix.ttx.module.score;

import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TimerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Points and coins: the balances, the goods that coins buy and their exchange (directly, or
 * by post or pickup), the points history and exchanges, and the ways to earn points.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsAndCoinsTest {

    /**
     * Set anew before every test: the server, its store, the home screen reached at start-up, and
     * the current user's id, which every store call is keyed on.
     */
    private StandInServer server;
    private Store store;
    private Activity home;
    private long me;

    @Before
    public void startApp() {
        server = AppRun.server();
        store = server.getStore();
        home = AppRun.toHome();
        // Read after toHome, so it is the id of the account that start-up leaves current.
        me = ContextManager.getInstance().getCurrentUserId();
    }

    @After
    public void endApp() {
        Screens.endApp();
        TimerUtil.exit();
    }

    @Test
    public void coinsBuyGoodsThatTheExchangesListThen() {
        long coins;
        // Grants 700 coins and one rating award, then reads the balance back, so the expected
        // figure includes whatever the account already held.
        synchronized (store) {
            store.grantCoins(me, 700);
            store.awardPoints(me, "rating");
            coins = store.coinsOf(me);
        }
        Activity score = openScore();
        // Waits until both the goods list and the coin balance have loaded before the other texts
        // are checked.
        waitFor(() -> shows(score, "Movie ticket") && shows(score, String.valueOf(coins)));
        assertTrue(shows(score, points()));
        // 200 coins is the ticket's price, the same amount the exchange below takes off the
        // balance.
        assertTrue(shows(score, "200 coins"));
        assertTrue(shows(score, "Coffee mug"));

        // goods with one way of exchange, for an account without a phone: the number is asked first
        click(score, "Movie ticket");
        // The detail intent is kept, because the detail's result is handed back against it further
        // down.
        Intent detailIntent = AppRun.nextStarted(1000);
        Activity detail = AppRun.start(detailIntent);
        assertTrue(shows(detail, "One 2D movie ticket."));
        // Clears older toasts, so the success toast checked below comes from this exchange.
        ShadowToast.reset();
        click(detail, detail.getString(R.string.score_exchange_btn_text));
        // The account has no phone yet, so the exchange button opens this popup instead of
        // exchanging at once.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.phone)).setText("13800138000");
        popup.findViewById(R.id.confirm).performClick();
        // The balance left is the starting coins less the ticket's 200; with 700 granted onto an
        // empty balance it reads 500.
        String left = String.valueOf(coins - 200);
        waitFor(() -> shows(detail, left));
        assertEquals(detail.getString(R.string.score_exchange_success_tip), Screens.toast());
        synchronized (store) {
            assertEquals(coins - 200, store.coinsOf(me));
        }

        // back on the balances, the coins left show
        detail.onBackPressed();
        // Passes the detail's result code and data to the balances screen by hand, which is how
        // the coins left reach it.
        shadowOf(score).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(shows(score, left));

        click(score, score.getString(R.string.score_goods_btn));
        Activity exchanges = AppRun.start(AppRun.nextStarted(1000));
        waitFor(() -> shows(exchanges, "Movie ticket"));
        // The exchanged ticket shows in the exchange list with the open status and the first title
        // text.
        assertTrue(shows(exchanges, exchanges.getString(R.string.score_goods_open_status)));
        assertTrue(shows(exchanges, exchanges.getString(R.string.score_exchange_title1_text)));
    }

    @Test
    public void pointsHistoryAndTheWaysToEarnPoints() {
        synchronized (store) {
            // One rating award, so the history has at least one record to show.
            store.awardPoints(me, "rating");
        }
        Activity score = openScore();
        waitFor(() -> shows(score, points()));

        click(score, score.getString(R.string.score_record_btn));
        Activity history = AppRun.start(AppRun.nextStarted(1000));
        waitFor(() -> shows(history, "Rate a place"));
        // The rating award shows in the history as +2.
        assertTrue(shows(history, "+2"));
        // each record says when it was earned
        assertTrue(AppRun.visibleTexts(history).stream()
                .anyMatch(t -> t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")));
        assertTrue(shows(history, history.getString(R.string.score_exchange_count_text)));

        // The balances screen stays open underneath, so each further screen is opened from it
        // again.
        click(score, score.getString(R.string.score_text));
        Activity rules = AppRun.start(AppRun.nextStarted(1000));
        waitFor(() -> shows(rules, "Bind a phone"));
        click(rules, "Bind a phone");
        Activity way = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(shows(way, "Bind a phone"));
        assertTrue(shows(way, "Bind your mobile number."));

        click(score, score.getString(R.string.score_brief_btn));
        Intent help = AppRun.nextStarted(1000);
        // The help intent's class is checked before the screen is started from it.
        assertEquals(ActivityNames.SCORE_HELP, help.getComponent().getClassName());
        Activity about = AppRun.start(help);
        assertTrue(shows(about, about.getString(R.string.score_brief_title_text)));
    }

    @Test
    public void exchangesNeedEnoughCoinsAPhoneAndForPostTheAddress() {
        long coins;
        synchronized (store) {
            // Only coins are granted here; the balance read back is the base for the 450 and 950
            // checked later.
            store.grantCoins(me, 1000);
            coins = store.coinsOf(me);
        }
        Activity score = openScore();
        waitFor(() -> shows(score, "Coffee mug") && shows(score, String.valueOf(coins)));

        // too few coins: nothing is sent
        Activity ticket = AppRun.start(detailOf(score, "Movie ticket", "150"));
        ShadowToast.reset();
        click(ticket, ticket.getString(R.string.score_exchange_btn_text));
        assertEquals(ticket.getString(R.string.score_exchange_faraway_tip), Screens.toast());
        assertNull(ShadowDialog.getLatestDialog());

        // a number that is not a mobile number is refused in the popup
        Activity ticket2 = AppRun.start(detailOf(score, "Movie ticket", "600"));
        click(ticket2, ticket2.getString(R.string.score_exchange_btn_text));
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.phone)).setText("12345");
        ShadowToast.reset();
        popup.findViewById(R.id.confirm).performClick();
        // Lets the confirm click's posted work run before the toast is read.
        AppRun.idle();
        assertEquals(ticket2.getString(R.string.input_phone_tip), Screens.toast());
        assertTrue(popup.isShowing());

        // goods sent by post or picked up: an account with a phone chooses on the claim screen
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setMobile("13800138000");
        Activity mug = AppRun.start(detailOf(score, "Coffee mug", "600"));
        click(mug, mug.getString(R.string.score_exchange_btn_text));
        Intent claimIntent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SCORE_POST, claimIntent.getComponent().getClassName());
        Activity claim = AppRun.start(claimIntent);
        // Lays the claim screen out so the pager's pages are in place before clickOk walks them.
        Screens.layout(claim);

        // pickup sends no phone or address, with the id of the first way (by post): a pick-up
        clickOk(claim, false);
        waitFor(claim::isFinishing);
        synchronized (store) {
            // The pickup claim costs 450. The post claim below takes 500 more, so the total taken
            // is 950.
            assertEquals(coins - 450, store.coinsOf(me));
        }

        // The same claim intent is started again for a second claim, this time by post.
        claim = AppRun.start(claimIntent);
        Screens.layout(claim);
        click(claim, claim.getString(R.string.score_goods_post_btn));
        ShadowToast.reset();
        // OK on the post page with its fields empty is refused with the name hint, and the form
        // stays open.
        clickOk(claim, true);
        assertEquals(claim.getString(R.string.input_name_tip), Screens.toast());
        fill(claim, R.id.name, "Lin");
        fill(claim, R.id.phone, "13800138000");
        fill(claim, R.id.address, "1 Qianmen Street");
        clickOk(claim, true);
        waitFor(claim::isFinishing);
        synchronized (store) {
            assertEquals(coins - 950, store.coinsOf(me));
        }
        // the claim's change is added to the balance that the goods screen shows
        shadowOf(mug).receiveResult(claimIntent, shadowOf(claim).getResultCode(), shadowOf(claim).getResultIntent());
        // The mug detail was handed 600 coins; the post claim's 500 leaves 100, which arrives with
        // the claim's result.
        assertTrue(shows(mug, "100"));
    }

    private Activity openScore() {
        // what the start-up opened before is left behind
        while (shadowOf(home.getApplication()).getNextStartedActivity() != null) {
            AppRun.idle();
        }
        // nothing in the app calls this start; it is the screen's own intent
        ActivityFlowUtil.startScore(home);
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SCORE, intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    /** The points the server holds for the user, as the balances show them. */
    private String points() {
        synchronized (store) {
            // Read under the store's monitor and turned into text so it can be matched against the
            // screen.
            return String.valueOf(store.scoreOf(me));
        }
    }

    /** The goods screen's intent for a row, with the coins it hands over. */
    private Intent detailOf(Activity score, String goods, String coins) {
        click(score, goods);
        Intent intent = AppRun.nextStarted(1000);
        // Overwrites the coin extra, so the detail sees the given amount whatever the store holds.
        intent.putExtra("coin", coins);
        return intent;
    }

    /**
     * Sets the text of the view Screens.shown finds for the id under the window's root view.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) Screens.shown(activity.getWindow().getDecorView(), id)).setText(text);
    }

    /** The OK button of the claim screen's post page (the one with the address) or pickup page. */
    private static void clickOk(Activity claim, boolean post) {
        // A page counts as the post page when it holds an address field. The first page whose kind
        // matches gets its button clicked, and the looper is idled. If no page matches, the method
        // throws.
        ViewGroup pager = (ViewGroup) claim.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((page.findViewById(R.id.address) != null) == post) {
                page.findViewById(R.id.modify_button).performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no such page");
    }
}
