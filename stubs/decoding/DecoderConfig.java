// Stand-in for an image-loading library internal (never run by this program).
package decoding;

import android.graphics.ImageDecoder;

import options.DecodeOptions;

public final class DecoderConfig implements ImageDecoder.OnHeaderDecodedListener {
    public DecoderConfig(int width, int height, DecodeOptions decodeOptions) {
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
    }
}
