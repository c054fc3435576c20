/*
 * Builds one Model of line primitives: each line config and each ellipse config becomes its own
 * GL_LINES part with a diffuse-colour material made from its tint, all added between a single
 * begin and end on the shared ModelBuilder. Line parts come first, then ellipse parts. A null
 * iterable adds nothing, so two nulls give a model with no parts. The result is wrapped in a
 * ModelResource under the caller's name.
 */
package app.model.builder;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;

import app.render.material.MappedMaterial;
import app.model.loader.scene.ModelResource;
import scene.MaterialSource;
import scene.component.type.TransformComponent;
import model.config.EmitterConfig;
import model.config.ParticleBase;

public final class LineEllipseBuilderImpl implements TransformComponent {
    /**
     * Shared across calls; since each call brackets its work in begin and end, calls on one
     * instance must run one at a time.
     */
    public final ModelBuilder modelBuilder;

    public LineEllipseBuilderImpl() {
        this.modelBuilder = new ModelBuilder();
    }

    @Override
    public MaterialSource buildLinesAndEllipses(final String name, final Iterable<ParticleBase> lines, final Iterable<EmitterConfig> ellipses) {
        modelBuilder.begin();

        if (lines != null) {
            for (final ParticleBase config: lines) {
                // A config without a name falls back to internal_line, so several unnamed lines
                // share one part id.
                final String part = config.name != null
                    ? config.name
                    : "internal_line";


                final MeshPartBuilder builder = modelBuilder.part(
                    part,
                    GL20.GL_LINES,
                    Usage.Position | Usage.ColorUnpacked | Usage.Normal,
                    new MappedMaterial(
                        ColorAttribute.createDiffuse(
                            config.tint.alpha,
                            config.tint.red,
                            config.tint.green,
                            config.tint.blue
                        )
                    )
                );

                // Draws one segment from the point held in config.scale to the point held in
                // config.rotation.
                builder.line(
                    config.scale.x,
                    config.scale.y,
                    config.scale.z,
                    config.rotation.x,
                    config.rotation.y,
                    config.rotation.z
                );
            }
        }

        if (ellipses != null) {
            for (final EmitterConfig config: ellipses) {
                final String part = config.name != null
                    ? config.name
                    : "internal_ellipse";

                final MeshPartBuilder builder = modelBuilder.part(
                    part,
                    GL20.GL_LINES,
                    Usage.Position | Usage.ColorUnpacked | Usage.Normal,
                    new MappedMaterial(
                        ColorAttribute.createDiffuse(
                            config.tint.alpha,
                            config.tint.red,
                            config.tint.green,
                            config.tint.blue
                        )
                    )
                );

                // EllipseShapeBuilder reads these arguments by position as width, height, inner
                // width, inner height, number of divisions, centre x/y/z, normal x/y/z, and start
                // and end angle in degrees, so config.pointCount sets the number of divisions.
                EllipseShapeBuilder.build(
                    builder,
                    config.velocity,
                    config.acceleration,
                    config.gravity,
                    config.wind,
                    config.pointCount,
                    config.scale.x,
                    config.scale.y,
                    config.scale.z,
                    config.rotation.x,
                    config.rotation.y,
                    config.rotation.z,
                    config.angleRange.x,
                    config.angleRange.y
                );
            }
        }

        final Model model = modelBuilder.end();

        return new ModelResource(model, name, false);
    }
}
