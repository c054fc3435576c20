/*
 * Glide transcoder that turns a decoded SVG into a drawable by recording it into a Picture.
 */
package app.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
    public SvgDrawableTranscoder() {
    }

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
        // Records the SVG with no render options; the PictureDrawable replays that picture when
        // drawn.
        Picture picture = toTranscode.get().renderToPicture((RenderOptions) null);
        return new com.bumptech.glide.load.resource.SimpleResource<>(new PictureDrawable(picture));
    }
}
