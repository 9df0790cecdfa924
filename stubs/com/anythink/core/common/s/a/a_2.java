// Stand-in for the ad SDK's internal preference notifier: tells the listener that the key changed.
package com.anythink.core.common.s.a;

import android.content.SharedPreferences;

public final class a_2 {
    public static void c(a_2 source, SharedPreferences.OnSharedPreferenceChangeListener listener, String key) {
        listener.onSharedPreferenceChanged(null, key);
    }
}
