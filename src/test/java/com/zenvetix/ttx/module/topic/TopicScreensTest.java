package com.zenvetix.ttx.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.TopicManager;
import com.zenvetix.ttx.module.moment.edit.MomentEditActivity;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The topic list, topic detail and joining a topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {

    @Test
    public void theTopicLinkListsTheCitysTopicsAndATapOpensOne() {
        AppRun.toHome();
        // The link is handled by a screen that only forwards: it finishes at once, and the list
        // arrives as the next start.
        Activity filter = AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/topicList")));
        assertTrue(filter.isFinishing());
        Activity list = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(list instanceof TopicListActivity);
        // The list fills from the network, so asserting before this wait would see an empty list.
        AppRun.waitFor(() -> AppRun.visibleTexts(list).contains("Best roast duck in town"));

        List<String> texts = AppRun.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Best roast duck in town"));
        assertTrue(texts.contains("Coffee mornings"));
        assertFalse(texts.contains("Dumpling hunt"));
        // The start-status string shows that at least one row is marked as started.
        assertTrue(texts.contains(list.getString(R.string.topic_status_start)));

        ListView rows = (ListView) list.findViewById(R.id.list_topic);
        // Position and id are both 1, so the second row is tapped. The tap makes that topic
        // current and starts its detail.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent open = AppRun.nextStarted(1000);
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
    }
    @Test
    public void theTopicLinkShowsTheTopicAndJoiningPicksAPlaceToWriteAbout() {
        AppRun.toHome();
        // The link carries the topic id and title as query parameters, and its handler starts the
        // detail as the next start.
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/topic?tid=4001&title=Duck")));
        Activity detail = AppRun.start(AppRun.nextStarted(1000));
        AppRun.waitFor(() -> AppRun.visibleTexts(detail).contains("Duck week"));
        List<String> texts = AppRun.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Duck week"));
        assertTrue(texts.contains("Dinner for two"));
        assertTrue(texts.contains("Post a moment from your favourite roast duck place."));

        detail.findViewById(R.id.topic_begin_record).performClick();
        Intent pick = AppRun.nextStarted(1000);
        assertEquals(TopicPoiSelectorActivity.class.getName(), pick.getComponent().getClassName());
        Activity selector = AppRun.start(pick);
        ListView places = (ListView) selector.findViewById(R.id.poi_search_result_list);
        assertEquals(2, places.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(selector).contains("Qianmen Roast Duck"));
        // The adapter's order is not assumed: the row named Qianmen Roast Duck is found at 0, or
        // else it is taken to be at 1.
        int duck = "Qianmen Roast Duck".equals(((PoiBean) places.getItemAtPosition(0)).getName()) ? 0 : 1;
        places.performItemClick(places.getChildAt(duck), duck, duck);
        Intent write = AppRun.nextStarted(1000);
        assertEquals(MomentEditActivity.class.getName(), write.getComponent().getClassName());
        // The editor receives the chosen place as a JSON Poi, and its id 1001 must belong to the
        // tapped place.
        Poi anchor = JsonSerializer.getInstance().fromJsonString(write.getStringExtra("anchorPoi"), Poi.class);
        assertEquals(1001L, anchor.getPoiBean().getId());

        // The moment written there (the app sends no topic with it) joins the topic, whose detail counts it.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName("Ann");
        Activity edit = AppRun.start(write);
        ((EditText) edit.findViewById(R.id.moment_edit_content)).setText("crisp skin again");
        edit.findViewById(R.id.moment_edit_publish).performClick();
        long me = ContextManager.getInstance().getCurrentUserId();
        assertTrue(AppRun.waitFor(() -> {
            // Reading under the store's lock keeps the check from racing the writes made while the
            // publish is handled.
            synchronized (AppRun.server().getStore()) {
                return !AppRun.server().getStore().feedsOf(me).isEmpty();
            }
        }, 70000));
        // A new detail screen fetches the topic again, so its join count includes the moment just
        // published.
        Activity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topicid", 4001L));
        TextView joined = (TextView) again.findViewById(R.id.topic_join_num_title);
        // The count must be shown and must read 1, which is the single moment published above.
        assertTrue(AppRun.waitFor(() -> joined.isShown() && "1".equals(joined.getText().toString())));
    }

    @Test
    public void aHotPointTopicGoesStraightToWritingAndAnUnknownTopicCloses() {
        AppRun.toHome();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        open.putExtra("topicid", 4002L);
        Activity detail = AppRun.start(open);
        // The record button gets its listener only once the topic has loaded, so a click any
        // earlier would start nothing.
        AppRun.waitFor(() -> detail.findViewById(R.id.topic_begin_record).hasOnClickListeners());
        detail.findViewById(R.id.topic_begin_record).performClick();
        // For this topic no place selector comes first; the editor starts directly.
        assertEquals(MomentEditActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());

        // The same Intent is reused with its id replaced by one the server does not know. The
        // detail then finishes itself, which the wait watches for.
        open.putExtra("topicid", 4999L);
        Activity unknown = AppRun.start(open);
        AppRun.waitFor(unknown::isFinishing);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aFilteredPlaceListOpensTheTappedPlace() {
        AppRun.toHome();
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/topic?tid=4001&title=Duck")));
        Activity detail = AppRun.start(AppRun.nextStarted(1000));
        AppRun.waitFor(() -> AppRun.visibleTexts(detail).contains("Duck week"));
        detail.findViewById(R.id.topic_begin_record).performClick();
        Activity selector = AppRun.start(AppRun.nextStarted(1000));
        ListView places = (ListView) selector.findViewById(R.id.poi_search_result_list);
        PoiBean second = (PoiBean) places.getItemAtPosition(1);
        ((EditText) selector.findViewById(R.id.search_box)).setText(second.getName());
        // idle lets the filter run before the adapter count is read. The one row left is the typed
        // place, so position 0 now maps to it.
        AppRun.idle();
        assertEquals(1, places.getAdapter().getCount());
        places.performItemClick(places.getChildAt(0), 0, 0);
        Intent write = AppRun.nextStarted(1000);
        Poi anchor = JsonSerializer.getInstance().fromJsonString(write.getStringExtra("anchorPoi"), Poi.class);
        assertEquals(second.getId(), anchor.getPoiBean().getId());
    }

    @Test
    public void aTopicDetailOpenedWithoutExtrasShowsTheCurrentTopic() {
        AppRun.toHome();
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/topicList")));
        Activity list = AppRun.start(AppRun.nextStarted(1000));
        AppRun.waitFor(() -> AppRun.visibleTexts(list).contains("Best roast duck in town"));
        ListView rows = (ListView) list.findViewById(R.id.list_topic);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The tap above made this topic current in TopicManager, and its description is what the
        // detail without extras must show.
        String about = TopicManager.getInstance().getCurrentTopicBean().getDescription();

        Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class));
        // With no topicid extra, the detail neither finishes nor waits: the current topic's text
        // is asserted straight away.
        assertFalse(detail.isFinishing());
        assertTrue(AppRun.visibleTexts(detail).contains(about));
    }
}
