/*
 * Force-upgrade settings nested in ConfigEntity: an int flag, a title, content and a url.
 */
package cn.quavatro.carat.common.entity;

import java.io.Serializable;

public class ForceUpgradeEntity implements Serializable {

    public int enable;
    public String title;
    public String content;
    public String url;
}
