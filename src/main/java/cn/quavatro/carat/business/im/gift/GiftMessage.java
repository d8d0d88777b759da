/*
 * Custom RongCloud message carrying a gift offer and its state, registered under the tag
 * carat:gift as stored and unread-counted content. It has three forms: JSON bytes built by encode
 * and read back by the byte-array constructor, a Parcel written by writeToParcel and read by the
 * Parcel constructor through CREATOR, and plain fields set by the full constructor. The type field
 * holds one of the four GIFT_STATE constants, and setType is the only way to change it after
 * construction.
 */
package cn.quavatro.carat.business.im.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.base.utils.log.Logger;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物消息类
 */
@MessageTag(value = "carat:gift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    /**
     * Gift states stored in type: 0 pending, 1 accepted, 2 denied, 3 expired. The byte constructor
     * keeps 0 when the JSON has no type key.
     */
    public static final int GIFT_STATE_SENDING_TYPE = 0;
    public static final int GIFT_STATE_ACCEPT_TYPE = 1;
    public static final int GIFT_STATE_DENY_TYPE = 2;
    public static final int GIFT_STATE_EXPIRED_TYPE = 3;

    private String id;
    private int giftId;
    private String giftName;
    private String giftCover;
    private int type = GIFT_STATE_SENDING_TYPE;

    /**
     * Defaults used when the JSON lacks wish, name or content: an empty wish and a generic
     * received-a-gift text.
     */
    private String giftMsg = "";
    private String content = "您收到了一件礼物！";

    //Parcel
    public GiftMessage(Parcel in) {

        // Reads fields in exactly the order writeToParcel writes them. Changing either order
        // without the other shifts every following field.
        id = ParcelUtils.readFromParcel(in);
        giftId = ParcelUtils.readIntFromParcel(in);
        giftName = ParcelUtils.readFromParcel(in);
        giftCover = ParcelUtils.readFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
        giftMsg = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    public GiftMessage(String id, int giftId, String giftName, String giftCover, int type, String giftMsg, String content) {
        this.id = id;
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftCover = giftCover;
        this.type = type;
        this.giftMsg = giftMsg;
        this.content = content;
    }

    public GiftMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Any absent key leaves its field at the declared default. A payload that is not valid
        // JSON is only logged, so every field keeps its default.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("id")) {
                id = jsonObj.optString("id");
            }
            if (jsonObj.has("gift_id")) {
                giftId = jsonObj.optInt("gift_id");
            }
            if (jsonObj.has("name")) {
                giftName = jsonObj.optString("name");
                // Builds the display text from the gift name, e.g. name Rose gives 您收到了一个Rose！. An
                // explicit content key, checked below, overrides it.
                content = "您收到了一个" + giftName + "！";
            }
            if (jsonObj.has("cover_url")) {
                giftCover = jsonObj.optString("cover_url");
            }
            if (jsonObj.has("type")) {
                type = jsonObj.optInt("type");
            }
            if (jsonObj.has("wish")) {
                giftMsg = jsonObj.optString("wish");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.optString("content");
            }
        } catch (JSONException e) {
            Logger.error("JSONException=" + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Writes every field under the same keys the byte constructor reads, so a message survives
        // encode then decode; giftMsg travels as wish.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("gift_id", giftId);
            jsonObj.put("name", giftName);
            jsonObj.put("cover_url", giftCover);
            jsonObj.put("type", type);
            jsonObj.put("wish", giftMsg);
            jsonObj.put("content", content);
        } catch (JSONException e) {
            Logger.error("encode=" + e.getMessage());
        }
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    // 将消息的各个属性依次写入 Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, giftId);
        ParcelUtils.writeToParcel(dest, giftName);
        ParcelUtils.writeToParcel(dest, giftCover);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, giftMsg);
        ParcelUtils.writeToParcel(dest, content);
    }

    // 通过反序列化得到一个该自定义消息类型的对象
    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {

        @Override
        public GiftMessage createFromParcel(Parcel source) {
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftCover() {
        return giftCover;
    }

    public int getType() {
        return type;
    }

    /**
     * Only mutator; it changes the state in memory and does not re-encode the message.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getGiftMsg() {
        return giftMsg;
    }
}
