// Stand-in for GrowingIO's Configuration (com.growingio.android.sdk.collection): holds the settings the
// app hands to GrowingIO.startWithConfiguration.
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean useId;
    boolean trackAllFragments;
    String channel;

    public Configuration useID() {
        useId = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public String toString() {
        return "useID=" + useId + " trackAllFragments=" + trackAllFragments + " channel=" + channel;
    }
}
