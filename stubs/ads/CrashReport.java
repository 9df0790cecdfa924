// Stand-in for the crash collector's crash report body: the JSON that enrichers add to.
package ads;

import org.json.JSONObject;

public final class CrashReport {
    public final JSONObject data = new JSONObject();
}
