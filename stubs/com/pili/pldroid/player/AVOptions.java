// Stand-in for PLDroidPlayer's AVOptions (com.pili.pldroid.player): the named integer options a player
// is configured with.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
