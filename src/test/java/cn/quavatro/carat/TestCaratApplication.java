package cn.quavatro.carat;

import cn.quavatro.carat.common.channel.ChannelConfig;

import com.quavatro.ingkee.base.utils.DebugUtils;

/**
 * The application of every Robolectric run (Robolectric picks Test<AppName> by itself): Carat's
 * own application, with the backend stand-in on loopback as its server.
 */
public class TestCaratApplication extends CaratApplication {

    @Override
    public void onCreate() {
        // ChannelConfig reads the package while it loads, so the context it reads goes in first,
        // as CaratApplication.onCreate does before it first touches ChannelConfig.
        DebugUtils.initContext(this);
        ChannelConfig.SERVER_URL = carat.backend.BackendServer.get().url();
        super.onCreate();
    }
}
