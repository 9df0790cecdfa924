// Stand-in for the ad SDK's shown-ad info: one fresh show id per show.
package com.anythink.core.api;

import java.util.UUID;

public final class ATAdInfo {
    private final String showId = UUID.randomUUID().toString();

    public String getShowId() {
        return showId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{showId=" + showId + "}";
    }
}
