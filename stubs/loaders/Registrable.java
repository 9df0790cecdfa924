// Stand-in for an image-loading library internal (never run by this program).
package loaders;

import android.content.res.AssetManager;

import com.bumptech.glide.load.data.e_2;

public interface Registrable {
    e_2 fetcherForAsset(AssetManager assetManager, String path);
}
