// Stand-in for an image-loading library internal (never run by this program).
package com.bumptech.glide.load.data;

import android.content.ContentResolver;
import android.net.Uri;

public final class a_2 implements e_2 {
    public a_2(ContentResolver contentResolver, Uri uri, int kind) {
    }
}
