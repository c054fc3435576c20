/*
 * Static helpers whose only state is one shared ScreenMetrics. They cover screen metrics, capture
 * textures, vertex layouts from a format mask, a stable sort over the start of a short array, and
 * the vertex and fragment sources of three quality levels. Each fragment getter takes its level's
 * text from a new QualityShaderProvider and passes it through withFunctions.
 */
package render.shader.texture.util;

import app.poi.map.MapController;
import app.render.ScreenMetrics;
import app.render.shader.providers.QualityShaderProvider;
import app.render.texture.GdxTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import scene.model.VertexAttribute2;
import scene.texture.Texture2;
import render.shader.vertex.DefaultVertexShader;
import render.shader.vertex.GouraudVertexShader;
import render.shader.vertex.ReflectionVertexShader;

import java.util.ArrayList;
import java.util.List;

import java.util.Arrays;

/**
 * The engine's shared helpers, reached by the engine code under this name: the current screen
 * metrics and the sort of vertex index arrays.
 */
public final class Closeables
{
    /**
     * Every caller gets this same object, so a reference kept from one call is the one that later
     * calls update.
     */
    private static final ScreenMetrics SCREEN = new ScreenMetrics();

    private Closeables()
    {
    }

    /** The screen metrics, brought up to date. */
    public static ScreenMetrics getScreenMetrics()
    {
        SCREEN.update();
        return SCREEN;
    }

    /** Orders two values of a short array. */
    /** An empty texture of the given size, to receive a captured frame. */
    public static Texture2 createTexture(int width, int height)
    {
        // RGBA8888 holds four bytes per pixel, so a 1920 by 1080 capture takes about 8.3 MB of
        // pixel data.
        return new GdxTexture(new Texture(width, height, Pixmap.Format.RGBA8888));
    }

    /**
     * The vertex layout of a mesh format mask, in vertex order: 0x1 position, 0x2 normal, 0x4 the
     * first texture coordinates, 0x8 the second.
     */
    public static VertexAttribute2[] createAttributes(int mask)
    {
        // Attributes are added in bit order, so mask 0x5 gives position, then the first texture
        // coordinates. A mask with none of the four bits set gives an empty array, and higher bits
        // are ignored.
        List<VertexAttribute2> attributes = new ArrayList<>();
        if ((mask & 0x1) != 0) attributes.add(VertexAttribute2.position());
        if ((mask & 0x2) != 0) attributes.add(VertexAttribute2.normal());
        if ((mask & 0x4) != 0) attributes.add(VertexAttribute2.texCoord(0));
        if ((mask & 0x8) != 0) attributes.add(VertexAttribute2.texCoord(1));
        return attributes.toArray(new VertexAttribute2[0]);
    }

    public interface ShortComparator
    {
        int compare(short first, short second);
    }

    /** Sorts the first count values of the array in the comparator's order; equal values keep their order. */
    public static void sort(short[] values, int count, ShortComparator comparator)
    {
        // Only the first count entries are boxed and sorted; the rest of the array is left as it
        // is. count must not exceed values.length.
        Short[] boxed = new Short[count];
        for (int i = 0; i < count; i++)
        {
            boxed[i] = values[i];
        }
        // Arrays.sort with a comparator is guaranteed stable, and that is what keeps equal values
        // in order. There is no comparator overload for a short array, hence the boxing.
        Arrays.sort(boxed, (first, second) -> comparator.compare(first, second));
        for (int i = 0; i < count; i++)
        {
            values[i] = boxed[i];
        }
    }

    /** The vertex source of the low quality level (per-vertex light and reflection). */
    public static String defaultVert()
    {
        return ReflectionVertexShader.source;
    }

    /** The vertex source of the medium quality level (Gouraud light). */
    public static String mediumVert()
    {
        return GouraudVertexShader.source;
    }

    /** The vertex source of the high quality level (per-pixel light). */
    public static String highVert()
    {
        return DefaultVertexShader.source;
    }

    /**
     * The low quality fragment source with the shading model's BRDF functions placed before
     * main(). The quality sources compute their own reflection term and hold no specular block, so
     * the specular part has no place in them.
     */
    public static String defaultFrag(String brdf, String specularPart)
    {
        return withFunctions(new QualityShaderProvider().getProvider(MapController.Quality.LOW).fragmentPath, brdf);
    }

    /** As defaultFrag, for the medium quality fragment source. */
    public static String mediumFrag(String brdf, String specularPart)
    {
        return withFunctions(new QualityShaderProvider().getProvider(MapController.Quality.MEDIUM).fragmentPath, brdf);
    }

    /** As defaultFrag, for the high quality fragment source. */
    public static String highFrag(String brdf, String specularPart)
    {
        return withFunctions(new QualityShaderProvider().getProvider(MapController.Quality.HIGH).fragmentPath, brdf);
    }

    private static String withFunctions(String fragment, String functions)
    {
        // The functions go right before the first exact "void main()". So "uniform x; void
        // main(){}" becomes "uniform x; " plus the functions plus "void main(){}". A source
        // without that exact text, such as one written "void main (void)", gets the functions in
        // front of everything.
        int main = fragment.indexOf("void main()");
        return main < 0 ? functions + fragment : fragment.substring(0, main) + functions + fragment.substring(main);
    }
}
