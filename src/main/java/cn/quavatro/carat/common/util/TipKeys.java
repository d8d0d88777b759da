/*
 * Holds two string constants that name tips; it has no behaviour.
 */
package cn.quavatro.carat.common.util;

public class TipKeys {
    public static final String buyShortVideoTips = "BUY_SHORT_VIDEO_TIPS";
    public static final String beBotheredBeautyTips = "BE_BOTHERED_BEAUTY_TIPS";
}
