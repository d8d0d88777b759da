/*
 * Drives ReactNativeModuleManager's bridge methods the way JavaScript calls them: each test sends
 * a method name and a JSON argument array through JsSide, then checks the arguments the success
 * callback (index 0) or failure callback (index 1) received, the events emitted, or the state left
 * in app managers. setUp builds a fresh ReactNativeActivity for every test. BackendServer,
 * UserManager and the configuration manager are reached through static accessors that setUp does
 * not reset. Tests that need a user go through login, which makes the same post and didLogin calls
 * as the JS login page. Asynchronous answers are awaited in bounded loops that idle the main
 * looper or sleep 20 ms between checks.
 */
package cn.quavatro.carat.reactnative.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.crop.label.Label;
import cn.quavatro.carat.common.manager.ConfigManager;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.reactnative.ReactNativeActivity;
import cn.quavatro.carat.reactnative.converter.ReactDataConverter;

import carat.backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReadableMap;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReactNativeModuleManager's methods called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeMethodsTest {
    /**
     * Kept so tearDown can run this test's activity to its end; activity and js are rebuilt from a
     * new controller before each test.
     */
    private ActivityController<ReactNativeActivity> controller;
    private ReactNativeActivity activity;
    private JsSide js;

    @Before
    public void setUp() {
        // Robolectric's setup() runs the activity through create, start and resume, so bridge
        // calls meet an activity in its running state.
        controller = Robolectric.buildActivity(ReactNativeActivity.class).setup();
        activity = controller.get();
        js = new JsSide(activity);
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in the order Android uses, so the activity's teardown code
        // sees each step.
        controller.pause().stop().destroy();
    }

    /**
     * Gives the full URL already wrapped in JSON quotes, ready to splice into an argument array;
     * api("/login") yields a quote, SERVER_URL, BackendServer.API, "/login" and a closing quote.
     */
    private static String api(String path) {
        return "\"" + ChannelConfig.SERVER_URL + BackendServer.API + path + "\"";
    }

    /** Logs in through the JS http methods and didLogin, as the JS login page does; gives the user. */
    private ReadableMap login(String phone) {
        // Only the server's record of the issued code is used below; the answer to this request is
        // not read.
        js.call("ReactNativeModuleManager.post", "[" + api("/verification_code") + ",null,{\"phone\":\"" + phone + "\"}]");
        String code = BackendServer.get().lastCode(phone);
        // The argument array is URL, null, then the JSON body.
        JsSide.Result login = js.call("ReactNativeModuleManager.post", "[" + api("/login") + ",null,{\"phone\":\""
                + phone + "\",\"verification_code\":\"" + code + "\"}]");
        // The success callback's first argument is the whole server answer; its data entry is the
        // user map, from which callers read uid and access_token.
        ReadableMap user = ((ReadableMap) login.callback(0).args()[0]).getMap("data");
        // The map's string form is spliced into the argument array, so it has to print as JSON for
        // the call to parse.
        js.call("ReactNativeModuleManager.didLogin", "[" + user + "]");
        return user;
    }

    @Test
    public void httpMethodsAnswerTheirSuccessOrFailureCallback() {
        // Starts with no user, which the 604 check further down relies on.
        UserManager.clearUser();
        // The number 2 and the 13-digit timestamp must reach the server as the exact strings "2"
        // and "1700000000000", and "rock&roll=yes #1" must arrive as one value even though it
        // holds &, =, a space and #.
        JsSide.Result config = js.call("ReactNativeModuleManager.get", "[" + api("/system/config")
                + ",{\"page\":2,\"ts\":1700000000000,\"q\":\"rock&roll=yes #1\"}]");
        ReadableMap answer = (ReadableMap) config.callback(0).args()[0];
        assertEquals(0, answer.getInt("code"));
        assertEquals(1, answer.getMap("data").getInt("withdraw"));
        assertEquals("2", BackendServer.get().lastQuery().get("page"));
        assertEquals("1700000000000", BackendServer.get().lastQuery().get("ts"));
        assertEquals("rock&roll=yes #1", BackendServer.get().lastQuery().get("q"));

        // A verification code of "1" is refused: the success callback stays silent and the
        // failure's userInfo carries BAD_REQUEST.
        JsSide.Result wrongCode = js.call("ReactNativeModuleManager.post",
                "[" + api("/login") + ",null,{\"phone\":\"13900000009\",\"verification_code\":\"1\"}]");
        assertFalse(wrongCode.callback(0).invoked());
        assertEquals(BackendServer.BAD_REQUEST, ((ReadableMap) wrongCode.callback(1).args()[0]).getMap("userInfo").getInt("code"));

        // not logged in: 604 carries the app's own text and the server's answer
        JsSide.Result delete = js.call("ReactNativeModuleManager.delete", "[" + api("/users/1/gifts") + ",null]");
        // The failure's userInfo holds the app's code and text, plus the server's own answer under
        // responseDic, which carries the same 604.
        ReadableMap userInfo = ((ReadableMap) delete.callback(1).args()[0]).getMap("userInfo");
        assertEquals(604, userInfo.getInt("code"));
        assertEquals("您的帐号已在别处登录", userInfo.getString("NSLocalizedFailureReason"));
        assertEquals(604, userInfo.getMap("responseDic").getInt("code"));

        JsSide.Result patch = js.call("ReactNativeModuleManager.patch", "[\"http://127.0.0.1:1/none\",null,{}]");
        assertEquals(-1, ((ReadableMap) patch.callback(1).args()[0]).getMap("userInfo").getInt("code"));
    }

    @Test
    public void userMethodsKeepTheSession() {
        // The user login returns is the one UserManager now holds, with the same uid and token.
        ReadableMap user = login("13900000001");
        String uid = user.getString("uid");
        assertEquals(uid, UserManager.getInstance().getUid());
        assertEquals(user.getString("access_token"), UserManager.getInstance().getAccessToken());

        // The map has only uid and nickname; the access token must stay as it was after the
        // nickname changes.
        js.call("ReactNativeModuleManager.updateUserInfo", "[{\"uid\":\"" + uid + "\",\"nickname\":\"Neo\"}]");
        assertEquals("Neo", UserManager.getInstance().getUser().nickname);
        assertEquals(user.getString("access_token"), UserManager.getInstance().getAccessToken());

        // Other users go into the IM kit's user cache, read back by uid; the second map has no
        // avatar and must still be cached with its name.
        js.call("ReactNativeModuleManager.updateOtherUserInfo",
                "[{\"uid\":\"2002\",\"nickname\":\"Trinity\",\"avatar\":\"http://127.0.0.1/a.png\"}]");
        assertEquals("Trinity", RongContext.getInstance().getUserInfoFromCache("2002").getName());
        js.call("ReactNativeModuleManager.updateOtherUserInfo", "[{\"uid\":\"2003\",\"nickname\":\"Morpheus\"}]");
        assertEquals("Morpheus", RongContext.getInstance().getUserInfoFromCache("2003").getName());

        js.call("ReactNativeModuleManager.didLogout", "[]");
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void sessionMethodsAnswerHostSafeAreaAndConfig() {
        // getServerHost answers the same base URL that api() builds on.
        assertEquals(ChannelConfig.SERVER_URL, js.call("ReactNativeModuleManager.getServerHost", "[]").callback(0).args()[0]);
        // Under Robolectric the window has no insets, so all four are zero; the key order is part
        // of the compared string.
        assertEquals("{\"left\":0,\"bottom\":0,\"right\":0,\"top\":0}",
                String.valueOf(js.call("ReactNativeModuleManager.getSafeArea", "[]").callback(0).args()[0]));
        ConfigManager.getInstance().fetchConfig();
        // fetchConfig answers asynchronously: up to 200 rounds of idling and a 20 ms sleep, about
        // 4 s, before getAppConfig is read.
        for (int i = 0; i < 200 && ConfigManager.getInstance().getConfig() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        ReadableMap config = (ReadableMap) js.call("ReactNativeModuleManager.getAppConfig", "[]").callback(0).args()[0];
        // The withdraw flag matches what /system/config returned in the HTTP test.
        assertEquals(1, config.getInt("withdraw"));
    }

    @Test
    public void cropPicksAnswerTheCroppedPathAndAVideoItsFrame() throws IOException {
        // All three pickers are opened before any crop result arrives, so three answers are
        // pending at once.
        JsSide.Result avatar = js.call("ReactNativeModuleManager.pickAvatar", "[]", 0);
        JsSide.Result cover = js.call("ReactNativeModuleManager.pickImage", "[]", 0);
        JsSide.Result original = js.call("ReactNativeModuleManager.pickOriginalImage", "[]", 0);
        // Each getNextStartedActivityForResult call takes one started activity, so three non-null
        // results mean each pick started its own.
        for (int i = 0; i < 3; i++) {
            assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        }
        // One posted Label answers all three pending picks: both cropped-image picks get url plus
        // color, while the original-image pick gets the bare path.
        EventBus.getDefault().post(new Label("/crop/x.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"url\":\"/crop/x.jpg\",\"color\":\"#0A0A0A\"}", String.valueOf(avatar.callback(0).args()[0]));
        assertEquals("{\"url\":\"/crop/x.jpg\",\"color\":\"#0A0A0A\"}", String.valueOf(cover.callback(0).args()[0]));
        assertEquals("/crop/x.jpg", original.callback(0).args()[0]);

        // The shadow retriever looks frames up by file path, so the file's bytes don't matter;
        // only clip.mp4 gets a frame registered.
        File mp4 = file("clip.mp4", new byte[]{0, 0, 0, 24});
        // getFrameAtTime() gives the frame the shadow keeps at 1 us
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        JsSide.Result frame = js.call("ReactNativeModuleManager.getAlbumFromMp4File", "[\"" + mp4.getPath() + "\"]");
        // The answer is the path of an image file; its width, 32, is that of the registered 32×18
        // frame.
        assertEquals(32, BitmapFactory.decodeFile((String) frame.callback(0).args()[0]).getWidth());
        // no frame can be decoded: answered with nothing
        File broken = file("broken.mp4", new byte[]{0, 0, 0, 24});
        // broken.mp4 has the same bytes but no registered frame, so the success callback runs with
        // zero arguments.
        assertEquals(0, js.call("ReactNativeModuleManager.getAlbumFromMp4File", "[\"" + broken.getPath() + "\"]").callback(0).args().length);
    }

    @Test
    public void uploadsAnswerTheUploadedUrlsOrTheError() throws IOException {
        // Uploads run as a logged-in user.
        login("13900000002");
        File image = file("a.png", new byte[]{1, 2, 3});

        // The argument has the {url, color} shape the avatar pick answers with; the File prints as
        // its path, and the server must store exactly the three bytes written.
        ReadableMap one = answer(js.call("ReactNativeModuleManager.uploadImage", "[{\"url\":\"" + image + "\",\"color\":\"#0A0A0A\"}]"));
        assertEquals(0, one.getInt("code"));
        assertArrayEquals(new byte[]{1, 2, 3}, BackendServer.get().file(one.getString("url")));

        // A path with no file behind it still answers through the success callback, with code 1
        // and a message.
        ReadableMap missing = answer(js.call("ReactNativeModuleManager.uploadImage", "[{\"url\":\"/no/such.png\"}]"));
        assertEquals(1, missing.getInt("code"));
        assertEquals("upload file not exist!", missing.getString("msg"));
    }

    @Test
    public void utilMethodsMakeQrCodesAndTrack() throws JSONException {
        // The answer is a file path; the decoded image's width equals the requested size, 120.
        String qr = (String) js.call("ReactNativeModuleManager.getQRCodeImage", "[\"carat\",120]").callback(0).args()[0];
        Bitmap bitmap = BitmapFactory.decodeFile(qr);
        assertEquals(120, bitmap.getWidth());
        // Empty text or a size of 0 gets a success callback with no arguments.
        assertEquals(0, js.call("ReactNativeModuleManager.getQRCodeImage", "[\"\",120]").callback(0).args().length);
        assertEquals(0, js.call("ReactNativeModuleManager.getQRCodeImage", "[\"carat\",0]").callback(0).args().length);

        // a null array element keeps its place, from JS to JSON and back
        js.call("ReactNativeModuleManager.track", "[\"pay\",{\"goods\":11,\"ids\":[1,null,3]}]");
        // Every log line under the tag is scanned; startsWith lets text follow the JSON, but the
        // null must still be the second element of ids.
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GrowingIO")) {
            tracked |= item.msg.startsWith("track pay {\"goods\":11,\"ids\":[1,null,3]}");
        }
        assertTrue(tracked);
        // The converter on its own keeps the same null in place when going from JSON to a writable
        // array and back to text.
        assertEquals("[1,null,3]", String.valueOf(ReactDataConverter.toWritableArray(new JSONArray("[1,null,3]"))));

        // Only the key's presence is checked, so either value passes.
        assertNotNull(((ReadableMap) js.call("ReactNativeModuleManager.hasSoftKeys", "[]").callback(0).args()[0])
                .getType("hasSoftKeys"));
    }

    @Test
    public void friendsAreDeletedAndUsersFetchedForJs() {
        String uid = login("13900000003").getString("uid");
        // The IM client's current user id is set asynchronously after login; the delete below
        // waits until it equals the new uid, for up to 200 rounds.
        for (int i = 0; i < 200 && !uid.equals(RongIMClient.getInstance().getCurrentUserId()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        JsSide.Result delete = js.call("ReactNativeModuleManager.deleteFriend", "[\"2002\",true]");
        // Deleting a friend with true as the second argument makes the module emit
        // refreshMessageList.
        assertTrue(delete.emitted("refreshMessageList"));

        // The user's data comes back as an updateUserinfo event, not through the callback, so the
        // loop sleeps and waits on the result until that event is seen.
        JsSide.Result fetch = js.call("ReactNativeModuleManager.getUserInfoById", "[\"" + uid + "\"]", 0);
        for (int i = 0; i < 200 && !fetch.emitted("updateUserinfo"); i++) {
            sleep();
            js.waitFor(fetch, 0);
        }
        // For a uid of "7", the event's text must contain "user7" in quotes.
        assertTrue(String.valueOf(fetch.event("updateUserinfo")).contains("\"user" + uid + "\""));
    }

    @Test
    public void paymentsAnswerJsWithTheAlipayOutcome() {
        login("13900000005");
        // the cashier answers unpaid (6001): code 1
        assertEquals(1, answer(js.call("ReactNativeModuleManager.registerPayment", "[]", 15000)).getInt("code"));
        // The order sent to the cashier names goods 11, the one registerPayment pays for.
        assertTrue(PayTask.getLastOrderInfo().contains("goods_id=11"));

        PayTask.payNextOrder();
        JsSide.Result pay = js.call("ReactNativeModuleManager.payment", "[12,\"vip\"]", 0);
        // Polls for up to 500 waits of 20 ms until the order for goods 12 has reached the cashier,
        // so its trade number can be read.
        for (int i = 0; i < 500 && !PayTask.getLastOrderInfo().contains("goods_id=12"); i++) {
            js.waitFor(pay, 20);
        }
        // The trade number is the run of word characters after out_trade_no=; the server must
        // record it as paid before the payment can answer code 0.
        Matcher order = Pattern.compile("out_trade_no=(\\w+)").matcher(PayTask.getLastOrderInfo());
        assertTrue(order.find());
        BackendServer.get().markOrderPaid(order.group(1));
        js.waitFor(pay, 15000);
        assertEquals(0, answer(pay).getInt("code"));
        // Logs out so no session remains at the end of the test.
        js.call("ReactNativeModuleManager.didLogout", "[]");
    }

    /**
     * The first argument of the success callback, read as a map.
     */
    private static ReadableMap answer(JsSide.Result result) {
        return (ReadableMap) result.callback(0).args()[0];
    }

    /**
     * Writes the bytes under the activity's cache directory, replacing any earlier file of that
     * name, and returns the file for its path.
     */
    private File file(String name, byte[] bytes) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /**
     * The 20 ms pause used between polls; an interruption fails the test with an AssertionError
     * instead of letting the loop go on.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
