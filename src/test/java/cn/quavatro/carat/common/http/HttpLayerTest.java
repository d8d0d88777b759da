/*
 * Robolectric tests that drive the launch screen's user-data and logout buttons, and direct
 * HttpRequest calls, against BackendServer. They then read what the server saw through lastQuery
 * and what the app kept through UserManager. setUp clears any saved user, and most tests then log
 * in through BackendRun.login, so each one starts from its own session. Requests are subscribed
 * with a BackendRun.Recorder, whose await idles the main looper until onSuccess or onError sets
 * code, with 0 meaning success.
 */
package cn.quavatro.carat.common.http;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.im.entity.DiamondEntity;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.business.view.LaunchActivity;
import cn.quavatro.carat.common.entity.ServiceInfoEntity;
import cn.quavatro.carat.common.entity.ConfigEntity;
import cn.quavatro.carat.common.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import carat.backend.BackendServer;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The launch screen's user data and logout buttons, and the rules of the http layer they rest on,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    @Before
    public void setUp() {
        // Clearing the user keeps an earlier test's login out of this test's requests and out of
        // login's wait.
        BackendRun.start();
    }

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void userDataButtonFetchesTheUserAndSavesIt() {
        final UserEntity user = BackendRun.login();
        // The nickname is overwritten in memory, so the wait below ends only once a fetched user
        // replaces it.
        user.nickname = "stale";
        launch().findViewById(R.id.user_data_btn).performClick();
        BackendRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !"stale".equals(UserManager.getInstance().getUser().nickname);
            }
        });
        // loadUser reads the saved copy rather than the in-memory one, so these checks show the
        // fetched user was also persisted; the server names the user "user" plus the uid, so uid 5
        // gives user5.
        UserEntity saved = UserManager.loadUser();
        assertEquals(user.uid, saved.uid);
        assertEquals("user" + user.uid, saved.nickname);
        assertEquals(user.access_token, saved.access_token);
    }

    @Test
    public void logoutButtonClearsTheUser() {
        BackendRun.login();
        launch().findViewById(R.id.logout).performClick();
        BackendRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !UserManager.getInstance().isLoggedIn();
            }
        });
        // A null from loadUser shows that logout removed the saved copy as well as the in-memory
        // login.
        assertNull(UserManager.loadUser());
    }

    @Test
    public void commonParamsGoOnEveryRequestTheUsersOnlyWhenAuthRequired() {
        final UserEntity user = BackendRun.login();
        BackendRun.Recorder config = new BackendRun.Recorder();
        // Auth is required by default, so this query carries uid and access_token along with the
        // common lc and cv.
        new HttpRequest().path("/system/config").get(ConfigEntity.class).subscribe(config);
        assertEquals(Integer.valueOf(0), config.await().code);
        // lastQuery holds the most recent request the server received, so it is read before the
        // next request is sent.
        Map<String, String> query = BackendServer.get().lastQuery();
        assertEquals("0000000000000001", query.get("lc"));
        assertEquals("CA1.5.08_Android", query.get("cv"));
        assertEquals(user.uid, query.get("uid"));
        assertEquals(user.access_token, query.get("access_token"));

        BackendRun.Recorder info = new BackendRun.Recorder();
        // setAuthRequired(false) drops uid and access_token, but the common lc parameter is still
        // sent.
        new HttpRequest().path("/serviceinfo/info").setAuthRequired(false).get(ServiceInfoEntity.class).subscribe(info);
        // The returned host equals the server's own url, which shows the response was parsed into
        // ServiceInfoEntity.
        assertEquals(BackendServer.get().url(), ((ServiceInfoEntity) info.await().data).host);
        query = BackendServer.get().lastQuery();
        assertEquals("0000000000000001", query.get("lc"));
        assertFalse(query.containsKey("uid") || query.containsKey("access_token"));
    }

    @Test
    public void errorEnvelopeReachesOnErrorWithTheServersMessage() {
        BackendRun.Recorder login = new BackendRun.Recorder();
        // Verification code 1 is rejected by the server, and onError receives code 400 with the
        // server's own message text.
        new HttpRequest().path("/login").body(RequestBody.create(null, "{\"phone\":\"1\",\"verification_code\":1}"))
                .post(UserEntity.class).subscribe(login);
        login.await();
        assertEquals(Integer.valueOf(400), login.code);
        assertEquals("wrong verification code", login.msg);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRepeated() {
        UserEntity user = BackendRun.login();
        String access = user.access_token;
        String refresh = user.refresh_token;
        // Only the access token is expired; the refresh token stays usable, so the wealth request
        // can succeed only through a refresh and a repeat.
        BackendServer.get().expireAccessToken(user.uid);

        BackendRun.Recorder wealth = new BackendRun.Recorder();
        new HttpRequest().path("/users/" + user.uid + "/wealth").get(DiamondEntity.class).subscribe(wealth);
        // Code 0 with data, both tokens replaced, and the last query carrying the new access token
        // together show that the repeated request is the one that answered.
        assertEquals(Integer.valueOf(0), wealth.await().code);
        assertNotNull(wealth.data);
        assertNotEquals(access, UserManager.getInstance().getAccessToken());
        assertNotEquals(refresh, UserManager.getInstance().getRefreshToken());
        assertEquals(UserManager.getInstance().getAccessToken(), BackendServer.get().lastQuery().get("access_token"));
    }
}
