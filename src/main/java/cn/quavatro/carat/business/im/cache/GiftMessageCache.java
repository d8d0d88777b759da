/*
 * Persists one map per conversation target id, from gift id to gift type, in PickleCache. saveGift
 * loads the stored map, adds or overwrites one entry, and saves the whole map back.
 */
package cn.quavatro.carat.business.im.cache;

import cn.quavatro.carat.common.util.PickleCache;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GiftMessageCache {

    private static final String KEY_PREFIX = "GIFT_MESSAGE_PICKLE_KEY_";

    @SuppressWarnings("unchecked")
    public static Map<String, Integer> getGifts(String targetId) {
        // The TypeToken lets the stored value load as Map<String, Integer>. A null result, meaning
        // nothing stored yet, is handled by saveGift.
        return (Map<String, Integer>) PickleCache.getPickle().load(KEY_PREFIX + targetId,  new TypeToken<Map<String, Integer>>(){}.getType());
    }

    public static void saveGift(String giftId, int type, String targetId) {
        Map<String, Integer> cache = getGifts(targetId);
        if (cache == null) {
            cache = new HashMap<>();
        }
        // A repeated gift id overwrites its type. For example, saving "g1" with type 2 for target
        // "u9" stores {"g1":2} under GIFT_MESSAGE_PICKLE_KEY_u9.
        cache.put(giftId, type);
        PickleCache.getPickle().save(KEY_PREFIX + targetId, cache);
    }
}
