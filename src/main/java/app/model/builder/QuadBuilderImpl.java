/*
 * Turns quad settings into a Model: buildQuad puts one quad in the model, and buildQuads gives
 * each settings entry its own node, with the node id set from the entry's label, holding one quad.
 * Both dispatch on the exact runtime class, so only an instance of Settings.ExtendedSettings
 * itself goes to addTexturedQuad, and everything else, including its subclasses, goes to addQuad.
 * Each add method builds a material, opens a GL_TRIANGLES part on the shared ModelBuilder and
 * emits one rect from four VertexInfo corners, so it may only run between begin and end on that
 * builder.
 */
package app.model.builder;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.render.material.MappedMaterial;
import app.model.loader.scene.ModelResource;
import app.render.scene.model.attribute.TextureAttr;
import app.render.texture.GdxTexture;
import scene.MaterialSource;
import scene.component.type.TextureComponent;
import model.config.Settings;

public final class QuadBuilderImpl implements TextureComponent {
    /**
     * Shared by every build call; begin and end bracket each call, so one instance builds one
     * model at a time.
     */
    public final ModelBuilder modelBuilder;

    public QuadBuilderImpl() {
        this.modelBuilder = new ModelBuilder();
    }

    /**
     * Corner positions come from scales[0..3], and the single normal settings.scale is used for
     * all four corners. scales must hold at least four entries, and tints must too when flagged.
     */
    public final void addQuad(final Settings settings) {
        final MappedMaterial material = new MappedMaterial(
            new BlendingAttribute(
                GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA
            )
        );

        // A depth function of 0 turns depth testing off in libGDX, so a disabled quad is drawn
        // without depth testing; enabled quads pass where their depth is less than or equal to the
        // stored depth.
        if (settings.enabled) {
            material.set(new DepthTestAttribute(GL20.GL_LEQUAL));
        } else
            material.set(new DepthTestAttribute(0));

        // When flagged, per-vertex colours come from tints; otherwise one material diffuse colour
        // from tint covers the whole quad.
        if (!settings.flagged)
            material.set(
                ColorAttribute.createDiffuse(
                    settings.tint.alpha,
                    settings.tint.red,
                    settings.tint.green,
                    settings.tint.blue
                )
            );

        final MeshPartBuilder builder = modelBuilder.part(
            settings.label,
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            material
        );
        final VertexInfo[] vertexInfo = new VertexInfo[]{
            new VertexInfo(),
            new VertexInfo(),
            new VertexInfo(),
            new VertexInfo()
        };

        for (int i = 0; i < 4; i++) {
            vertexInfo[i].setPos(
                settings.scales[i].x,
                settings.scales[i].y,
                settings.scales[i].z
            );
            vertexInfo[i].setNor(
                settings.scale.x,
                settings.scale.y,
                settings.scale.z
            );

            if (settings.flagged) {
                vertexInfo[i].setCol(
                    settings.tints[i].alpha,
                    settings.tints[i].red,
                    settings.tints[i].green,
                    settings.tints[i].blue
                );
            }
        }

        // rect takes its corners in the order 00, 10, 11, 01, so scales[0..3] must run round the
        // quad in that order for the two triangles to cover it.
        builder.rect(
            vertexInfo[0],
            vertexInfo[1],
            vertexInfo[2],
            vertexInfo[3]
        );
    }

    /**
     * Uses the same vertex layout as addQuad plus texture coordinates from points[0..3]. Unlike
     * addQuad, it sets blending only when locked and touches depth testing only to switch it off.
     */
    public final void addTexturedQuad(final Settings.ExtendedSettings extended) {
        final MappedMaterial material = new MappedMaterial();

        if (extended.style != null) {
            // The style's texture must be a GdxTexture or the cast throws; the region is cut from
            // uvMin to uvMax of that texture.
            final Texture texture = ((GdxTexture) extended.style.texture).texture;
            final TextureRegion region = new TextureRegion(
                texture,
                extended.style.uvMin.x,
                extended.style.uvMin.y,
                extended.style.uvMax.x,
                extended.style.uvMax.y
            );

            material.set(new TextureAttr(TextureAttribute.Diffuse, region));

            // manage hands the texture to the model, so disposing the model also disposes the
            // texture; inactive styles leave ownership where it was.
            if (extended.active)
                modelBuilder.manage(texture);
        }

        if (!extended.flagged)
            material.set(
                ColorAttribute.createDiffuse(
                    extended.tint.alpha,
                    extended.tint.red,
                    extended.tint.green,
                    extended.tint.blue
                )
            );

        if (!extended.enabled)
            material.set(new DepthTestAttribute(0));

        // Shaders that honour AlphaTest discard fragments with alpha below 0.01.
        material.set(
            new FloatAttribute(
                FloatAttribute.AlphaTest,
                0.01f
            )
        );

        // When locked, blending is enabled with extended.alpha as the opacity.
        if (extended.locked) {
            material.set(
                new BlendingAttribute(
                    true,
                    extended.alpha
                )
            );
        }

        final MeshPartBuilder builder = modelBuilder.part(
            extended.label,
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates,
            material
        );
        final VertexInfo[] vertexInfo = new VertexInfo[]{
            new VertexInfo(),
            new VertexInfo(),
            new VertexInfo(),
            new VertexInfo()
        };

        for (int i = 0; i < 4; i++) {
            vertexInfo[i].setPos(
                extended.scales[i].x,
                extended.scales[i].y,
                extended.scales[i].z
            );
            vertexInfo[i].setUV(
                extended.points[i].x,
                extended.points[i].y
            );
            vertexInfo[i].setNor(
                extended.scale.x,
                extended.scale.y,
                extended.scale.z
            );

            if (extended.flagged) {
                vertexInfo[i].setCol(
                    extended.tints[i].alpha,
                    extended.tints[i].red,
                    extended.tints[i].green,
                    extended.tints[i].blue
                );
            }
        }

        builder.rect(
            vertexInfo[0],
            vertexInfo[1],
            vertexInfo[2],
            vertexInfo[3]
        );
    }

    @Override
    public MaterialSource buildQuad(final String name, final Settings settings) {
        modelBuilder.begin();

        // This is an exact class check, so a subclass of ExtendedSettings takes the plain addQuad
        // path.
        if (settings.getClass() == Settings.ExtendedSettings.class) {
            final Settings.ExtendedSettings extended = (Settings.ExtendedSettings) settings;

            addTexturedQuad(extended);
        } else {
            addQuad(settings);
        }

        final Model model = modelBuilder.end();

        return new ModelResource(model, name, false);
    }

    @Override
    public MaterialSource buildQuads(final String name, final Iterable<Settings> settings) {
        modelBuilder.begin();

        // A null iterable throws here; an empty one yields a model with no nodes.
        for (final Settings info: settings) {
            // node() starts a new node on each pass, so the quad part added next is the only part
            // in it; duplicate labels give duplicate node ids.
            modelBuilder.node().id = info.label;

            if (info.getClass() == Settings.ExtendedSettings.class) {
                final Settings.ExtendedSettings extended = (Settings.ExtendedSettings) info;

                addTexturedQuad(extended);
            } else {
                addQuad(info);
            }
        }

        final Model model = modelBuilder.end();

        return new ModelResource(model, name, false);
    }
}
