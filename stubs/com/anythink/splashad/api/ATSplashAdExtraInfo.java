// Stand-in for the ad SDK's splash dismiss details (nothing read from it).
package com.anythink.splashad.api;

public final class ATSplashAdExtraInfo {
}
