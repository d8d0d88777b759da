/*
 * Serializable app settings that ConfigManager fetches from /system/config, with nested
 * force-upgrade and paid-video objects.
 */
package cn.quavatro.carat.common.entity;

import java.io.Serializable;

/**
 * 通用配置信息类
 */
public class ConfigEntity implements Serializable {
    public String auto_withdraw_content;
    public String look_remind;
    public String like_remind;
    public int apple_buy;
    public int blacklist;
    public int auto_withdraw;
    public int withdraw;
    public PayVideo pay_video;
    public ForceUpgradeEntity force_upgrade;
}
