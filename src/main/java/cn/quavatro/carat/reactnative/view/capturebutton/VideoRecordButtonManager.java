/*
 * Registers the capture button under the name VideoRecordButton and gives each new button a
 * listener that forwards its callbacks through ReactNativeModuleManager. Callbacks without values
 * send null as the payload. recordShort and recordEnd send a one-key map from timeMap, and
 * recordZoom builds its own map.
 */
package cn.quavatro.carat.reactnative.view.capturebutton;

import cn.quavatro.carat.reactnative.module.ReactNativeModuleManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Gives JS the capture button. Each capture callback reaches JS as an event of the same name; the
 * times and the zoom go under "time" and "zoom".
 */
public class VideoRecordButtonManager extends SimpleViewManager<VideoRecordButton> {
    public static final String REACT_CLASS = "VideoRecordButton";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected VideoRecordButton createViewInstance(ThemedReactContext reactContext) {
        // Each instance gets its own listener, but none of these listeners hold state, so all
        // buttons report in the same way.
        VideoRecordButton button = new VideoRecordButton(reactContext);
        button.setCaptureLisenter(new CaptureListener() {
            @Override
            public void takePictures() {
                ReactNativeModuleManager.sendMessageToReactNative("takePictures", null);
            }

            @Override
            public void recordShort(long time) {
                ReactNativeModuleManager.sendMessageToReactNative("recordShort", timeMap(time));
            }

            @Override
            public void recordStart() {
                ReactNativeModuleManager.sendMessageToReactNative("recordStart", null);
            }

            @Override
            public void recordEnd(long time) {
                ReactNativeModuleManager.sendMessageToReactNative("recordEnd", timeMap(time));
            }

            @Override
            public void recordZoom(float zoom) {
                WritableMap map = Arguments.createMap();
                // The float distance is widened to a double. It is negative when the finger has
                // moved below the press point.
                map.putDouble("zoom", zoom);
                ReactNativeModuleManager.sendMessageToReactNative("recordZoom", map);
            }

            @Override
            public void recordError() {
                ReactNativeModuleManager.sendMessageToReactNative("recordError", null);
            }
        });
        return button;
    }

    private WritableMap timeMap(long time) {
        WritableMap map = Arguments.createMap();
        // The millisecond count is stored as a double, which holds times in this range exactly.
        map.putDouble("time", time);
        return map;
    }
}
