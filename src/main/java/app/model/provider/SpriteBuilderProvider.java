/*
 * Factory that returns the AnimationComponent given at construction. create() passes it through
 * DefaultProviderRegistry.resolveSpriteBuilder, which returns it unchanged, so every call yields
 * one shared instance.
 */
package app.model.provider;

import scene.component.ComponentRegistry.Factory;
import scene.component.animation.AnimationComponent;

public final class SpriteBuilderProvider implements Factory {
    private final AnimationComponent spriteBuilder;

    public SpriteBuilderProvider(final AnimationComponent spriteBuilder) {
        this.spriteBuilder = spriteBuilder;
    }

    @Override
    public Object create() {
        final AnimationComponent result = spriteBuilder;

        return DefaultProviderRegistry.resolveSpriteBuilder(result);
    }
}
