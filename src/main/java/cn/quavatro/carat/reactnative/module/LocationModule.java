/*
 * Gets a single device position for JavaScript with the AMap location client. The constructor
 * creates the client from ReactNativeModuleManager.applicationContext, so that context must be set
 * first, and installs default continuous settings and a listener. startLocation stores the two
 * callbacks, switches the shared option to one-shot mode and starts the client. The listener stops
 * the client on the first fix and reports the city and coordinates, or an error. Callbacks live in
 * fields, so calling startLocation again before a fix replaces the first pair. destroy nulls the
 * client, leaving nothing for a later startLocation to use.
 */
package cn.quavatro.carat.reactnative.module;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.growingio.android.sdk.agent.VdsAgent;

public class LocationModule {
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private Callback successCallback;
    private Callback errorCallback;

    public LocationModule() {
        initLocationClient();
    }

    public void startLocation(Callback successCallback, Callback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;

        // This changes the single shared option object in place, so after the first call the
        // client stays in one-shot mode with the 20 s timeout for all later calls.
        configureOnceLocation();

        locationClient.setLocationOption(clientOption);
        locationClient.startLocation();
    }

    private void stopLocation() {
        // This is private and is only reached from the listener, after a fix arrives.
        locationClient.stopLocation();
    }

    public void destroy() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption createDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        option.setGpsFirst(false);//可选，设置是否gps优先
        option.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        option.setInterval(2000);//可选，设置定位间隔
        option.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        option.setOnceLocation(false);//可选，设置是否单次定位
        option.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        option.setSensorEnable(false);//可选，设置是否使用传感器
        option.setWifiScan(true); //可选，设置是否开启wifi扫描
        option.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return option;
    }

    private void configureOnceLocation() {
        clientOption.setOnceLocation(true);//设置单次定位
        clientOption.setSensorEnable(true);
        clientOption.setOnceLocationLatest(true);
        try {
            clientOption.setHttpTimeOut(20000);//设置网络请求超时时间
        } catch (Throwable e) {
            e.printStackTrace();
        }
        clientOption.setMockEnable(false); //不允许模拟位置

    }

    //初始化定位
    private void initLocationClient() {
        locationClient = new AMapLocationClient(ReactNativeModuleManager.applicationContext);
        // The default is continuous mode with a 2000 ms interval, and it applies only until the
        // first startLocation overrides it.
        clientOption = createDefaultOption();
        locationClient.setLocationOption(clientOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initLocationClient registers it.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            VdsAgent.onLocationChanged(this, loc);
            // The client is stopped before reporting, so no further fixes arrive for the same pair
            // of callbacks.
            LocationModule.this.stopLocation();
            if (null != loc) {
                WritableMap writableMap = Arguments.createMap();
                // An error code of 0 counts as success. Otherwise the SDK's error text goes to
                // errorCallback as a plain string, not as a map.
                if(loc.getErrorCode() == 0) {
                    writableMap.putString("city", loc.getCity());
                    writableMap.putDouble("longitude", loc.getLongitude());
                    writableMap.putDouble("latitude", loc.getLatitude());
                    successCallback.invoke(writableMap);
                } else {
                    errorCallback.invoke(loc.getErrorInfo());
                }
            } else {
                errorCallback.invoke("定位失败，loc is null");
            }
        }
    };
}
