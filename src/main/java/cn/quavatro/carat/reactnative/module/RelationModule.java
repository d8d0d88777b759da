package cn.quavatro.carat.reactnative.module;

import cn.quavatro.carat.common.manager.RongCloudHelper;

/**
 * Friend relations on the RongCloud side.
 */
public class RelationModule {

    /**
     * Removes the private conversation with targetId from the list; with isClear its messages are
     * cleared as well.
     */
    public void deleteFriend(String targetId, boolean isClear) {
        RongCloudHelper.removeConversation(targetId);
        if (isClear) {
            RongCloudHelper.clearMessages(targetId);
        }
    }
}
