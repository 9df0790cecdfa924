// Stand-in for an image-loading library internal (never run by this program).
package loader;

import android.content.res.AssetManager;
import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

public interface Registrable {
    e_2 openUri(Uri uri);

    e_2 openAsset(AssetManager assetManager, String path);

    Loader buildLoader(LoaderArgs args);
}
