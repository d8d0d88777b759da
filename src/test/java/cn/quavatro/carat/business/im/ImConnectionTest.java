package cn.quavatro.carat.business.im;

import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.http.BackendRun;
import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.common.util.PickleCache;
import cn.quavatro.carat.reactnative.ReactNativeActivity;
import cn.quavatro.carat.reactnative.module.ChatEventSender;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import io.rong.imlib.RongCloudServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Connecting, incoming messages, the bridge's IM methods. */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {
    private static final String FRIEND = "friend-7";

    private JsSide js;
    private UserEntity user;
    private final JsSide.Result seen = new JsSide.Result();

    @Before
    public void setUp() {
        BackendRun.start();
        js = new JsSide(Robolectric.buildActivity(ReactNativeActivity.class).setup().get());
        user = BackendRun.login();
        js.newEvents();
    }

    @After
    public void tearDown() {
        RongCloudHelper.getInstance().logout();
    }

    /** Runs the main looper until JS got the event; answers its data and forgets the events up to it. */
    private ReadableMap await(final String event) {
        until(() -> {
            seen.events.addAll(js.newEvents());
            return seen.emitted(event);
        });
        ReadableMap data = (ReadableMap) seen.event(event);
        while (!event.equals(seen.events.remove(0).args[0])) {
            // drop the events before it
        }
        return data;
    }

    private void connect() {
        RongCloudHelper.getInstance().connect();
        assertEquals(0, await(ChatEventSender.MESSAGE_CHANGED_EVENT).getInt("count"));
    }

    /** The token comes from the backend, is cached for the user, and the unread count reaches JS. */
    @Test
    public void connectsWithTheBackendsTokenAndCachesIt() {
        connect();
        String cached = PickleCache.getPickle().read("RONG_CLOUD_TOKEN_KEY_" + user.uid, String.class);
        assertEquals(RongCloudServer.getToken(user.uid), cached);

        // A second connection uses the cached token and comes back connected.
        RongCloudHelper.getInstance().logout();
        connect();
        RongCloudServer.deliver(user.uid, Conversation.ConversationType.PRIVATE, FRIEND, FRIEND, text("again", null));
        assertEquals(1, await(ChatEventSender.MESSAGE_CHANGED_EVENT).getInt("count"));
    }

    /** A cached token that the cloud refuses is dropped, so the next connection asks the backend again. */
    @Test
    public void refusedCachedTokenGivesWayToANewOne() {
        PickleCache.getPickle().save("RONG_CLOUD_TOKEN_KEY_" + user.uid, "expired");
        RongCloudHelper.getInstance().connect();
        until(() -> true);
        connect();
    }

    /** A private message reaches JS and raises the unread count; a system friend request refreshes JS's list. */
    @Test
    public void incomingMessagesReachJs() {
        connect();
        RongCloudServer.deliver(user.uid, Conversation.ConversationType.PRIVATE, FRIEND, FRIEND, text("hello", null));
        ReadableMap received = await(ChatEventSender.RECEIVED_MESSAGE_EVENT);
        assertEquals(FRIEND, received.getString("targetId"));
        assertEquals("hello", received.getMap("content").getString("content"));
        assertEquals(1, await(ChatEventSender.MESSAGE_CHANGED_EVENT).getInt("count"));

        RongCloudServer.deliver(user.uid, Conversation.ConversationType.SYSTEM, "system", "system",
                text("new friend", "{\"type\":\"friend_request\"}"));
        await(ChatEventSender.REFRESH_FRIEND_REQUEST_EVENT);
    }

    /** Insert outgoing from JS (an unknown type inserts nothing), then the list and count JS reads. */
    @Test
    public void bridgeInsertsAndListsConversations() {
        connect();
        String module = "ReactNativeModuleManager";
        // JS passes back the values of the module's constants.
        int type = ((ReadableMap) js.constants(module).get("RCConversationType")).getInt("PRIVATE");
        int sent = ((ReadableMap) js.constants(module).get("RCMessageSentStatus")).getInt("Sent");
        String head = "[" + type + ", \"" + FRIEND + "\", ";
        js.call(module + ".insertOutgoingMessage", head + sent + ", \"Nope\", {\"content\":\"x\"}]");
        // An empty list reaches JS as null.
        assertNull(js.call(module + ".getConversationList", "[]").callback(0).args()[0]);

        js.call(module + ".insertOutgoingMessage", head + sent + ", \"Text\", {\"content\":\"hi there\"}]");
        js.call(module + ".insertIncomingMessage", head + "\"" + FRIEND + "\", 0, \"Text\", {\"content\":\"yes?\"}]");
        ReadableArray list = (ReadableArray) js.call(module + ".getConversationList", "[]").callback(0).args()[0];
        assertEquals(1, list.size());
        ReadableMap conversation = list.getMap(0);
        assertEquals(FRIEND, conversation.getString("targetId"));
        assertEquals("yes?", conversation.getMap("latestMessage").getString("content"));
        ReadableMap count = (ReadableMap) js.call(module + ".unreadMessageCount", "[]").callback(0).args()[0];
        assertEquals(1, count.getInt("count"));
    }

    private static TextMessage text(String content, String extra) {
        String json = "{\"content\":\"" + content + "\"" + (extra == null ? "" : ",\"extra\":" + org.json.JSONObject.quote(extra)) + "}";
        return new TextMessage(json.getBytes(Charset.forName("UTF-8")));
    }
}
