/*
 * Buttons are reached through the generated binder, and each click method runs one independent
 * action: an SDK call, a new screen, an HTTP request or a file upload. onCreate registers for
 * events and attaches a logging capture listener; onDestroy undoes the event registration and
 * releases the location client. Two fields link calls: avatarPath is written by crop Label events
 * and read by the avatar upload button, which refuses to upload until one has arrived;
 * locationClient is created per location click. The photo and local-video pickers report back
 * through onActivityResult, keyed by two request codes, and a finished permission request starts a
 * text share.
 */
package cn.quavatro.carat.business.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.business.login.view.LoginActivity;
import cn.quavatro.carat.business.video.activity.LocalVideosActivity;
import cn.quavatro.carat.business.video.entity.LocalVideo;
import cn.quavatro.carat.common.activity.BaseCaratActivity;
import cn.quavatro.carat.common.callback.ActionCallback;
import cn.quavatro.carat.common.crop.label.Label;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.imageselect.launcher.ImageSelectLauncher;
import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.common.manager.ShareHelper;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.common.upload.callback.UploadCallback;
import cn.quavatro.carat.common.upload.model.UploadBusinessModel;
import cn.quavatro.carat.common.upload.entity.UploadFileEntity;
import cn.quavatro.carat.common.upload.entity.UploadResultEntity;
import cn.quavatro.carat.common.util.GiftSendHelper;
import cn.quavatro.carat.common.util.PermissionNames;
import cn.quavatro.carat.reactnative.ReactNativeActivity;
import cn.quavatro.carat.reactnative.module.PaymentModule;
import cn.quavatro.carat.reactnative.view.capturebutton.CaptureListener;
import cn.quavatro.carat.reactnative.view.capturebutton.VideoRecordButton;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.permission.InkePermission;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.functions.Action1;

/**
 * Test launch screen: each button triggers one SDK or backend feature. It also receives permission
 * callbacks from InkePermission, and the crop's Label from the event bus.
 */
public class LaunchActivity extends BaseCaratActivity implements InkePermission.PermissionCallbacks {

    @BindView(R.id.user_header_btn)
    Button userHeaderBtn;
    @BindView(R.id.upload_header_btn)
    Button uploadHeaderBtn;
    @BindView(R.id.bugly_btn)
    Button buglyBtn;
    @BindView(R.id.ali_feedback_btn)
    Button aliFeedbackBtn;
    @BindView(R.id.ali_pay_btn)
    Button aliPayBtn;
    @BindView(R.id.umeng_share_btn)
    Button umengShareBtn;
    @BindView(R.id.ge_tui_btn)
    Button geTuiBtn;
    @BindView(R.id.growing_io_btn)
    Button growingIoBtn;
    @BindView(R.id.rong_cloud_btn)
    Button rongCloudBtn;
    @BindView(R.id.reactBtn)
    Button reactBtn;

    /**
     * Stays null until amapBtn runs; onDestroy checks for null before releasing it, so an activity
     * that never located needs no cleanup.
     */
    public AMapLocationClient locationClient = null;
    @BindView(R.id.captureButton)
    VideoRecordButton videoRecordButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // videoRecordButton is used right after this call, so the view fields must already be
        // bound when super.onCreate returns; otherwise setCaptureLisenter would be called on null.
        super.onCreate(savedInstanceState);
        // Must happen before any crop Label can arrive, since onEventMainThread is the only place
        // that writes avatarPath.
        registerEventBus();
        // Each callback only logs its own name under the capture tag; the time and zoom arguments
        // do not reach the log.
        videoRecordButton.setCaptureLisenter(new CaptureListener() {
            @Override
            public void takePictures() {
                LogUtils.info("capture", "takePictures");
            }

            @Override
            public void recordShort(long time) {
                LogUtils.info("capture", "recordShort");
            }

            @Override
            public void recordStart() {
                LogUtils.info("capture", "recordStart");
            }

            @Override
            public void recordEnd(long time) {
                LogUtils.info("capture", "recordEnd");
            }

            @Override
            public void recordZoom(float zoom) {
                LogUtils.info("capture", "recordZoom");
            }

            @Override
            public void recordError() {
                LogUtils.info("capture", "recordError");
            }
        });

    }


    @Override
    public int getLayoutId() {
        // The returned layout must contain every id the binder requires, or binding fails on the
        // first missing one.
        return R.layout.activity_launch;
    }

    @OnClick(R.id.user_header_btn)
    public void userHeaderOnClick() {
        GiftSendHelper.start(this, 1.7777f);
    }

    @OnClick(R.id.upload_header_btn)
    public void uploadHeaderOnClick() {
        // TextUtils.isEmpty is true for both null and zero length, so before any usable crop Label
        // the click only shows a prompt.
        if (TextUtils.isEmpty(avatarPath)) {
            ToastUtils.show("需要先选择头像");
        } else {
            uploadImage();
        }
    }

    @OnClick(R.id.bugly_btn)
    public void buglyOnClick() {
        LogUtils.debug("gao", "buglyOnClick---");
        // Forces a Java crash to exercise the crash reporter, so nothing after this call in the
        // click runs.
        CrashReport.testJavaCrash();
    }

    @OnClick(R.id.ali_feedback_btn)
    public void aliFeedBackOnClick() {
        FeedbackAPI.openFeedbackActivity();
    }

    @OnClick(R.id.ali_pay_btn)
    public void aliPayOnClick() {
        // A new PaymentModule is built on each click, and all three callback hooks are empty, so
        // the purchase outcome produces no visible reaction here.
        PaymentModule payModule = new PaymentModule();

        payModule.purchaseDefaultGoods(this, new ActionCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String code) {

            }
        });
    }

    /**
     * Null until the first crop Label with a non-empty text. A later event overwrites
     * it.
     */
    String avatarPath;

    /**
     * Reads avatarPath at call time; uploadHeaderOnClick has already checked it is non-empty, but
     * a direct caller gets no such check.
     */
    public void uploadImage() {
        // The cropped avatar goes up as a batch of one, the same way the photo batch does.
        ArrayList<UploadFileEntity> uploadList = new ArrayList<>();
        UploadFileEntity entity = new UploadFileEntity();
        entity.filePath = avatarPath;
        entity.type = "image";
        uploadList.add(entity);
        // The value returned by uploadFiles is handed to addSubscription, unlike the photo batch
        // in onActivityResult, which is started without it.
        addSubscription(new UploadBusinessModel(new UploadCallback() {

            @Override
            public void onSuccess(Map<String, UploadResultEntity> response) {
                // Results are keyed per file, but only the values are logged, so one uploaded
                // avatar yields one log line.
                for (UploadResultEntity result : response.values()) {
                    LogUtils.debug("gao", "avatar code= " + result.code + ", url=" + result.url);
                }
            }

            @Override
            public void onFailure(Map<String, UploadResultEntity> response) {
                LogUtils.debug("gao", "avatar onFailure---");
            }

            @Override
            public void onError(String msg) {
                LogUtils.debug("gao", "avatar onError---msg=" + msg);
            }
        }, uploadList).uploadFiles());
    }

    @OnClick(R.id.reactBtn)
    public void onClickReactNativeButton() {
        startActivity(new Intent(this, ReactNativeActivity.class));
    }

    @OnClick(R.id.amap_btn)
    public void amapBtn() {
        Log.i("gao", "amapBtn is onClick");

        // Each click builds a new client and stores it in locationClient; the one from an earlier
        // click is destroyed first.
        if (locationClient != null) locationClient.onDestroy();
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置为单次定位
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Runs for any requestCode and grant state: neither is inspected, and a share of the text
        // hello to SHARE_MEDIA.WEIXIN starts every time with empty listener hooks.
        LogUtils.debug("gao", "onRequestPermissionsResult---requestCode=" + requestCode);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText("hello")
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Both InkePermission callbacks are empty, so the share in onRequestPermissionsResult is the
     * only reaction to a permission result.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // VdsAgent gets the callback first, before the null check, so it also sees null fixes.
            VdsAgent.onLocationChanged(this, amapLocation);
            if (amapLocation != null) {
                // Error code 0 marks a successful fix; any other code goes to the error log
                // together with the SDK's error text.
                if (amapLocation.getErrorCode() == 0) {
                    amapLocation.getLocationType();
                    amapLocation.getLatitude();
                    amapLocation.getLongitude();
                    amapLocation.getAccuracy();
                    amapLocation.getAddress();
                    amapLocation.getCountry();
                    amapLocation.getProvince();
                    amapLocation.getCity();
                    amapLocation.getDistrict();
                    amapLocation.getStreet();
                    amapLocation.getStreetNum();
                    amapLocation.getCityCode();
                    amapLocation.getAdCode();
                    amapLocation.getAoiName();
                    amapLocation.getBuildingId();
                    amapLocation.getFloor();
                    // Date(long) reads getTime as epoch milliseconds, and the pattern formats that
                    // instant in the device's default time zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    String time = df.format(date);

                    Log.i("gao", "getLatitude=" + amapLocation.getLatitude() + ", getLongitude=" + amapLocation.getLongitude() + ", getAccuracy=" + amapLocation.getAccuracy() + ", " +
                            "getAddress=" + amapLocation.getAddress() + ", getCity=" + amapLocation.getCity() + ", getCityCode=" + amapLocation.getCityCode());
                } else {
                    Log.e("gao", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    @OnClick(R.id.login_btn)
    public void loginBtn() {
        startActivity(new Intent(this, LoginActivity.class));
    }


    @OnClick(R.id.media_record_btn)
    public void mediaRecordBtn() {
    }

    /**
     * Called by the event bus on the main thread for each crop Label. A null event or empty
     * text leaves avatarPath unchanged.
     */
    public void onEventMainThread(Label event) {
        if (event != null && !TextUtils.isEmpty(event.text)) {
            avatarPath = event.text;
            LogUtils.debug("gao", "local_path=" + event.text);
            ToastUtils.show("local_path=" + event.text);
        }
    }

    @OnClick(R.id.user_data_btn)
    public void userDataBtn() {
        // The path is built from the current uid, so a uid of 42 gives /users/42.
        String userUri = "/users/" + UserManager.getInstance().getUid();
        new HttpRequest().path(userUri).get(UserEntity.class)
                .subscribe(new GiftResponseSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        // The request was typed with UserEntity, so data is cast to it before
                        // being passed to saveUser and logged.
                        UserEntity entity = (UserEntity) data;
                        UserManager.saveUser(entity);
                        LogUtils.debug("gao", "entity:" + "uid=" + entity.uid + ", nick=" + entity.nickname + ", avatar=" + entity.avatar);
                    }
                });
    }

    @OnClick(R.id.im_token_btn)
    public void imTokenBtn() {
        // Uses the same shared helper instance that logoutBtn later asks to log out.
        RongCloudHelper.getInstance().connect();
    }

    @OnClick(R.id.im_ui_btn)
    public void imUiBtn() {
        Map<String, Boolean> supportedConversation = new HashMap<>();
        // The map holds one entry, the private conversation type's name mapped to false, and is
        // the only configuration passed to the list screen.
        supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);
        RongIM.getInstance().startConversationList(this, supportedConversation);
    }

    @OnClick(R.id.recharge_btn)
    public void rechargeBtn() {
    }

    @OnClick(R.id.photo_select)
    public void photoSelectBtn() {
        ImageSelectLauncher.launch(this, PHOTO_SELECT_REQUEST, true, 3, 1.7777f, false);
    }

    @OnClick(R.id.local_video_btn)
    public void localVideoBtn() {
        // The chosen video comes back through onActivityResult under LOCAL_VIDEO_REQUEST.
        startActivityForResult(new Intent(this, LocalVideosActivity.class), LOCAL_VIDEO_REQUEST);
    }

    /**
     * Distinct request codes let onActivityResult tell the photo picker's result (17) from the
     * video list's result (18).
     */
    private static final int PHOTO_SELECT_REQUEST = 17;
    private static final int LOCAL_VIDEO_REQUEST = 18;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by request code alone, and a null Intent skips both branches.
        if (requestCode == PHOTO_SELECT_REQUEST && data != null) {
            // select_result carries the chosen file paths; a null or empty list leads to no
            // upload.
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            if (!CollectionUtils.isEmpty(photos)) {
                ArrayList<UploadFileEntity> uploadList = new ArrayList<>();
                // One image entity per path, all sent as a single batch: three selected photos
                // give three entities and one uploadFiles call.
                for (String path : photos) {
                    UploadFileEntity entity = new UploadFileEntity();
                    entity.filePath = path;
                    entity.type = "image";
                    uploadList.add(entity);
                }

                new UploadBusinessModel(new UploadCallback() {

                    @Override
                    public void onSuccess(Map<String, UploadResultEntity> response) {
                        // Iterates by key so each log line pairs the key with that file's code and
                        // url.
                        Iterator<String> it = response.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            UploadResultEntity uploadResultEntity = response.get(key);
                            LogUtils.debug("gao", "key= " + key + ", code= " + uploadResultEntity.code + ", url=" + uploadResultEntity.url);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtils.debug("gao", "onUploadError---msg=" + msg);
                    }

                    @Override
                    public void onFailure(Map<String, UploadResultEntity> response) {
                        LogUtils.debug("gao", "onUploadFinish---");
                    }
                }, uploadList).uploadFiles();
            }
        } else if (requestCode == LOCAL_VIDEO_REQUEST && data != null) {
            // The SELECT_RESULT extra is read back as a LocalVideo, and only its path is logged.
            LocalVideo localVideo = (LocalVideo) data.getSerializableExtra("SELECT_RESULT");
            LogUtils.debug("gao", "localVideo:" + "path=" + localVideo.getPath());
        }
    }

    public void requestPermissions() {
        // Only permissions not yet granted are requested; when none remain, no request is made.
        String[] permissions = PermissionNames.getUngrantedPermissions(PermissionNames.PERMISSIONS);
        if (permissions != null && permissions.length > 0) {
            int taskId = 100;
            InkePermission.requestPermissions(this, DebugUtils.getString(R.string.apply_for_permission),
                    taskId, permissions);
        }
    }

    @OnClick(R.id.friend_btn)
    public void friendBtn() {
        RongCloudHelper.refreshUnreadCount();
    }

    @OnClick(R.id.logout)
    public void logoutBtn() {

        // Gson serializes the inner class by its declared fields only, so a uid of 42 gives
        // {"userId":"42"}, and a null uid gives {} because Gson omits null fields by default.
        LogoutRequest request = new LogoutRequest();
        request.userId = UserManager.getInstance().getUid();

        // A null media type is passed to RequestBody.create, so the body itself declares no
        // Content-Type.
        new HttpRequest().path("/logout").
                body(RequestBody.create(null, new Gson().toJson(request))).post()
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object response) {
                        UserManager.getInstance().clearUser();
                        RongCloudHelper.getInstance().logout();
                    }
                })
                .subscribe(new DefaultSubscriber("verificationCodeBtn---"));
    }

    @OnClick(R.id.ge_tui_btn)
    public void shareCircle() {
        // Shares the same fixed image file as shareBtn, but to SHARE_MEDIA.WEIXIN_CIRCLE.
        ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, "/storage/emulated/0/IngkeeTest/vr/video/inke_video_record_1504517452215.mp4_.jpg");

    }

    @OnClick(R.id.umeng_share_btn)
    public void shareBtn() {
        LogUtils.debug("gao", "shareBtn:SDK_INT=" + Build.VERSION.SDK_INT);
        ShareHelper.share(this, SHARE_MEDIA.WEIXIN, "/storage/emulated/0/IngkeeTest/vr/video/inke_video_record_1504517452215.mp4_.jpg");
    }

    @Override
    protected void onDestroy() {
        // Unregistering ends the crop Label delivery started in onCreate.
        super.onDestroy();
        unregisterEventBus();
        // The null check covers the case where amapBtn never ran, since only that method creates
        // the client.
        if (locationClient != null) locationClient.onDestroy();
    }

    // Request body serialized with Gson for the logout call
    public class LogoutRequest {
        /**
         * The field name becomes the JSON key userId in the logout body.
         */
        public String userId;
    }
}
