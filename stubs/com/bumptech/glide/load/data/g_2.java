// Stand-in for an image-loading library internal (never run by this program).
package com.bumptech.glide.load.data;

public interface g_2 {
    Object a();

    void b();
}
