// Stand-in for the ad SDK's load/show error (the stand-in ads never fail).
package com.anythink.core.api;

public final class AdError {
    public String getDesc() {
        return "no ad";
    }
}
