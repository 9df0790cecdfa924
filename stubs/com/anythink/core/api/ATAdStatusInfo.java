// Stand-in for the ad SDK's ad status: whether an ad is loaded and not yet shown.
package com.anythink.core.api;

public final class ATAdStatusInfo {
    private final boolean ready;

    public ATAdStatusInfo(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
