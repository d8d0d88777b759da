package cn.quavatro.carat.common.constant;

/**
 * 存储key
 */
public class PreferenceKeys {
    /**
     * 序列化用户数据存储key
     */
    public static final String userDataPickleKey = "USER_DATA_PICKLE_KEY";
}
