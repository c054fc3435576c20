/*
 * Registers one factory per component interface, seven in all, into the factories map inherited
 * from ComponentRegistry. For each interface, the constructor makes a single builder or source up
 * front and wraps it in a provider whose create() returns it through the matching static resolve
 * method. Because every resolve method returns its argument unchanged, each key yields the same
 * shared object on every request, together with the ModelBuilder that object holds.
 */
package app.model.provider;

import app.model.builder.BoxBuilderImpl;
import app.model.builder.LineEllipseBuilderImpl;
import app.model.builder.ModelSourceImpl;
import app.model.builder.PlainModelSourceImpl;
import app.model.builder.QuadBuilderImpl;
import app.model.builder.TexturedQuadBuilderImpl;
import app.model.merge.MeshMerger;
import scene.component.ComponentRegistry;
import scene.component.type.MaterialComponent;
import scene.component.type.ModelComponent;
import scene.component.type.ShaderComponent;
import scene.component.type.TextureComponent;
import scene.component.type.TransformComponent;
import scene.component.type.ModelSource;
import scene.component.animation.AnimationComponent;

public class DefaultProviderRegistry extends ComponentRegistry {
    public DefaultProviderRegistry() {
        // Keys and implementations pair as follows: ModelComponent gets the plain model source,
        // ShaderComponent the box builder, TransformComponent the line and ellipse builder,
        // TextureComponent the quad builder, MaterialComponent the textured quad builder, and
        // AnimationComponent a MeshMerger.
        final ModelComponent plainModelSource = new PlainModelSourceImpl();
        final PlainModelSourceProvider plainModelSourceProvider = new PlainModelSourceProvider(plainModelSource);

        factories.put(ModelComponent.class, plainModelSourceProvider);

        // Builders are created once per registry, so two registries hold separate instances while
        // callers of one registry share them.
        final ShaderComponent boxBuilder = new BoxBuilderImpl();
        final BoxBuilderProvider boxBuilderProvider = new BoxBuilderProvider(boxBuilder);

        factories.put(ShaderComponent.class, boxBuilderProvider);

        final TransformComponent lineEllipseBuilder = new LineEllipseBuilderImpl();
        final LineEllipseBuilderProvider lineEllipseBuilderProvider = new LineEllipseBuilderProvider(lineEllipseBuilder);

        factories.put(TransformComponent.class, lineEllipseBuilderProvider);

        final ModelSource modelSource = new ModelSourceImpl();
        final ModelSourceProvider modelSourceProvider = new ModelSourceProvider(modelSource);

        factories.put(ModelSource.class, modelSourceProvider);

        final TextureComponent quadBuilder = new QuadBuilderImpl();
        final QuadBuilderProvider quadBuilderProvider = new QuadBuilderProvider(quadBuilder);

        factories.put(TextureComponent.class, quadBuilderProvider);

        final MaterialComponent texturedQuadBuilder = new TexturedQuadBuilderImpl();
        final TexturedQuadBuilderProvider texturedQuadBuilderProvider = new TexturedQuadBuilderProvider(texturedQuadBuilder);

        factories.put(MaterialComponent.class, texturedQuadBuilderProvider);

        final AnimationComponent spriteBuilder = new MeshMerger();
        final SpriteBuilderProvider spriteBuilderProvider = new SpriteBuilderProvider(spriteBuilder);

        factories.put(AnimationComponent.class, spriteBuilderProvider);
    }

    /**
     * Identity pass-through used by BoxBuilderProvider.create(); the other resolve methods below
     * do the same for their own providers.
     */
    public static ShaderComponent resolveBoxBuilder(final ShaderComponent boxBuilder) {
        return boxBuilder;
    }

    public static TransformComponent resolveLineEllipseBuilder(final TransformComponent lineEllipseBuilder) {
        return lineEllipseBuilder;
    }

    public static ModelSource resolveModelSource(final ModelSource modelSource) {
        return modelSource;
    }

    public static ModelComponent resolvePlainModelSource(final ModelComponent modelSource) {
        return modelSource;
    }

    public static TextureComponent resolveQuadBuilder(final TextureComponent quadBuilder) {
        return quadBuilder;
    }

    public static MaterialComponent resolveTexturedQuadBuilder(final MaterialComponent texturedQuadBuilder) {
        return texturedQuadBuilder;
    }

    public static AnimationComponent resolveSpriteBuilder(final AnimationComponent spriteBuilder) {
        return spriteBuilder;
    }
}
