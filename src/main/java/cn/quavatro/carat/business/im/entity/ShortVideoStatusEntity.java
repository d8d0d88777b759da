/*
 * Read-only, serializable status of a short video. Its six private fields have getters but no
 * setters or constructor, so nothing in the class itself assigns them.
 */
package cn.quavatro.carat.business.im.entity;

import java.io.Serializable;

/**短视频状态
 * 
 * */
public class ShortVideoStatusEntity implements Serializable{
	private String video_id;
	private int status;
	private int type;
	private String mp4_url;
	private String cover_url;
	private int duration;
	
	
	/**短视频ID*/
	public String getVideo_id() {
		return video_id;
	}
	/**短视频状态*/
	public int getStatus() {
		return status;
	}
	/**短视频类型*/
	public int getType() {
		return type;
	}
	/**短视频链接*/
	public String getMp4_url() {
		return mp4_url;
	}
	/**短视频封面*/
	public String getCover_url() {
		return cover_url;
	}
	/**短视频时长*/
	public int getDuration() {
		return duration;
	}
}
