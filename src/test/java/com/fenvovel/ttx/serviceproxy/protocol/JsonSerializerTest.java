/*
 * Feeds JSON bodies to FeedRefreshResponse and MessageCountResponse through a hand-made 200
 * HttpResponse, then checks the beans they expose. The tests pin down lenient reading: quoted
 * numbers are read as numbers, unknown keys are skipped, keys that are left out keep field
 * defaults, lists that are left out stay null, and a body that is not JSON marks the response
 * unsuccessful instead of throwing.
 */
package com.fenvovel.ttx.serviceproxy.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.protocal.FeedRefreshResponse;
import com.zenvetix.ttx.network.protocal.MessageCountResponse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reading server bodies into the beans that the feed stream and message count responses expose. */
public class JsonSerializerTest {

    /** A 200 response carrying the given body, as the network layer hands it to a response class. */
    private static HttpResponse ok(String body) {
        // An anonymous subclass whose instance initializer sets the inherited status and response
        // fields, the state the response classes read.
        return new HttpResponse() {
            {
                status = STATUS_OK;
                response = body.getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    @Test
    public void feedStreamReadsNestedListsStringNumbersAndMissingKeys() {
        // Mixes bare and quoted numbers on purpose ("11", 7, [7,"8"], [1,"2"], "31.25") and
        // includes serverOnly, a key no bean field takes.
        String body = "{"
                + "\"recordList\":[{\"feedId\":\"11\",\"pos\":\"5\"}],"
                + "\"feedList\":[{\"id\":\"11\",\"userId\":7,\"type\":\"5\",\"content\":\"hi\","
                + "  \"photos\":[\"a.jpg\",\"b.jpg\"],\"likeCount\":\"3\",\"likeUsers\":[7,\"8\"],"
                + "  \"isLiked\":true,\"serverOnly\":\"ignored\","
                + "  \"commentList\":[{\"id\":1,\"feedId\":11,\"userId\":8,\"content\":\"nice\","
                + "    \"createTime\":\"1700000000000\"}]}],"
                + "\"userList\":[{\"userId\":\"7\",\"nickName\":\"li\"},{\"userId\":8}],"
                + "\"poiList\":[{\"id\":3,\"name\":\"Cafe\",\"categoryId\":[1,\"2\"],\"lat\":\"31.25\"}]"
                + "}";

        // Parsing happens in the constructor; the bean is then read back.
        FeedStreamBean stream = new FeedRefreshResponse(ok(body)).getFeedStreamBean();

        // The string "11" comes back as the long 11.
        assertEquals(11L, stream.getRecordList().get(0).getFeedId());
        assertEquals(5L, stream.getRecordList().get(0).getPos());

        FeedBean feed = stream.getFeedList().get(0);
        assertEquals(11L, feed.getId());
        assertEquals(7L, feed.getUserId());
        assertEquals(3L, feed.getLikeCount());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), feed.getPhotos());
        // One bare and one quoted element must both become Long, or the list would not equal [7L,
        // 8L].
        assertEquals(Arrays.asList(7L, 8L), feed.getLikeUsers());
        assertTrue(feed.isLiked());
        // keys the body leaves out keep the field defaults
        assertFalse(feed.isForward());
        assertEquals(0L, feed.getTopicId());
        // A missing object-typed field stays null, while missing primitives above stay false and
        // 0.
        assertNull(feed.getStatus());

        FeedCommentBean comment = feed.getCommentList().get(0);
        assertEquals(11L, comment.getFeedId());
        assertEquals("nice", comment.getContent());
        // A quoted run of digits too long for an int is read as a long.
        assertEquals(1700000000000L, comment.getCreateTime());

        UserInfoBean author = stream.getUserList().get(0);
        assertEquals(7L, author.getUserId());
        assertEquals("li", author.getNickName());
        // a user sent without a nickname keeps the empty default the profile screens test for
        assertEquals("", stream.getUserList().get(1).getNickName());

        PoiBean poi = stream.getPoiList().get(0);
        // Looked up with an Integer; Integer.equals never matches a Long, so the quoted "2" must
        // be read as an Integer element.
        assertTrue(poi.getCategoryId().contains(Integer.valueOf(2)));
        // A delta of 0.0 requires the string "31.25" to parse to exactly that double.
        assertEquals(31.25, poi.getLat(), 0.0);

        // lists the body does not carry stay null
        assertNull(stream.getTopicList());
        assertNull(stream.getCouponList());
    }

    @Test
    public void messageCountsAreReadPerTypeAndMissingTypesCountZero() {
        // Keys are message type numbers written as strings, and values are counts.
        MessageCountResponse counts = new MessageCountResponse(ok("{\"1\":2,\"14\":5,\"16\":0}"));

        assertTrue(counts.isSuccess());
        assertEquals(2, counts.getMessageCount(1));
        assertEquals(5, counts.getMessageCount(14));
        assertEquals(0, counts.getMessageCount(16));
        // Type 15 is absent from the body and reads as 0 instead of failing.
        assertEquals(0, counts.getMessageCount(15));
    }

    @Test
    public void bodyThatIsNotJsonFailsTheResponseInsteadOfThrowing() {
        // The status is still 200; only the body cannot be parsed.
        MessageCountResponse counts = new MessageCountResponse(ok("<html>gateway error</html>"));

        assertFalse(counts.isSuccess());
        // A failed parse leaves every count at 0.
        assertEquals(0, counts.getMessageCount(14));
    }
}
