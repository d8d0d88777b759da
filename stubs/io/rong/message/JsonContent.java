// Stands in for RongCloud's IM SDK (io.rong.message): the base of the built-in message types. A
// content keeps the JSON it was built from (what JS hands the app, or encode()'s bytes) and encode()
// returns it; the getters the app calls read their keys from it, and Gson (with which the app hands
// messages to JS) writes it as it is. Every built-in type is stored and counted as unread, as the
// app's own types are.
package io.rong.message;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.rong.imlib.model.MessageContent;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonContent extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private JSONObject json = new JSONObject();

    JsonContent() {
    }

    JsonContent(byte[] bytes) {
        try {
            json = new JSONObject(new String(bytes, UTF_8));
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        return json.toString().getBytes(UTF_8);
    }

    String get(String key) {
        return json.optString(key, null);
    }

    /** A null value leaves the key out. */
    void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "encode: " + e.getMessage());
        }
    }

    /** Named by each type's @JsonAdapter (Gson does not inherit it). */
    static final class GsonForm extends TypeAdapter<JsonContent> {
        @Override
        public void write(JsonWriter out, JsonContent content) throws IOException {
            out.jsonValue(content.json.toString());
        }

        @Override
        public JsonContent read(JsonReader in) {
            throw new UnsupportedOperationException("a content is rebuilt through its byte[] constructor");
        }
    }
}
