/*
 * Drives the login flow under Robolectric. The launch screen's login button starts the login
 * screen, which refuses a short phone number with a toast and a tip. A valid number then requests
 * a code, and the backend's printed request body is checked for its signature. The code button
 * counts down, the digit boxes are filled from the backend's last code for that number, and the
 * test waits for a uid. Each step relies on the screen state the one before left, so the order
 * matters.
 */
package cn.quavatro.carat.business.login;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.login.view.LoginActivity;
import cn.quavatro.carat.business.view.LaunchActivity;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.common.util.SdcardUtil;

import carat.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.quavatro.carat.Idle.click;
import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen opened from the launch screen, and its signed code request. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the current text of the TextView with that id in the login screen.
     */
    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void checksPhoneCountsDownAndLogsInWithTheFourDigits() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        click(launch.findViewById(R.id.login_btn));
        Intent started = shadowOf(launch).getNextStartedActivity();
        // The login screen is built from the intent the launch screen actually started, so any
        // extras it sets reach LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.phone_edit_txt);
        TextView codeButton = (TextView) login.findViewById(R.id.verification_code_btn);

        // Seven digits is too short: the code button stays enabled, and the refusal toast shows
        // only after the keyboard-hidden callback plus 300 ms of main-looper time.
        phone.setText("1380013");
        click(codeButton);
        assertTrue(codeButton.isEnabled());
        login.onKeyboardHidden();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(login.getString(R.string.login_input_number_tip),
                ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(login.getString(R.string.login_phone_num_tip), text(login, R.id.login_tip_txt));

        click(login.findViewById(R.id.iv_clear));
        assertEquals("", phone.getText().toString());
        phone.setText("13800138000");
        // The request's sign covers the ctime it sends (seconds), as the backend prints the body.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the backend's print of the request can be read;
        // the finally block restores it even if the wait throws.
        System.setOut(new PrintStream(printed, true));
        try {
            click(codeButton);
            until(() -> printed.toString().contains("verification_code {"));
        } finally {
            System.setOut(out);
        }
        // Captures the sign s and the ctime from the printed body, in that order, so the sign can
        // be recomputed from the phone, that ctime, the fixed device string and
        // ChannelConfig.APP_INFO.
        Matcher sent = Pattern.compile("\\{\"s\":\"(\\w+)\",\"ctime\":\"(\\d+)\"").matcher(printed.toString());
        assertTrue(sent.find());
        assertEquals(SdcardUtil.hash("13800138000" + sent.group(2) + "0000000000000001CA1.5.08_Android" + ChannelConfig.APP_INFO), sent.group(1));
        // Once the request is sent the button reads 60s and is disabled; one second of looper time
        // moves it to 59s.
        assertEquals("60s", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", codeButton.getText().toString());
        // The code is read only after the backend has recorded one for this number.
        until(() -> BackendServer.get().lastCode("13800138000") != null);

        String code = BackendServer.get().lastCode("13800138000");
        EditText codeEdit = (EditText) login.findViewById(R.id.invite_code_edit);
        LinearLayout boxes = (LinearLayout) login.findViewById(R.id.invite_code_container);
        // A digit followed by DEL must leave the first box empty before the real code is typed.
        codeEdit.append("9");
        codeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", ((TextView) boxes.getChildAt(0)).getText().toString());
        for (char digit : code.toCharArray()) {
            codeEdit.append(String.valueOf(digit));
        }
        // Only the fourth box is checked, so the code must have at least four digits; login
        // success is then awaited by polling UserManager until the uid is non-empty.
        assertEquals(String.valueOf(code.charAt(3)), ((TextView) boxes.getChildAt(3)).getText().toString());
        until(() -> !UserManager.getInstance().getUid().isEmpty());

        // Back finishes the login screen.
        click(login.findViewById(R.id.iv_back));
        assertTrue(login.isFinishing());
    }
}
