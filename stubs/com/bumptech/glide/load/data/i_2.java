// Stand-in for an image-loading library internal (never run by this program).
package com.bumptech.glide.load.data;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import util.ImageSourceStream;

public final class i_2 {
    public Object o;

    public i_2(ImageSourceStream stream, ArrayPool arrayPool) {
    }
}
