// Stand-in for an image-loading library internal (never run by this program).
package loaders;

import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

public interface Decodable {
    e_2 fetcherForUri(Uri uri);
}
