package app.svg;

import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import d.d.a.r.n.r;
import d.d.a.v.e;
import d.d.a.v.j.f;
import d.d.a.v.j.i;

public class SvgLayerListener implements e<PictureDrawable> {
    public SvgLayerListener() {
    }

    @Override
    public boolean a(r rVar, Object obj, i iVar, boolean z) {
        ((ImageView) (((f) iVar).a_4)).setLayerType(0, null);
        return false;
    }

    @Override
    public boolean a(PictureDrawable pictureDrawable, Object obj, i iVar, d.d.a.r.a aVar, boolean z) {
        ((ImageView) ((f) iVar).d()).setLayerType(1, null);
        return false;
    }
}
