/*
 * Singleton that keeps the configuration most recently fetched from /system/config, for later
 * reads through getConfig.
 */
package cn.quavatro.carat.common.manager;

import cn.quavatro.carat.common.entity.ConfigEntity;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;

/**
 * 通用配置管理类　单例模式
 */
public class ConfigManager {

    private ConfigEntity config;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation happen once across threads.
     */
    private static class ConfigHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    private ConfigManager() {

    }

    public final static ConfigManager getInstance() {
        return ConfigHolder.INSTANCE;
    }

    /**
     * 从网络加载配置数据
     */
    public void fetchConfig() {
        new HttpRequest()
                .path("/system/config")
                .get(ConfigEntity.class)
                .subscribe(new GiftResponseSubscriber() {
                    @Override
                    public void onSuccess(Object responseData) {
                        config = (ConfigEntity) responseData;
                    }
                });
    }


    /**
     * Null until a fetchConfig request succeeds; a failed request keeps the previous value.
     */
    public ConfigEntity getConfig() {
        return config;
    }
}
