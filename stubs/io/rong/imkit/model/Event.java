// Stands in for RongCloud's IM kit (io.rong.imkit.model): events posted on RongContext's event bus.
package io.rong.imkit.model;

public class Event {

    /** The messages shown may have changed: the kit's lists load them again. */
    public static class MessageRefreshEvent {
    }
}
