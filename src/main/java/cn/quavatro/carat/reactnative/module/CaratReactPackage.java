/*
 * Registers this app's native pieces with React Native. The package is built around a
 * FragmentActivity, which it hands to ReactNativeModuleManager when native modules are created,
 * and it also supplies the video-record button and conversation view managers. Each create call
 * builds fresh instances, so the module list and the view-manager list hold separate manager
 * objects.
 */
package cn.quavatro.carat.reactnative.module;

import android.support.v4.app.FragmentActivity;

import cn.quavatro.carat.reactnative.view.capturebutton.VideoRecordButtonManager;
import cn.quavatro.carat.reactnative.view.conversationlist.ConversationListViewManager;
import cn.quavatro.carat.reactnative.view.conversationlist.ConversationViewManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class CaratReactPackage implements ReactPackage {
    /**
     * The activity is stored exactly as given, with no null check, so the native module created
     * later can reach the hosting screen.
     */
    private FragmentActivity activity;

    public CaratReactPackage(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new ReactNativeModuleManager(reactContext, activity));
        modules.add(new VideoRecordButtonManager());
        modules.add(new ConversationListViewManager());
        modules.add(new ConversationViewManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagerList = new ArrayList<>();
        viewManagerList.add(new VideoRecordButtonManager());
        viewManagerList.add(new ConversationListViewManager());
        viewManagerList.add(new ConversationViewManager(reactContext));
        return viewManagerList;
    }
}
