/*
 * Paid-video entry of ConfigEntity: an MP4 url and a cover url.
 */
package cn.quavatro.carat.common.entity;

import java.io.Serializable;

public class PayVideo implements Serializable{
    public String mp4_url;
    public String cover_url;
}
