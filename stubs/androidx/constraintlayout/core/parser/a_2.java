// Stand-in for a library helper merged into the app's classes: B takes a value and keeps nothing, x makes a one-entry map.
package androidx.constraintlayout.core.parser;

import java.util.HashMap;

public final class a_2 {
    public static void B(Object value) {
    }

    public static HashMap x(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }
}
