package com.zenvetix.ttx.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-choice box (action "decide"): it shows the title and button words it is given and
 * answers with the index of the choice, -1 for cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseMakerTest {

    @Test
    public void theBoxShowsWhatItIsGivenAndAnswersWithTheChoice() {
        Intent decide = new Intent("com.fenvovel.ttx.action.decide");
        decide.putExtra("extra.title.text", "Clear this chat?");
        decide.putExtra("extra.first.button.res.id", R.string.clear_chat_message);
        decide.putExtra("extra.second.button.res.id", R.string.retry);
        Activity box = AppRun.start(decide);
        assertEquals("Clear this chat?", text(box, R.id.common_choice_box_title));
        assertEquals(box.getString(R.string.clear_chat_message), text(box, R.id.choice_box_first));
        assertEquals(box.getString(R.string.retry), text(box, R.id.choice_box_second));
        box.findViewById(R.id.choice_box_second).performClick();
        assertEquals(1, answer(box));

        // a title id wins over a title text; the buttons keep their own words without ids
        decide = new Intent("com.fenvovel.ttx.action.decide");
        decide.putExtra("extra.title.id", R.string.clear_chat_message);
        decide.putExtra("extra.title.text", "unused");
        box = AppRun.start(decide);
        assertEquals(box.getString(R.string.clear_chat_message), text(box, R.id.common_choice_box_title));
        assertEquals(box.getString(R.string.yes), text(box, R.id.choice_box_first));
        box.findViewById(R.id.choice_box_first).performClick();
        assertEquals(0, answer(box));

        // without a title the title line is hidden; cancel also answers, with -1
        decide = new Intent("com.fenvovel.ttx.action.decide");
        decide.putExtra("extra.first.button.res.id", R.string.retry);
        box = AppRun.start(decide);
        assertEquals(View.GONE, box.findViewById(R.id.common_choice_box_title).getVisibility());
        box.findViewById(R.id.choice_box_cancel).performClick();
        assertEquals(-1, answer(box));
    }

    private static String text(Activity box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    private static int answer(Activity box) {
        assertTrue(box.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        return shadowOf(box).getResultIntent().getIntExtra("result.index", -2);
    }
}
