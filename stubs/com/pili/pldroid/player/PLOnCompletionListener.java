// Stand-in for PLDroidPlayer's PLOnCompletionListener (com.pili.pldroid.player): hears the end of playback.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
