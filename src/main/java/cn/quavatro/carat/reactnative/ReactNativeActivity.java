/*
 * Hosts the React Native app "Carat" inside a FragmentActivity and connects native screens and
 * events to it. onCreate builds a ReactInstanceManager that loads the CodePush bundle file with a
 * fixed set of packages. It starts the root view with an atomInfo props bundle and places it at
 * index 0 of a layout whose frame_container holds the native chat screens. EventBus events
 * delivered on the main thread either show or hide those screens through ReactViewManager, using
 * the intent's data URI as the hand-off, or are forwarded to JS through ChatEventSender.
 * Lifecycle, back, new-intent and activity results go to the instance manager or to callbacks kept
 * in static fields of MediaPickerModule and PermissionModule.
 */
package cn.quavatro.carat.reactnative;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.video.entity.LocalVideo;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.model.DiamondShortageEvent;
import cn.quavatro.carat.common.model.RechargeEvent;
import cn.quavatro.carat.common.model.StringWrapper;
import cn.quavatro.carat.common.util.AppVersion;
import cn.quavatro.carat.common.util.PermissionNames;
import cn.quavatro.carat.reactnative.converter.SoftKeyboardWatcher;
import cn.quavatro.carat.reactnative.event.ConversationScreenEvent;
import cn.quavatro.carat.reactnative.module.CaratReactPackage;
import cn.quavatro.carat.reactnative.module.ChatEventSender;
import cn.quavatro.carat.reactnative.module.MediaPickerModule;
import cn.quavatro.carat.reactnative.module.PermissionModule;
import cn.quavatro.carat.reactnative.thirdparty.fastimage.FastImagePackage;
import cn.quavatro.carat.reactnative.thirdparty.interactables.InteractablesPackage;
import cn.quavatro.carat.reactnative.view.ReactViewManager;

import com.airbnb.android.react.lottie.LottiePackage;
import com.brentvatne.react.ReactVideoPackage;
import com.bugsnag.BugsnagReactNative;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.base.utils.permission.InkePermission;
import com.microsoft.codepush.react.CodePush;
import com.rnfs.RNFSPackage;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import io.obdeto.actionsheetpicker.ActionSheetPickerPackage;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DefaultHardwareBackBtnHandler gives React Native a way back to native back handling through
 * invokeDefaultOnBackPressed. PermissionCallbacks receives the permission results that
 * onRequestPermissionsResult passes through InkePermission.
 */
public class ReactNativeActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler,
		InkePermission.PermissionCallbacks {

	/**
	 * Owns the JS runtime. The lifecycle, back and key methods forward to it only when it is
	 * non-null.
	 */
	private ReactInstanceManager reactInstanceManager;
	public ReactRootView reactRootView;
	public FrameLayout frameContainer;
	private ReactInstanceManagerBuilder reactInstanceManagerBuilder;
	/**
	 * Adds and removes the native conversation list and conversation screens in frame_container.
	 * It is created after the intent data has been set.
	 */
	private ReactViewManager conversationManager;

	public static final String CODE_PUSH_DEPLOYMENT_KEY = "YOUR_CODE_PUSH_DEPLOYMENT_KEY";
	public static final String CODE_PUSH_SECONDARY_DEPLOYMENT_KEY = "YOUR_OTHER_CODE_PUSH_DEPLOYMENT_KEY";
	public static final String CODE_PUSH_DEFAULT_DEPLOYMENT_KEY = "YOUR_CODE_PUSH_DEPLOYMENT_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView further down, as Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This runs before the view manager is created, so the intent data already holds the
		// conversation-list URI. ConversationScreenEvent handlers later overwrite it.
		setConversationListData();
		// Events posted from here on reach the onEventMainThread handlers below; onDestroy
		// unregisters this activity again.
		EventBus.getDefault().register(this);
		conversationManager = new ReactViewManager(this);
		// The third argument is the CodePush debug-mode flag, turned off here.
		CodePush codePushPackage = new CodePush(CODE_PUSH_DEPLOYMENT_KEY,
				getApplication(),
				false);
		reactRootView = new ReactRootView(this);
		reactInstanceManagerBuilder = ReactInstanceManager.builder()
				.setApplication(getApplication());
		// getJSBundleFile points at the latest installed CodePush update or the bundled asset, so
		// with developer support off no dev server is used.
		reactInstanceManagerBuilder.setJSBundleFile(CodePush.getJSBundleFile());
		// setCurrentActivity together with the RESUMED initial state lets native modules use this
		// activity before the first onResume, which then calls onHostResume as usual.
		reactInstanceManager = reactInstanceManagerBuilder
				.setJSMainModulePath("index")
				.addPackage(new MainReactPackage())
				.addPackage(new ReactVideoPackage())
				.addPackage(new CaratReactPackage(this))
				.addPackage(new LottiePackage())
				.addPackage(BugsnagReactNative.getPackage())
				.addPackage(new RCTCameraPackage())
				.addPackage(new ActionSheetPickerPackage())
				.addPackage(new FastImagePackage())
				.addPackage(new RNFSPackage())
				.addPackage(new InteractablesPackage())
				.addPackage(new RNViewShotPackage())
				.addPackage(codePushPackage)
				.setCurrentActivity(this)
				.setUseDeveloperSupport(false)
				.setInitialLifecycleState(LifecycleState.RESUMED)
				.build();
		// These become the initial props of the JS root component; atomInfo nests the client and
		// channel metadata.
		Bundle props = new Bundle();

		Bundle atomInfo = new Bundle();
		atomInfo.putString("licenseCode", ChannelConfig.DEFAULT_LICENCE_ID);
		atomInfo.putString("clientVersion", ChannelConfig.DEFAULT_CLIENT_VERSION);
		atomInfo.putString("devi", ChannelConfig.APP_INFO);
		atomInfo.putString("shortVersion", AppVersion.getShortVersion(this));
		// hasSoftKeys queries the window manager through reflection on every call and yields false
		// if that reflection fails.
		atomInfo.putBoolean("hasSoftKeys",SoftKeyboardWatcher.hasSoftKeys());
		props.putBundle("atomInfo", atomInfo);
		// "Carat" must match the component name the JS bundle registers, or the root view has
		// nothing to render.
		reactRootView.startReactApplication(reactInstanceManager, "Carat", props);
		FrameLayout frameLayout =
				(FrameLayout) LayoutInflater.from(this).inflate(R.layout
						.activity_react_layout, null);
		frameContainer = (FrameLayout) frameLayout.findViewById(R.id.frame_container);
		// Index 0 makes the React view draw first, beneath the inflated children, so native chat
		// screens placed in frame_container appear above it.
		frameLayout.addView(reactRootView, 0);
		setContentView(frameLayout);

		// The keyboard watcher is attached only when a navigation bar is reported, and it tells JS
		// whether the keyboard is visible.
		if (SoftKeyboardWatcher.hasSoftKeys()) {
			SoftKeyboardWatcher.attach(this,findViewById(R.id.frame_container),new SoftKeyboardWatcher.KeyboardCallback() {
				@Override
				public void onKeyboardShown() {
					ChatEventSender.sendSoftKeyVisible(true);
				}

				@Override
				public void onKeyboardHidden() {
					ChatEventSender.sendSoftKeyVisible(false);
				}
			});
		}
		// Reports a "homepage" custom event with no key-value properties each time the activity is
		// created.
		StatService.trackCustomKVEvent(this, "homepage", null);
	}

	/**
	 * A SHOW for the list first resets the intent data to the conversation-list URI. A SHOW for a
	 * conversation replaces the data only when the event carries a URI, otherwise the previous
	 * data is reused. An unknown type or route does nothing, and a null route throws at equals.
	 */
	public void onEventMainThread(ConversationScreenEvent event) {
		switch (event.getType()) {
			case ConversationScreenEvent.TYPE_SHOW:
				if (event.getRoute().equals(ConversationScreenEvent.ROUTE_CONVERSATION_LIST)) {
					setConversationListData();
					conversationManager.showConversationList(R.id.frame_container);
				} else if (event.getRoute().equals(ConversationScreenEvent.ROUTE_CONVERSATION)) {
					if (event.getUri() != null) {
						getIntent().setData(event.getUri());
					}
					conversationManager.showConversation(R.id.frame_container);
				}
				break;
			case ConversationScreenEvent.TYPE_HIDE:
				if (event.getRoute().equals(ConversationScreenEvent.ROUTE_CONVERSATION_LIST)) {
					conversationManager.hideConversationList();
				} else if (event.getRoute().equals(ConversationScreenEvent.ROUTE_CONVERSATION)) {
					conversationManager.hideConversation();
					// Only hiding a conversation also removes every child view of frame_container;
					// hiding the list leaves them.
					frameContainer.removeAllViews();
				}
				break;
		}

	}

	/** An avatar click in the chat reaches JS as onPressAvatar with the user's id. */
	public void onEventMainThread(StringWrapper uid) {
		ChatEventSender.sendPressAvatar(uid.value);
	}

	/** The gift panel's recharge link and a diamond shortage reach JS as onRecharge and onGiftError. */
	public void onEventMainThread(RechargeEvent event) {
		ChatEventSender.sendRecharge();
	}

	public void onEventMainThread(DiamondShortageEvent event) {
		ChatEventSender.sendGiftError();
	}

	public void setConversationListData() {
		Map<String, Boolean> conversationTypes = new HashMap<>();
		conversationTypes.put(Conversation.ConversationType.PRIVATE.getName(), false);
		Uri.Builder builder = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist");
		if (conversationTypes != null && conversationTypes.size() > 0) {
			for (String key : conversationTypes.keySet()) {
				builder.appendQueryParameter(key, conversationTypes.get(key) ? "true" : "false");
			}
		}
		getIntent().setData(builder.build());
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pause and resume mirror each other so the instance manager tracks the host state.
		// onHostResume also registers this activity as the back-button handler.
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostPause(this);
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (reactInstanceManager != null) {
			reactInstanceManager.onHostResume(this, this);
		}
		StatService.onResume(this);
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		// Passed to the VdsAgent instrumentation before the normal handling. setIntent is not
		// called, so getIntent() and the URIs written to it still belong to the launching intent.
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);

		if (reactInstanceManager != null) {
			reactInstanceManager.onNewIntent(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering to a destroyed activity, and onHostDestroy
		// releases the React host.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostDestroy();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to JS first, and React Native calls invokeDefaultOnBackPressed when JS does
		// not consume it.
		if (reactInstanceManager != null) {
			reactInstanceManager.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// The menu key opens the React Native developer options dialog and consumes the key. Other
		// keys, or a missing instance manager, fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
			reactInstanceManager.showDevOptionsDialog();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * Request code of the overlay-permission settings screen; its result is accepted without
	 * further action.
	 */
	private static final int OVERLAY_REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each media-picker result answers a one-shot JS callback held statically in
		// MediaPickerModule, which is then cleared so it runs at most once. When data is null the
		// callback is left pending.
		switch (requestCode) {
			case OVERLAY_REQUEST_CODE:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {
						// nothing is done when the overlay permission is still missing
					}
				}
				break;
			case MediaPickerModule.REQUEST_IMAGE_CODE:
				if (data != null && MediaPickerModule.pickImageCallback != null) {
					// An empty or missing select_result list still answers JS, with an empty
					// array, so the caller always receives a reply.
					ArrayList<String> result = data.getStringArrayListExtra("select_result");
					if (!CollectionUtils.isEmpty(result)) {
						MediaPickerModule.pickImageCallback.invoke(Arguments.makeNativeArray(result));
					} else {
						MediaPickerModule.pickImageCallback.invoke(Arguments.createArray());
					}
					MediaPickerModule.pickImageCallback = null;
				}
				break;
			case MediaPickerModule.REQUEST_VIDEO_CODE:
				if (data != null && MediaPickerModule.pickVideoCallback != null) {
					// The video comes from the upper-case SELECT_RESULT extra. An empty path
					// answers with no arguments; otherwise a map with mp4_url and cover_url is
					// sent.
					LocalVideo video = (LocalVideo) data.getSerializableExtra("SELECT_RESULT");
					if (!TextUtils.isEmpty(video.getPath())) {
						WritableMap answer = Arguments.createMap();
						answer.putString("mp4_url", video.getPath());
						answer.putString("cover_url", video.getCover());
						MediaPickerModule.pickVideoCallback.invoke(answer);
					} else {
						MediaPickerModule.pickVideoCallback.invoke();
					}
					MediaPickerModule.pickVideoCallback = null;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A callback fires only when the granted list contains every permission of its group, and is
	 * then cleared. A single grant can satisfy both groups. A grant covering only part of
	 * PRIMARY_PERMISSIONS leaves primaryPermissionCallback pending.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (!CollectionUtils.isEmpty(perms)) {
			if (PermissionModule.primaryPermissionCallback != null &&
					perms.containsAll(Arrays.asList(PermissionNames.PRIMARY_PERMISSIONS))) {
				PermissionModule.primaryPermissionCallback.invoke();
				PermissionModule.primaryPermissionCallback = null;
			}

			if (PermissionModule.secondaryPermissionCallback != null &&
					perms.containsAll(Arrays.asList(PermissionNames.SECONDARY_PERMISSIONS))) {
				PermissionModule.secondaryPermissionCallback.invoke();
				PermissionModule.secondaryPermissionCallback = null;
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (!CollectionUtils.isEmpty(perms)) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Logs only when DebugUtils reports a debug build.
		if (DebugUtils.isDebug()) {
			Logger.log("onRequestPermissionsResult");
		}
		// Hands the raw results to InkePermission with this activity as the callbacks receiver.
		InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
