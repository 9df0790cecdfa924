// Stand-in for a JSON library internal (never run by this program).
package json;

import com.google.gson.Gson;

public final class TreeAdapter {
    public Gson gson;
}
