package app.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import d.d.a.r.h;
import d.d.a.r.n.w;
import d.d.a.r.p.i.e;
import d.e.a.f;
import d.e.a.g;

public class SvgDrawableTranscoder implements e<g, PictureDrawable> {
    public SvgDrawableTranscoder() {
    }

    @Override
    public w<PictureDrawable> a(w<g> wVar, h hVar) {
        // Renders the parsed document to a Picture with a null argument, then wraps it so the
        // result can be drawn as a PictureDrawable.
        Picture picture = wVar.get().a((f) null);
        return new d.d.a.r.p.b<>(new PictureDrawable(picture));
    }
}
