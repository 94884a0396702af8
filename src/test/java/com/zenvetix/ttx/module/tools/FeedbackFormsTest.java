/*
 * Fills in the two free-text forms and checks what reaches the server store's feedback list. One
 * form is the wish screen reached from the tools grid; the other is feedback reached from
 * settings. Both use the same input and title button. A submission waits until the form finishes,
 * then reads the last stored entry for its content and type.
 */
package com.zenvetix.ttx.module.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "Tell us what you want" and feedback: what the user writes reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormsTest {

    @Test
    public void aWishFromTheToolsGridIsSentAsASuggestion() {
        Activity home = AppRun.toHome();
        NearbyToolsTest.clickOnText(home, home.getString(R.string.home_quick_search));
        Activity tools = AppRun.start(AppRun.nextStarted(1000));
        tools.findViewById(R.id.tell_me_you_want).performClick();
        Activity wish = AppRun.start(AppRun.nextStarted(1000));
        assertEquals("Tell us what you want", text(wish, R.id.common_title_name_id));
        // The counter starts at 140 characters left.
        assertEquals("140", text(wish, R.id.comment_content_length_label));

        // nanoTime makes the content unique, so the last stored entry can be matched to this test.
        String content = "Parking places near me " + System.nanoTime();
        type(wish, content);
        // The counter counts down by the text's length; a single character would leave 139.
        assertEquals(String.valueOf(140 - content.length()), text(wish, R.id.comment_content_length_label));
        submitAndWait(wish);
        Map<String, Object> sent = lastFeedback();
        assertEquals(content, sent.get("content"));
        assertEquals("SUGGESTION", sent.get("type"));
        assertEquals("Thanks for your help", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFromSettingsIsSentAndBlankOrLongTextIsRefused() {
        Activity home = AppRun.toHome();
        Activity settings = SettingsTest.openSettings(home);
        settings.findViewById(R.id.layout_feed_back).performClick();
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.FEEDBACK, intent.getComponent().getClassName());
        Activity feedback = AppRun.start(intent);
        assertEquals("Feedback", text(feedback, R.id.common_title_name_id));
        // The count before the refused attempts, so the test can show they store nothing.
        int before = AppRun.server().getStore().getFeedback().size();

        // Whitespace alone counts as blank and is refused with a hint.
        type(feedback, "   ");
        feedback.findViewById(R.id.title_button).performClick();
        // Used only as a wait, letting the click's work run; the returned intent is ignored.
        AppRun.nextStarted(300);
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
        // 141 null chars, each replaced by 'a': one character past the 140 limit.
        type(feedback, new String(new char[141]).replace('\0', 'a'));
        feedback.findViewById(R.id.title_button).performClick();
        AppRun.nextStarted(300);
        assertEquals("At most 140 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, AppRun.server().getStore().getFeedback().size());

        // The leading spaces are kept in the expected content, so the text must reach the store as
        // typed.
        String content = "  The map is great " + System.nanoTime();
        type(feedback, content);
        submitAndWait(feedback);
        Map<String, Object> sent = lastFeedback();
        assertEquals(content, sent.get("content"));
        assertEquals("FEEDBACK", sent.get("type"));
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.record_content_input)).setText(text);
    }

    /**
     * Fails with a message if the form does not finish after the title button is clicked.
     */
    private static void submitAndWait(Activity activity) {
        activity.findViewById(R.id.title_button).performClick();
        assertTrue("the form stays open", AppRun.waitFor(activity::isFinishing));
    }

    /**
     * The most recent entry; an empty list makes get throw.
     */
    private static Map<String, Object> lastFeedback() {
        List<Map<String, Object>> all = AppRun.server().getStore().getFeedback();
        return all.get(all.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
