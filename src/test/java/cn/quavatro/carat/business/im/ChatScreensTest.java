/*
 * Robolectric tests that drive the chat screens end to end: each test logs in a fresh user through
 * LoginPresenter against BackendServer, connects IM through RongCloudHelper, feeds messages in
 * with RongCloudServer.deliver, and checks both the drawn views and the events the native side
 * sends to JavaScript. A ReactNativeActivity built per test lets JsSide collect those events,
 * which await consumes in arrival order from the shared pending list, dropping any it was not
 * asked for. Helpers open chats by deep-link intent, draw list rows through the adapter and click
 * input-bar plugins by title, while the looper advances in virtual time through idle and until.
 */
package cn.quavatro.carat.business.im;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavatro.carat.Idle;
import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.R;
import cn.quavatro.carat.business.im.entity.SendGiftEntity;
import cn.quavatro.carat.business.im.gift.GiftMessage;
import cn.quavatro.carat.business.im.gift.GiftMessageProvider;
import cn.quavatro.carat.business.im.svideo.GlideRoundTransform;
import cn.quavatro.carat.business.im.svideo.ShortVideoMessage;
import cn.quavatro.carat.business.im.svideo.ShortVideosActivity;
import cn.quavatro.carat.business.im.svideo.VideoMessageStates;
import cn.quavatro.carat.business.im.view.ConversationActivity;
import cn.quavatro.carat.business.im.view.ConversationListActivity;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.business.login.presenter.LoginPresenter;
import cn.quavatro.carat.business.view.LaunchActivity;
import cn.quavatro.carat.common.http.BackendRun;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.reactnative.ReactNativeActivity;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import carat.backend.BackendServer;


import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imlib.RongCloudServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Peer id used as both target and sender of delivered messages; tests expect it back in JS
     * payloads as uid and targetId.
     */
    private static final String FRIEND = "friend-9";
    /**
     * Static because JUnit makes a new instance per test, so every newUser call in the run still
     * gets a different phone number.
     */
    private static int phones;

    /**
     * Activity whose React context receives the app's JS events; the camera test also marks it
     * paused so the selector can come to front.
     */
    private ReactNativeActivity react;
    private JsSide js;
    /**
     * Events pulled from js but not yet consumed by await; awaiting an event drops every earlier
     * one, so a test that awaits events out of order loses them.
     */
    private final List<ReactContext.JSCall> pending = new ArrayList<>();

    /**
     * Every test starts the backend run, then builds a fresh ReactNativeActivity through create,
     * start and resume, and wraps it in a new JsSide for event collection.
     */
    @Before
    public void setUp() {
        BackendRun.start();
        react = Robolectric.buildActivity(ReactNativeActivity.class).setup().get();
        js = new JsSide(react);
    }

    @After
    public void tearDown() {
        // Logs IM out after each test so a session opened by newUser or connectAs does not carry
        // into the next test.
        RongCloudHelper.getInstance().logout();
    }

    /** Logs a new user in as the login screen does and connects to IM, as the launch screen's IM button does. */
    private UserEntity newUser() {
        // The phone is the prefix, 10000 plus the counter, then the last digit of nanoTime: the
        // third user (phones at 2) with nanoTime ending in 7 gets 139555100027.
        final String phone = "139555" + (10000 + phones++) + (System.nanoTime() % 10);
        // Dropping the previous IM session and stored user first means isLoggedIn below only turns
        // true for this login, not for the one before.
        RongCloudHelper.getInstance().logout();
        UserManager.clearUser();
        LoginPresenter presenter = new LoginPresenter(null, BackendRun.NO_SCREEN);
        presenter.sendVerificationCode(phone);
        // sendVerificationCode returns before the request finishes, so the looper runs until the
        // server has recorded a code for this phone.
        until(() -> BackendServer.get().lastCode(phone) != null);
        presenter.login(phone, BackendServer.get().lastCode(phone));
        // login also finishes asynchronously; isLoggedIn turning true marks the user as saved and
        // readable through getUser.
        until(() -> UserManager.getInstance().isLoggedIn());
        UserEntity user = UserManager.getInstance().getUser();
        connectAs(user);
        return user;
    }

    /**
     * Switches IM to the given user: logs out, saves that user as current, connects, then consumes
     * the messageChanged event the connect produces so later awaits start after it.
     */
    private void connectAs(UserEntity user) {
        RongCloudHelper.getInstance().logout();
        UserManager.saveUser(user);
        RongCloudHelper.getInstance().connect();
        await("messageChanged");
    }

    /** Runs the main looper until JS got the event; answers its data and forgets the events up to it. */
    private Object await(String event) {
        // Each pass takes the oldest pending event; a non-matching one is discarded and, once
        // pending is empty, the loop polls again, so it returns only when the asked event arrives.
        while (true) {
            // until runs the looper while polling; new events are appended, so events already
            // pulled but not yet consumed keep their order.
            until(() -> {
                pending.addAll(js.newEvents());
                return !pending.isEmpty();
            });
            ReactContext.JSCall call = pending.remove(0);
            if (event.equals(call.args[0])) {
                // args[0] is the event name and args[1] its payload, e.g. a ReadableMap with count
                // for messageChanged; an event without payload answers null.
                return call.args.length > 1 ? call.args[1] : null;
            }
        }
    }

    private static void idle() {
        // Advances the main looper by 200 ms of virtual time, running posted work and any delayed
        // tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static ActivityController<ConversationActivity> openChat(String targetId) {
        // The intent carries a private conversation and its targetId in the URI, the form the chat
        // screen reads; setup runs create, start and resume so the list exists.
        Uri uri = Uri.parse("rong://cn.quavatro.carat/conversation/private?targetId=" + targetId + "&title=t");
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
    }

    /** The message list's row at position, drawn as the list draws it. */
    private static View row(Activity activity, int position) {
        // Idles first so messages delivered or sent just before reach the adapter; getView with a
        // null convertView asks for a new view rather than a recycled one, so two calls for one
        // position give separate views.
        idle();
        ListView list = (ListView) activity.findViewById(R.id.rc_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the input bar's plugin with that title. */
    private static void plugin(Activity chat, String title) {
        ViewGroup container = (ViewGroup) chat.findViewById(R.id.rc_ext_plugin_container);
        // The plugin board sits inside this container; a hidden container is first shown through
        // the toggle, and the board is then taken as its first child.
        if (container.getVisibility() != View.VISIBLE) {
            chat.findViewById(R.id.rc_plugin_toggle).performClick();
        }
        ViewGroup board = (ViewGroup) container.getChildAt(0);
        // Plugins are matched by their button text exactly, so a renamed plugin string makes this
        // throw and the test fail.
        for (int i = 0; i < board.getChildCount(); i++) {
            if (title.equals(((Button) board.getChildAt(i)).getText().toString())) {
                board.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no plugin " + title);
    }

    private static TextMessage textMessage(String content) {
        // Builds the message from its JSON bytes as if received; content goes in unescaped, so it
        // must hold no quotes or backslashes.
        return new TextMessage(("{\"content\":\"" + content + "\"}").getBytes(Charset.forName("UTF-8")));
    }

    /** The launch screen's list shows the conversation; it opens; an avatar click reaches JS. */
    @Test
    public void conversationListOpensTheConversation() {
        newUser();
        // Delivers a message from FRIEND into the logged-in user's private conversation; the new
        // unread total reaches JS as messageChanged with count 1.
        RongCloudServer.deliver(UserManager.getInstance().getUid(), Conversation.ConversationType.PRIVATE, FRIEND, FRIEND, textMessage("hello"));
        assertEquals(1, ((ReadableMap) await("messageChanged")).getInt("count"));

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The IM button only starts an intent; resolving it through the package manager checks its
        // target, and the same intent then builds the list screen.
        launch.findViewById(R.id.im_ui_btn).performClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(),
                launch.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity listScreen = Robolectric.buildActivity(ConversationListActivity.class, intent).setup().get();
        ListView conversations = (ListView) listScreen.findViewById(R.id.rc_list);
        // row idles first, so the conversation list has loaded before getCount is read on the next
        // line.
        View item = row(listScreen, 0);
        assertEquals(1, conversations.getAdapter().getCount());
        assertEquals("hello", text(item, R.id.rc_conversation_content));
        assertEquals("1", text(item, R.id.rc_unread_count));

        // Clicking the row starts the chat through the list screen; that intent is resolved the
        // same way and builds ConversationActivity.
        conversations.performItemClick(item, 0, 0);
        intent = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                launch.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Opening the conversation reads it: JS hears the count drop.
        assertEquals(0, ((ReadableMap) await("messageChanged")).getInt("count"));
        View message = row(chat, 0);
        assertEquals("hello", ((TextView) ((ViewGroup) message.findViewById(R.id.rc_content)).getChildAt(0)).getText().toString());

        // The friend's message draws its avatar on the left; clicking it sends onPressAvatar to JS
        // with the sender's uid.
        message.findViewById(R.id.rc_left_portrait).performClick();
        assertEquals(FRIEND, ((ReadableMap) await("onPressAvatar")).getString("uid"));
    }

    /** The gift panel (gifts, balance, shortage, recharge, first-time prompt, send) and the receiver's accept and decline. */
    @Test
    public void giftPanelSendsAndReceiverAnswers() {
        // The receiver is made first so the sender, made second, stays logged in and connected for
        // the sending half.
        final UserEntity receiver = newUser();
        UserEntity sender = newUser();
        // A new user has no diamonds: the sender buys goods 11 (100) as JS's recharge does; the test pays the order.
        js.call("ReactNativeModuleManager.registerPayment", "[]", 15000);
        // The recharge leaves an Alipay order string; out_trade_no= followed by word characters
        // gives the order id in group 1, e.g. "out_trade_no=ab12&x" gives ab12, which the backend
        // then marks paid.
        Matcher order = Pattern.compile("out_trade_no=(\\w+)").matcher(PayTask.getLastOrderInfo());
        assertTrue(order.find());
        BackendServer.get().markOrderPaid(order.group(1));

        Activity chat = openChat(receiver.uid).get();
        plugin(chat, "Gift");
        View panel = ((ViewGroup) chat.findViewById(R.id.rc_ext_plugin_container)).getChildAt(0);
        final RecyclerView gifts = (RecyclerView) panel.findViewById(R.id.recycler_view);
        final TextView balance = (TextView) panel.findViewById(R.id.gold_count_txt);
        // Waits until the panel has loaded its three gifts and the balance text starts with 100,
        // the paid order's amount.
        until(() -> gifts.getAdapter().getItemCount() == 3 && balance.getText().toString().startsWith("100"));

        idle();
        // An ACTION_UP touch selects the gift at position 2; sending it sends onGiftError to JS
        // and opens no dialog, and the recharge link then sends onRecharge.
        View ring = gifts.findViewHolderForAdapterPosition(2).itemView;
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        panel.findViewById(R.id.send_btn).performClick();
        await("onGiftError");
        assertNull(ShadowDialog.getLatestDialog());
        panel.findViewById(R.id.recharge_txt).performClick();
        await("onRecharge");

        // The gift at position 1 is selected the same way; sending it opens the send dialog, whose
        // button then opens a second dialog.
        View kiss = gifts.findViewHolderForAdapterPosition(1).itemView;
        kiss.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        panel.findViewById(R.id.send_btn).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.send_gift_btn).performClick();
        // The first gift ever asks first; confirming sends it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The confirmation is a separate dialog; confirming it closes the send dialog as well.
        assertTrue(prompt != send && prompt.isShowing());
        prompt.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(send.isShowing());
        // The dialog's path has a blank prefix: the backend answers it as no api, and the chat shows that.
        final String answer = "no such api: POST " + receiver.uid + "/gifts";
        // The failed request answers asynchronously, so each poll idles the looper before reading
        // the latest toast's text.
        until(() -> {
            idle();
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && answer.equals(text(toast.getView(), R.id.toast_text));
        });
        // Nothing was sent, so the chat's message list stays empty.
        assertEquals(0, ((ListView) chat.findViewById(R.id.rc_list)).getAdapter().getCount());

        // The sender's gifts made at the backend (the app server sends them through the cloud).
        List<GiftMessage> received = new ArrayList<>();
        // Gifts 2 then 1 are posted straight through HttpRequest; each Recorder waits for its
        // answer, whose fields build the GiftMessage the receiver will get, kept in that order.
        for (int giftId : new int[]{2, 1}) {
            BackendRun.Recorder sent = new BackendRun.Recorder();
            new HttpRequest().path("/users/" + receiver.uid + "/gifts")
                    .body(RequestBody.create(null, "{\"gift_id\":" + giftId + "}")).post(SendGiftEntity.class).subscribe(sent);
            SendGiftEntity gift = (SendGiftEntity) sent.await().data;
            received.add(new GiftMessage(gift.id, gift.gift_id, gift.name, gift.cover_url, gift.type, gift.data, ""));
        }
        // The receiver gets both and answers them.
        connectAs(receiver);
        for (GiftMessage gift : received) {
            RongCloudServer.deliver(receiver.uid, Conversation.ConversationType.PRIVATE, sender.uid, sender.uid, gift);
        }
        Activity inbox = openChat(sender.uid).get();
        // These row views are kept: the accept and deny clicks act on them and the wait below
        // watches those same views.
        View first = row(inbox, 0);
        View second = row(inbox, 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.option_container).getVisibility());
        // That gift's view reused for a gift of one's own still sending shows no accept or deny.
        View reused = ((ViewGroup) row(inbox, 0).findViewById(R.id.rc_content)).getChildAt(0);
        Message own = new Message();
        own.setTargetId(sender.uid);
        own.setMessageDirection(Message.MessageDirection.SEND);
        new GiftMessageProvider().bindView(reused, 0, received.get(1), UIMessage.obtain(own));
        assertEquals(View.GONE, reused.findViewById(R.id.option_container).getVisibility());
        first.findViewById(R.id.accept_btn).performClick();
        second.findViewById(R.id.deny_btn).performClick();
        // The answers are applied asynchronously, so the looper runs until both rows show their
        // answer label.
        until(() -> first.findViewById(R.id.gift_type_txt).getVisibility() == View.VISIBLE
                && second.findViewById(R.id.gift_type_txt).getVisibility() == View.VISIBLE);
        assertEquals(inbox.getString(R.string.gift_accept_str), text(first, R.id.gift_type_txt));
        assertEquals(inbox.getString(R.string.gift_deny_str), text(second, R.id.gift_type_txt));
        assertEquals(View.GONE, second.findViewById(R.id.option_container).getVisibility());
        // Drawn again, the answers come from the cache.
        assertEquals(inbox.getString(R.string.gift_accept_str), text(row(inbox, 0), R.id.gift_type_txt));
        assertEquals(View.GONE, row(inbox, 1).findViewById(R.id.option_container).getVisibility());
    }

    /** A short-video message opens the player; its first frame marks the message watched; covers round per transform. */
    @Test
    public void shortVideoOpensThePlayer() {
        newUser();
        // The short video arrives from FRIEND and its row first shows the unread label.
        RongCloudServer.deliver(UserManager.getInstance().getUid(), Conversation.ConversationType.PRIVATE, FRIEND, FRIEND,
                new ShortVideoMessage("v1", 0, ShortVideoMessage.VIDEO_TYPE_CHAT, 5, "file:///sdcard/v1.mp4", "file:///sdcard/v1.jpg"));
        Activity chat = openChat(FRIEND).get();
        View message = row(chat, 0);
        assertEquals(chat.getString(R.string.short_video_unread), text(message, R.id.short_video_state));
        ((ViewGroup) message.findViewById(R.id.rc_content)).getChildAt(0).performClick();
        // The tap starts the player through the application context, so the intent is read from
        // the application's shadow, not the chat's.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShortVideosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///sdcard/v1.mp4", intent.getStringExtra("url"));
        assertEquals("v1", intent.getStringExtra("video_id"));
        // message_id, -1 if absent, is the key VideoMessageStates stores this message's state
        // under.
        int messageId = intent.getIntExtra("message_id", -1);

        // The player plays only what it can read: here a video whose length the retriever knows.
        ShadowMediaMetadataRetriever.addMetadata("file:///sdcard/v1.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Building the player and idling lets it reach its first frame; the state then reads
        // PLAYER and a freshly drawn row shows the read label.
        Robolectric.buildActivity(ShortVideosActivity.class, intent).setup();
        idle();
        assertEquals("PLAYER", VideoMessageStates.stateMap.get(messageId));
        assertEquals(chat.getString(R.string.short_video_read), text(row(chat, 0), R.id.short_video_state));

        // Rounded covers: each transform keeps its own radius, so two sizes cache apart.
        GlideRoundTransform small = new GlideRoundTransform(chat, 4);
        GlideRoundTransform large = new GlideRoundTransform(chat, 10);
        assertNotEquals(small.getId(), large.getId());
    }

    /** The camera plugin asks for the camera, opens the selector's camera, and sends the photo. */
    @Test
    public void cameraPluginSendsThePhoto() {
        newUser();
        ActivityController<ConversationActivity> controller = openChat(FRIEND);
        Activity chat = controller.get();
        // Without CAMERA granted, the first tap only starts the permission request, whose intent
        // action is checked here.
        plugin(chat, "拍照");
        // Without the permission the tap only asks for it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        plugin(chat, "拍照");
        // The selector not in front 100 ms later: the camera stays closed and the tap can be repeated.
        idle();
        plugin(chat, "拍照");
        // The selector's intent is kept so its result can later be handed back to the chat against
        // that same request.
        Intent selectorIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), selectorIntent.getComponent().getClassName());

        // The chat is paused and both activities are marked paused with Idle before the selector
        // is built, so the selector is the one in front.
        controller.pause();
        Idle.markPaused(chat, true);
        Idle.markPaused(react, true);
        Activity selector = Robolectric.buildActivity(PictureSelectorActivity.class, selectorIntent).setup().get();
        idle();
        // After idling, the selector has started the camera for a result; a RESULT_OK carrying an
        // 8x8 bitmap in the data extra answers it, after which the selector finishes.
        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(selector.isFinishing());

        // The chat resumes and receives the selector's result code and intent; the photo then
        // appears as an outgoing row with the right-hand portrait shown.
        controller.resume();
        shadowOf(chat).receiveResult(selectorIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        View message = row(chat, 0);
        assertEquals(View.VISIBLE, message.findViewById(R.id.rc_right_portrait).getVisibility());
        assertEquals("[图片]", ((TextView) ((ViewGroup) message.findViewById(R.id.rc_content)).getChildAt(0)).getText().toString());
    }

    /** A message while the connection is lost comes as a push; its tap reaches JS as a route. */
    @Test
    public void pushTapRoutesJsToTheConversation() {
        newUser();
        // With the connection dropped, the delivered message is shown as one notification whose
        // text is the message content.
        RongCloudServer.dropConnection();
        RongCloudServer.deliver(UserManager.getInstance().getUid(), Conversation.ConversationType.PRIVATE, FRIEND, FRIEND, textMessage("are you there"));
        idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("are you there", shadowOf(shown.get(0)).getContentText().toString());

        try {
            // Sending the notification's PendingIntent acts as the tap; a cancelled intent fails
            // the test.
            shown.get(0).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The receiver sends the route half a second after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The route event's payload has type RCMessage and params naming the friend's targetId and
        // the private conversation type.
        ReadableMap route = (ReadableMap) await("route");
        assertEquals("RCMessage", route.getString("type"));
        assertEquals(FRIEND, route.getMap("params").getString("targetId"));
        assertEquals("private", route.getMap("params").getString("conversationType"));
    }
}
