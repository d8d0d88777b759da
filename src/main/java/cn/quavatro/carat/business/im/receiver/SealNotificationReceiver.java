/*
 * Receives the IM library's push callbacks. An arriving notification is only logged in debuggable
 * builds and left to the library. A tapped notification becomes a "route" event sent to the React
 * Native side, carrying the conversation's targetId, senderId and type name, posted on the main
 * thread after a 500 ms delay.
 */
package cn.quavatro.carat.business.im.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.quavatro.carat.reactnative.module.ReactNativeModuleManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 继承PushMessageReceiver，用于监听并接收push消息
 */
public class SealNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        if (DebugUtils.isDebuggable()){
            Logger.logWithTag("pushdebug","onNotificationMessageArrived---");
        }
        // Returning false leaves the arriving notification to the library's own handling.
        return false;
    }

    //此方法用于点击通知后自行处理跳转
    @Override
    public boolean onNotificationMessageClicked(Context context, final PushNotificationMessage message) {
        if (DebugUtils.isDebuggable()) {
            Logger.logWithTag("pushdebug", "onNotificationMessageClicked---");
        }
        // The event is built and sent half a second later on the main looper; message is final so
        // the Runnable can read it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WritableMap params = Arguments.createMap();
                // The JS side receives {type: "RCMessage", params: {targetId, senderId,
                // conversationType}}, with the conversation type given by its name.
                params.putString("type", "RCMessage");

                WritableMap routeParams = Arguments.createMap();
                routeParams.putString("targetId", message.getTargetId());
                routeParams.putString("senderId", message.getSenderId());
                routeParams.putString("conversationType", message.getConversationType().getName());
                params.putMap("params", routeParams);

                ReactNativeModuleManager.sendMessageToReactNative("route", params);
            }
        }, 500);
        // True reports the tap as handled here, so the library's own click handling is not used.
        return true;
    }
}
