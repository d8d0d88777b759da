/*
 * Custom IM message content for a short video, registered under "carat:video" as persisted and
 * counted. It carries a video id, status, type, duration, an MP4 URL and a cover URL. encode and
 * the byte[] constructor convert these to and from a UTF-8 JSON object with the same six keys.
 * writeToParcel and the Parcel constructor copy them in a fixed order that both sides must keep.
 * The int constants name the values used for type, read state and status.
 */
package cn.quavatro.carat.business.im.svideo;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "carat:video", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ShortVideoMessage extends MessageContent {

    private String video_id;
    private int status;//1是红包

    private int type;
    public static final int VIDEO_TYPE_CHAT = 0;

    private int duration;

    private String mp4_url;

    private String cover_url;

    /**
     * The read-state values run from 0 to 4; VIDEO_STATE_READ_TYPE and VIDEO_STATE_RED_ENVELOPE
     * are both 1, so a bare int cannot show which group it belongs to.
     */
    public static final int VIDEO_STATE_UNREAD_TYPE = 0;

    public static final int VIDEO_STATE_READ_TYPE = 1;

    public static final int VIDEO_STATE_DESTROY_TYPE = 2;

    public static final int VIDEO_STATE_EXPIRED_TYPE = 3;

    public static final int VIDEO_STATE_DESTROY_FILE_TYPE = 4;

    public static final int VIDEO_STATE_RED_ENVELOPE = 1;

    public ShortVideoMessage(String video_id, int status, int type, int duration, String mp4_url, String cover_url) {
        super();
        this.video_id = video_id;
        this.status = status;
        this.type = type;
        this.duration = duration;
        this.mp4_url = mp4_url;
        this.cover_url = cover_url;
    }

    /**
     * Absent keys leave a field at null or 0. optInt and optString convert mismatched values
     * instead of throwing: {"duration":"15"} gives 15.
     */
    public ShortVideoMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // The whole string is parsed before any field is set, so malformed JSON is only logged
            // and leaves every field at its default.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("video_id")) {
                this.video_id = jsonObj.optString("video_id");
            }
            if (jsonObj.has("status")) {
                this.status = jsonObj.optInt("status");
            }
            if (jsonObj.has("type")) {
                this.type = jsonObj.optInt("type");
            }
            if (jsonObj.has("duration")) {
                this.duration = jsonObj.optInt("duration");
            }
            if (jsonObj.has("mp4_url")) {
                this.mp4_url = jsonObj.optString("mp4_url");
            }
            if (jsonObj.has("cover_url")) {
                this.cover_url = jsonObj.optString("cover_url");
            }
        } catch (JSONException e) {
            com.quavatro.ingkee.base.utils.log.Logger.log("JSONException=" + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Putting a null String removes the key rather than writing null, so a missing id or
            // URL is left out of the JSON and read back as null.
            jsonObj.put("video_id", video_id);
            jsonObj.put("status", status);
            jsonObj.put("type", type);
            jsonObj.put("duration", duration);
            jsonObj.put("mp4_url", mp4_url);
            jsonObj.put("cover_url", cover_url);
        } catch (JSONException e) {
            com.quavatro.ingkee.base.utils.log.Logger.log("encode=" + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null is returned only when UTF-8 encoding throws.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ShortVideoMessage(Parcel in) {

        // The read order must match writeToParcel exactly: a string, three ints, then two strings.
        this.video_id = ParcelUtils.readFromParcel(in);
        this.status = ParcelUtils.readIntFromParcel(in);
        this.type = ParcelUtils.readIntFromParcel(in);
        this.duration = ParcelUtils.readIntFromParcel(in);
        this.mp4_url = ParcelUtils.readFromParcel(in);
        this.cover_url = ParcelUtils.readFromParcel(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, video_id);
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, mp4_url);
        ParcelUtils.writeToParcel(dest, cover_url);
    }

    /**
     * Lets the platform rebuild the message through the Parcel constructor above.
     */
    public static final Creator<ShortVideoMessage> CREATOR = new Creator<ShortVideoMessage>() {

        @Override
        public ShortVideoMessage createFromParcel(Parcel source) {
            return new ShortVideoMessage(source);
        }

        @Override
        public ShortVideoMessage[] newArray(int size) {
            return new ShortVideoMessage[size];
        }
    };

    public String getVideo_id() {
        return video_id;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public String getMp4_url() {
        return mp4_url;
    }

    public String getCover_url() {
        return cover_url;
    }

}
