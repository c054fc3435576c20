package app.svg;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SvgLayerListener implements RequestListener<PictureDrawable> {
    public SvgLayerListener() {
    }

    @Override
    public boolean onLoadFailed(GlideException rVar, Object obj, Target<PictureDrawable> iVar, boolean z) {
        ((ImageView) (((ImageViewTarget<?>) iVar).getView())).setLayerType(0, null);
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable pictureDrawable, Object obj, Target<PictureDrawable> iVar, com.bumptech.glide.load.DataSource aVar, boolean z) {
        ((ImageView) ((ImageViewTarget<?>) iVar).getView()).setLayerType(1, null);
        return false;
    }
}
