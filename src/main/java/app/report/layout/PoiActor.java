/*
 * Draws a point-of-interest marker as a colored ring around a centered icon, built by a registered
 * factory from a config that carries a texture label, type, alpha and offset. applyState picks
 * colors and icon for the focus or config state and recomputes the radius; setPosition centers the
 * icon on the point. drawBackground paints the ring and fill, drawContent draws the icon through
 * the sprite batch, and contains answers hits in an area larger than the drawn circle.
 */
package app.report.layout;

import com.badlogic.gdx.graphics.Texture;

import app.render.Constants;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.poi.map.MapController;
import app.render.overlay.ScreenDensity;
import app.render.pass2.Renderer;
import app.render.scene.SpriteRenderer;
import app.render.shader4.UnexpectedArgumentException;
import app.render.texture.GdxTexture;
import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint.ConfigPointState;
import app.scene.poi.PoiController.PoiState;
import app.ui.widget.Widget;
import app.ui.widget.WidgetSystem;
import scene.texture.Texture2;
import scene.texture.TextureRegion2;

public final class PoiActor extends Widget<PoiActor.ComponentConfig2> {

    public static final String configIconPath =
            Constants.ICON_DIR + "poic_config.png";
    public static final String colorIconPath =
            Constants.ICON_DIR + "poic_color.png";
    public static final String selectedIconPath =
            Constants.ICON_DIR + "poi_selected.png";

    /**
     * Registering runs once when the class is initialised, so the factory is known to the widget
     * system before any config using this id is built.
     */
    public static final long basePointTypeId =
            Widget.register("BasePointRender", new Factory(null));

    public static final Color2 defaultFill = Colors.TRANSPARENT_BLUE.copy();
    public static final Color2 defaultBorder = Colors.WHITE.copy();
    public static final Color2 infoFill = Colors.TRANSPARENT_BLUE.copy();
    public static final Color2 infoBorder = Colors.WHITE.copy();
    public static final Color2 configFill = Colors.TRANSPARENT_BLUE.copy();
    public static final Color2 configBorder = Colors.WHITE.copy();
    public static final Color2 focusFill = Colors.TRANSPARENT_BLUE.copy();
    public static final Color2 focusBorder = Colors.WHITE.copy();

    public static final Color2 highlightColor = new Color2(0.156f, 0.403f, 0.188f, 1f);

    /**
     * Actors of the first type draw with these two instance colors, so the copyFrom calls in
     * applyState change what they show.
     */
    public final Color2 fillColor = Colors.TRANSPARENT_BLUE.copy();
    public final Color2 strokeColor = Colors.WHITE.copy();
    public float radius;
    public final Vector22 offset = new Vector22();

    public final Texture2 baseIcon;
    /**
     * All three are fetched from the render context of the controller singleton, so building an
     * actor creates that singleton if none exists.
     */
    public final Texture2 infoIcon =
            (Texture2) MapController.getRenderContext().get(
                    configIconPath);
    public final Texture2 configIcon =
            (Texture2) MapController.getRenderContext().get(
                    colorIconPath);
    public final Texture2 focusIcon =
            (Texture2) MapController.getRenderContext().get(
                    selectedIconPath);

    public Color2 currentFill;
    public Color2 currentStroke;
    /**
     * Added to half the icon width to give the stroke ring's thickness, e.g. width 48 and density
     * 2 give radius 26 with a fill radius of 24.
     */
    public final float density = ScreenDensity.getDensityValue();
    public float alpha;
    public TextureRegion2 icon = new TextureRegion2();

    /**
     * Type ordinal 0 uses the instance colors that applyState rewrites; ordinal 1 uses the fixed
     * highlight color and white, which applyState does not touch.
     */
    public PoiActor(Texture2 icon, BasePoint.PoiType type, float alpha, PoiSwitchMaps poiSwitchMaps) {
        switch (type.ordinal()) {
            case 0:
                this.currentFill = fillColor;
                this.currentStroke = strokeColor;
                break;
            case 1:
                this.currentFill = highlightColor;
                this.currentStroke = Colors.WHITE;
                break;
        }
        this.alpha = alpha;
        this.baseIcon = icon;
        // With the sprite atlas on, the region stays without a texture until applyState sets one.
        if (!Constants.USE_SPRITE_ATLAS) {
            this.icon.setTexture(icon);
        }
    }

    /**
     * Focus overrides the config mode; otherwise ordinals 0, 1 and 2 select the default, info and
     * config look.
     */
    public void applyState(PoiState state, ConfigPointState configMode) {
        if (state == PoiState.POI_FOCUS) {
            fillColor.copyFrom(focusFill);
            strokeColor.copyFrom(focusBorder);
            this.icon.setTexture(this.focusIcon);
        } else {
            switch (configMode.ordinal()) {
                case 0:
                    fillColor.copyFrom(defaultFill);
                    strokeColor.copyFrom(defaultBorder);
                    this.icon.setTexture(this.baseIcon);
                    break;
                case 1:
                    fillColor.copyFrom(infoFill);
                    strokeColor.copyFrom(infoBorder);
                    this.icon.setTexture(this.infoIcon);
                    break;
                case 2:
                    fillColor.copyFrom(configFill);
                    strokeColor.copyFrom(configBorder);
                    this.icon.setTexture(this.configIcon);
                    break;
            }
        }
        // The radius follows the width of the newly chosen icon.
        this.radius = this.icon.regionWidth / 2.0F + density;
    }

    /**
     * Offset is the icon's corner, half its size from the point: x 100 with width 48 gives 76. It
     * uses the icon size at call time.
     */
    @Override
    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
        this.offset.x = x - this.icon.regionWidth / 2.0F;
        this.offset.y = y - this.icon.regionHeight / 2.0F;
    }

    @Override
    public void reset() {
        this.radius = this.icon.regionWidth / 2.0F + density;
    }

    @Override
    public void dispose() {
        this.icon = null;
    }

    @Override
    public Vector22 getSize() {
        return new Vector22(radius);
    }

    @Override
    public boolean isVisible() {
        // Hidden either by the widget flag or by a zero alpha.
        return visible && alpha > 0;
    }

    /**
     * Tints the icon with the stroke color and the actor's alpha, then resets the batch to opaque
     * white so later draws are not tinted.
     */
    @Override
    public void drawContent(Renderer batch) {
        batch.setColor(currentStroke.red, currentStroke.green, currentStroke.blue, this.alpha);
        SpriteRenderer spriteRenderer = (SpriteRenderer) batch;
        // Only regions backed by a libGDX texture can be drawn by the sprite batch
        if (this.icon.texture.getClass() != GdxTexture.class) {
            throw new UnexpectedArgumentException(SpriteRenderer.class, GdxTexture.class);
        }
        Texture texture = ((GdxTexture) this.icon.texture).texture;
        spriteRenderer.spriteBatch.draw(texture, this.offset.x, this.offset.y,
                this.icon.regionWidth, this.icon.regionHeight,
                this.icon.uvMin.x, this.icon.uvMin.y, this.icon.uvMax.x, this.icon.uvMax.y);
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * The stroke circle is drawn first at full radius and the fill circle over it, smaller by the
     * density, leaving only a ring of stroke color.
     */
    @Override
    public void drawBackground(Renderer batch) {
        batch.setColor(currentStroke.red, currentStroke.green, currentStroke.blue, this.alpha);
        SpriteRenderer spriteRenderer = (SpriteRenderer) batch;
        spriteRenderer.shapeRenderer.circle(this.position.x, this.position.y, this.radius);
        batch.setColor(currentFill.red, currentFill.green, currentFill.blue, this.alpha);
        spriteRenderer.shapeRenderer.circle(this.position.x, this.position.y, this.radius-density);
    }

    /**
     * Hits count within 1.5 times the radius: radius 26 gives 39, and a point 30 right and 20 up
     * gives 900 + 400 = 1300, within 1521.
     */
    @Override
    public boolean contains(float x, float y) {
        float deltaX = this.position.x - x;
        float deltaY = this.position.y - y;
        float n = this.radius * 1.5F;
        return this.alpha > 0.001F && deltaY * deltaY + deltaX * deltaX <= n * n;
    }

    public static class Factory implements WidgetSystem.WidgetFactory {
        public Factory(PoiSwitchMaps poiSwitchMaps) {
        }

        @Override
        public Component create(ComponentManager manager, ComponentConfig config) {
            ComponentConfig2 poiConfig = (ComponentConfig2) config;
            manager.componentFactory.load(ComponentConfig2.getLabel(poiConfig), Texture2.class);
            manager.componentFactory.finishLoading();
            Texture2 texture = (Texture2) manager.componentFactory.get(ComponentConfig2.getLabel(poiConfig));
            PoiActor actor = new PoiActor(texture, poiConfig.type, poiConfig.alpha, null);
            actor.setPosition(ComponentConfig2.getOffset(poiConfig).x, ComponentConfig2.getOffset(poiConfig).y);
            return actor;
        }
    }

    /**
     * The constructor leaves offset as created; callers fill it before the factory reads it as the
     * position.
     */
    public static class ComponentConfig2 extends ComponentConfig<Long> {
        public final Vector22 offset = new Vector22();
        public final String label;
        public final BasePoint.PoiType type;
        public final float alpha;

        public ComponentConfig2(String textureRef, BasePoint.PoiType mode, float alpha) {
            super(basePointTypeId, WidgetSystem.componentType);
            this.label = textureRef;
            this.type = mode;
            this.alpha = alpha;
        }

        public static Vector22 getOffset(ComponentConfig2 config) {
            return config.offset;
        }

        public static String getLabel(ComponentConfig2 config) {
            return config.label;
        }
    }
}
