// Stand-in for an image-loading library internal (never run by this program).
package com.bumptech.glide;

import java.util.Map;

public final class f_2 {
    public Map a;
}
