package cn.quavatro.carat.business.im.svideo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Play states of short-video messages in this run, by message id. PLShortFragment puts "PLAYER"
 * when a video's first frame is shown; ShortVideoMessageProvider reads it, so a played message shows
 * as read before its stored extra is read back.
 */
public class VideoMessageStates {

    public static final Map<Integer, String> stateMap = new ConcurrentHashMap<>();
}
