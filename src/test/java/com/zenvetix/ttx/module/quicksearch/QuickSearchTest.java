/*
 * Tests the quick search screen as home opens it: the keyword box, the one list that shows the
 * server's suggestions while text is typed and the history when the box is empty, and the keyword
 * sent back on a pick or on the search button. Each test opens the screen through openFromHome and
 * reuses that intent to reopen it, so history saved in earlier steps is what the later lists show.
 * rows reads every row through the list's adapter, the way the list would draw it.
 */
package com.zenvetix.ttx.module.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.home.HomeActivity;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Keyword input with the server's suggestions, the search history, and the empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchTest {

    @Test
    public void typingSuggestsNearbyPlacesAndAPickedOneIsReturnedAndRemembered() {
        Activity home = AppRun.toHome();
        Intent open = openFromHome(home);
        Activity search = AppRun.start(open);

        ((EditText) search.findViewById(R.id.search_keyword)).setText("wangfu");
        // One list view holds both the suggestions and the history.
        ListView list = (ListView) search.findViewById(R.id.history_list);
        // An effectively final alias for the lambda below, since list is reassigned further on.
        ListView suggestions = list;
        AppRun.waitFor(() -> suggestions.getAdapter().getCount() >= 3);
        // The city's places whose name holds the text, nearest to the device first.
        assertEquals(Arrays.asList("Wangfujing Snack Street", "Wangfujing Bank ATM", "Wangfujing Free Wi-Fi",
                "Wangfujing Department Store"),
                rows(list));

        // Position 1 is the second suggestion; picking it finishes the screen with RESULT_OK and
        // the name in extra.search.keyword.
        list.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Wangfujing Bank ATM", shadowOf(search).getResultIntent().getStringExtra("extra.search.keyword"));

        // Opened again with no text, it lists the history and the item that clears it.
        search = AppRun.start(open);
        // A new screen has a new list view, so it is looked up again; idle lets the history load.
        list = (ListView) search.findViewById(R.id.history_list);
        AppRun.idle();
        assertEquals(Arrays.asList("Wangfujing Bank ATM", search.getString(R.string.delete_all)), rows(list));
    }

    @Test
    public void theSearchButtonReturnsTheTypedKeywordOrAsksForOne() {
        Activity home = AppRun.toHome();
        Intent open = openFromHome(home);
        Activity search = AppRun.start(open);

        // With no text the button only shows a toast, and the screen stays open.
        search.findViewById(R.id.search_keyword_button).performClick();
        AppRun.idle();
        assertFalse(search.isFinishing());
        assertEquals(search.getString(R.string.quick_search_keyword_empty_message), ShadowToast.getTextOfLatestToast());

        // Three searches, duck twice, each on a fresh screen from the same intent.
        for (String keyword : new String[] {"duck", "coffee", "duck"}) {
            search = AppRun.start(open);
            ((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
            search.findViewById(R.id.search_keyword_button).performClick();
            assertEquals(keyword, shadowOf(search).getResultIntent().getStringExtra("extra.search.keyword"));
        }
        // A repeated keyword moves to the front; the clear item empties the history.
        search = AppRun.start(open);
        ListView list = (ListView) search.findViewById(R.id.history_list);
        AppRun.idle();
        assertEquals(Arrays.asList("duck", "coffee", search.getString(R.string.delete_all)), rows(list));
        // Position 2 is the delete_all item that follows the two keywords.
        list.performItemClick(null, 2, 2);
        AppRun.idle();
        assertEquals(0, list.getAdapter().getCount());
        // Reopening shows that the clear was stored, not only that the adapter was emptied.
        search = AppRun.start(open);
        AppRun.idle();
        assertEquals(0, ((ListView) search.findViewById(R.id.history_list)).getAdapter().getCount());
    }

    @Test
    public void aNewIntentWithoutASearchTypeKeepsTheHistory() {
        Activity home = AppRun.toHome();
        // A user signed in with an account id, whose history is kept under that id.
        ContextManager.getInstance().getAccount().getAccountBean().setAccountId("kim@example.com");
        Intent open = openFromHome(home);
        Activity search = AppRun.start(open);
        ((EditText) search.findViewById(R.id.search_keyword)).setText("duck");
        search.findViewById(R.id.search_keyword_button).performClick();

        search = AppRun.start(open);
        // A copy of the open intent without extra.search.type, handed to onNewIntent on a screen
        // that is already running.
        Intent again = new Intent(open);
        again.removeExtra("extra.search.type");
        ((QuickSearchActivity) search).onNewIntent(again);
        ((EditText) search.findViewById(R.id.search_keyword)).setText("coffee");
        search.findViewById(R.id.search_keyword_button).performClick();

        search = AppRun.start(open);
        ListView list = (ListView) search.findViewById(R.id.history_list);
        AppRun.idle();
        // Both keywords survive the new intent, newest first.
        assertEquals(Arrays.asList("coffee", "duck", search.getString(R.string.delete_all)), rows(list));
    }

    /**
     * Taps home's search box, checks that the launched intent is the quick search screen, and
     * returns it without starting it.
     */
    private static Intent openFromHome(Activity home) {
        ((HomeActivity) home).onSearchBoxClicked(null);
        Intent open = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.QUICK_SEARCH, open.getComponent().getClassName());
        return open;
    }

    /** The texts of the list's rows, as the adapter builds them. */
    private static List<String> rows(ListView list) {
        // getView gets no view to reuse, so each row is built afresh; a row with no textview child
        // is read as a TextView itself.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textview);
            rows.add(text != null ? text.getText().toString()
                    : ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }
}
