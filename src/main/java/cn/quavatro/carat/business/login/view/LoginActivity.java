/*
 * Runs the phone-and-code login screen and hands the network work to LoginPresenter. The user
 * enters a phone number and taps the code button, which sends the request and starts a 60-second
 * countdown. Each character typed into verification_code_edit is appended to verificationCode and
 * shown in the container's digit views. refreshInputState restyles the inputs and then calls
 * onClickLogin, so completing the fourth digit or hiding the keyboard submits the login once both
 * inputs validate. Missing permissions are requested at start, and a denial closes the screen.
 */
package cn.quavatro.carat.business.login.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.login.presenter.LoginPresenter;
import cn.quavatro.carat.common.activity.BaseCaratActivity;
import cn.quavatro.carat.common.listener.SimpleTextWatcher;
import cn.quavatro.carat.common.util.PermissionNames;
import cn.quavatro.carat.common.util.SdcardUtil;
import cn.quavatro.carat.common.view.CaratLoadingView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.permission.InkePermission;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LoginActivity extends BaseCaratActivity implements LoginView, InkePermission.PermissionCallbacks {

    @BindView(R.id.root)
    RelativeLayout root;
    @BindView(R.id.login_container)
    RelativeLayout login_container;
    @BindView(R.id.login_txt)
    TextView login_txt;
    @BindView(R.id.login_tip_txt)
    TextView login_tip_txt;
    @BindView(R.id.phone_edit_txt)
    EditText phone_edit_txt;
    @BindView(R.id.invite_code_container)
    LinearLayout verification_code_container;
    @BindView(R.id.verification_code_btn)
    TextView verification_code_btn;
    @BindView(R.id.invite_code_edit)
    EditText verification_code_edit;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.loading_view)
    CaratLoadingView loading_view;
    @BindView(R.id.iv_clear)
    ImageView iv_clear;

    LoginPresenter presenter;
    /**
     * Holds the collected code digits. inputCount tracks its length and the next digit view, so
     * the two must change together.
     */
    StringBuilder verificationCode = new StringBuilder();
    int inputCount = 0;

    Subscription countdownSubscription;

    /**
     * Also the number of digit views that refreshInputState restyles, so the container needs at
     * least this many children.
     */
    static final int CODE_LENGTH = 4;//验证码长度
    static final int COUNTDOWN_SECONDS = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The setup steps below read the bound view fields, so they run after super.onCreate.
        presenter = new LoginPresenter(this, this);
        setKeyboardListener(root);
        setupPhoneInput();
        setupCodeInput();
        requestPermissions();
    }

    public void requestPermissions() {
        // Only ungranted permissions are requested; an empty list skips the dialog.
        if (!PermissionNames.hasAllPermissions()) {
            String[] permissions = PermissionNames.getUngrantedPermissions(PermissionNames.PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                InkePermission.requestPermissions(this, DebugUtils.getString(R.string.apply_for_permission), 100, permissions);
            }
        }
    }

    @OnClick(R.id.verification_code_btn)
    public void onClickVerificationCode() {

        // Nothing happens unless the phone validates, so an invalid number neither sends a request
        // nor starts the countdown.
        if (SdcardUtil.isPhoneNumber(VdsAgent.trackEditTextSilent(phone_edit_txt).toString())) {
            //获取验证码
            Subscription verificationCodeSubscription = presenter.sendVerificationCode(VdsAgent.trackEditTextSilent(phone_edit_txt).toString());

            //倒计时
            verification_code_btn.setText(String.valueOf(COUNTDOWN_SECONDS) + "s");
            // The button stays disabled until the countdown ends, so repeated taps can't start a
            // second request or timer.
            verification_code_btn.setEnabled(false);
            // Ticks start at 0 one second after subscribing, on the main thread, so
            // countdownSubscription is already assigned when the callback first reads it.
            countdownSubscription = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {
                            // Tick 0 gives time 1 and the label "59s". Tick 59 gives time 60,
                            // which stops the timer and restores the button.
                            long time = tick + 1;
                            verification_code_btn.setText(String.valueOf(COUNTDOWN_SECONDS - time) + "s");
                            if (time == COUNTDOWN_SECONDS) {
                                cancelSubscription(countdownSubscription);
                                verification_code_btn.setText(DebugUtils.getString(R.string.login_reacquire_str));
                                verification_code_btn.setEnabled(true);
                            }
                        }
                    })
                    .subscribe();


            addSubscription(countdownSubscription);
            addSubscription(verificationCodeSubscription);

            // Opens the keyboard on the code input right after the request goes out.
            showSoftInput(getApplicationContext(), verification_code_edit);
        }
    }

    @OnClick(R.id.login_container)
    public void onClickLogin() {
        // This guard is shared by the login button and refreshInputState: the login is sent only
        // when both the phone and the collected code validate.
        if (!SdcardUtil.isPhoneNumber(VdsAgent.trackEditTextSilent(phone_edit_txt).toString())
                || !SdcardUtil.isVerificationCode(verificationCode.toString()))
            return;

        addSubscription(presenter.login(VdsAgent.trackEditTextSilent(phone_edit_txt).toString(),
                verificationCode.toString()));

    }

    @OnClick(R.id.iv_clear)
    public void onClickClear() {
        phone_edit_txt.setText("");
    }

    @OnClick(R.id.iv_back)
    public void onClickBack() {
        // Exceptions from hiding the keyboard or from finishing are printed instead of
        // propagating.
        try {
            hideKeyboard();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(verification_code_edit.getWindowToken(), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onKeyboardHidden() {
        // The null checks skip the refresh while the views are unbound, for example after unbind
        // has cleared them.
        if (phone_edit_txt != null && verification_code_container != null) {
            refreshInputState();
        }
    }

    public void refreshInputState() {
        boolean isValidNum = SdcardUtil.isPhoneNumber(VdsAgent.trackEditTextSilent(phone_edit_txt).toString());
        if (!isValidNum){
            ToastUtils.show(DebugUtils.getString(R.string.login_input_number_tip));
        }
        // A valid phone gets the normal digit backgrounds and the code tip; otherwise the
        // unavailable backgrounds and the phone tip are shown.
        int digitBg = isValidNum ? R.drawable.login_verification_code_bg : R.drawable.login_verification_code_no_available_bg;
        int digitTipId = isValidNum ? R.string.login_verification_code_tip : R.string.login_phone_num_tip;

        for (int i = 0; i < CODE_LENGTH; i++) {
           verification_code_container.getChildAt(i).setBackgroundResource(digitBg);
        }

        // The code input takes focus only while the phone is valid, so digits can't be typed
        // against a bad number.
        verification_code_edit.setFocusable(isValidNum);
        verification_code_edit.setFocusableInTouchMode(isValidNum);

        login_tip_txt.setText(DebugUtils.getString(digitTipId));


        // The login button looks active only when both inputs are valid, matching the guard in
        // onClickLogin.
        boolean isLoginInputCompleted = SdcardUtil.isVerificationCode(verificationCode.toString())
                && isValidNum;

        int loginBg = isLoginInputCompleted ? R.drawable.chat_edit_bg : R.drawable.start_phone_button_no_choose_bg;
        int loginTxtColor = isLoginInputCompleted ? R.color.inke_color_11 : R.color.inke_color_100;
        login_container.setBackgroundResource(loginBg);
        login_txt.setTextColor(getResources().getColor(loginTxtColor));

        // Submits at once when both inputs are valid; otherwise onClickLogin returns without
        // sending a request.
        onClickLogin();
    }


    private void setupPhoneInput() {
        phone_edit_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the phone field has text.
                if (VdsAgent.trackEditTextSilent(phone_edit_txt).toString().length() == 0) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phone_edit_txt != null && SdcardUtil.isPhoneNumber(VdsAgent.trackEditTextSilent(phone_edit_txt).toString())) {
                    hideSoftInput(LoginActivity.this);
                }
            }
        });
    }

    /**
     * 初始化验证码输入监听
     */
    private void setupCodeInput() {
        verification_code_edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each non-empty change appends the edit's last character while fewer than
                // CODE_LENGTH digits are held. For example, typing 5 then 8 gives "58" with
                // inputCount 2.
                if (!TextUtils.isEmpty(editable)) {
                    if (inputCount < CODE_LENGTH) {
                        char newChar = editable.toString().charAt(editable.length() - 1);
                        verificationCode.append(newChar);
                        inputCount++;
                        // Reaching the fourth digit triggers refreshInputState, which may submit
                        // the login.
                        if (inputCount == CODE_LENGTH) {
                            refreshInputState();
                        }
                    }
                }

                // Copies the collected digits into the first inputCount children of the container,
                // casting each child to TextView.
                String code = verificationCode.toString();
                for (int i = 0; i < inputCount; i++) {
                    char c = code.charAt(i);
                    ((TextView) verification_code_container.getChildAt(i)).setText(String.valueOf(c));
                }
            }
        });

        verification_code_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                // Delete is handled on key-down only and reported as consumed, so digits are
                // removed through deleteLastDigit rather than by the edit's own handling.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        deleteLastDigit();
                        processed = true;
                    }
                }
                return processed;
            }
        });
    }

    /**
     * Removes the digit at inputCount - 1 and blanks its view: "583" with inputCount 3 becomes
     * "58" with count 2. Nothing happens when no digits are held.
     */
    private void deleteLastDigit() {
        if (0 == verificationCode.length() || inputCount < 0) {
            return;
        }
        verificationCode.deleteCharAt(inputCount - 1);
        ((TextView) verification_code_container.getChildAt(inputCount - 1)).setText("");
        inputCount--;
    }

    /**
     * 清空验证码
     */
    private void clearCode() {
        if (0 == verificationCode.length() || inputCount < 0) {
            return;
        }
        // StringBuilder.delete clamps the end to the current length, so a code shorter than four
        // digits is removed too.
        verificationCode.delete(0, CODE_LENGTH);
        for (int i = 0; i < verification_code_container.getChildCount() - 1; i++) {
            ((TextView) verification_code_container.getChildAt(i)).setText("");
        }
        inputCount = 0;
    }

    @Override
    public void onLoginSuccess() {
        // The keyboard is hidden both through the input manager directly and through the base
        // class's hideSoftInput.
        hideKeyboard();

        hideSoftInput(this);

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial closes the screen the same way the back button does.
        onClickBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to InkePermission, passing this activity as the callbacks
        // receiver.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void showLoading() {
        loading_view.showLoading();
    }

    @Override
    public void hideLoading() {
        loading_view.hideLoading();
    }

    @Override
    public void clearInputCode() {
        clearCode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        // A touch above the input area is treated as the keyboard going away, and the event still
        // reaches the default handling.
        if(isTouchAboveInputArea(motionEvent)){
            notifyKeyboardHidden();
        }
        return super.onTouchEvent(motionEvent);
    }
}
