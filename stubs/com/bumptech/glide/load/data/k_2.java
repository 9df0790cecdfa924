// Stand-in for an image-loading library internal (never run by this program).
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;

public final class k_2 implements e_2 {
    public k_2(AssetManager assetManager, String path, int kind) {
    }
}
