/*
 * Bundles what a DimensionOverlay needs to build its parts: factories for its two dimension labels
 * and its info panel, plus a font config and font path. Three preset styles differ in line style,
 * label kind and font. The constructor writes a platform-dependent quality into the given font
 * config before storing it, so the caller's config object is changed. createLabel looks up the
 * ResourceFactory in EngineRegistry and builds a resource from the font path and config.
 */
package dimension;

import app.ecs.core.EngineRegistry;
import app.render.Constants;
import app.model.loader.ResourceFactory;
import app.scene.labels.EdgeLabels;
import app.scene.labels.LabelledObj;
import app.scene.labels.MeasureLabels;
import app.dimension.model.Arrows;
import app.dimension.model.DimensionObj;
import app.dimension.model.LineBox;
import app.dimension.model.LineDimension;
import app.dimension.model.PrettyLineDimension;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.render.shader.settings.SettingsMarker;
import app.render.shader.settings.ShaderSettings;
import app.render.shader.settings.ShaderSettings.Config2;

public class TextStyle {

    /**
     * Opaque mid-grey, shared by the lines, arrows and text of every preset.
     */
    public static final Color2 TEXT_COLOR = new Color2(.549f, .549f, .549f, 1f);
    /**
     * The presets are built at class initialisation, so the platform switch in the constructor
     * runs at that point. Proxima Nova uses side line dimensions with black text, and its info
     * panel gets a label resource from createLabel.
     */
    public static final TextStyle PROXIMA_NOVA_STYLE = new TextStyle(
            (models, style) -> new LineDimension(models, LineDimension.LineDimensionSide.SIDE, 20, 1, TEXT_COLOR, 10),
            (models, style) -> new Arrows(models, TEXT_COLOR),
            (models, style) -> new MeasureLabels(models, style.createLabel()),
            Config2.create(
                    13, new Color2(0f, 0f, 0f, 1f),
                    0f, Colors.TRANSPARENT_BLUE,
                    false, -1, -1, null
            ),
            "fonts/proxima nova.ttf"
    );

    /**
     * Box-style lines with grey text. The 2f argument is the only non-zero value in that position
     * among the three presets.
     */
    public static final TextStyle MONTSERRAT_STYLE = new TextStyle(
            (models, style) -> new LineBox(models, 0, TEXT_COLOR),
            (models, style) -> new Arrows(models, TEXT_COLOR),
            (models, style) -> new MeasureLabels(models, style.createLabel()),
            Config2.create(
                    13, TEXT_COLOR,
                    2f, Colors.TRANSPARENT_BLUE,
                    false, -1, -1, null
            ),
            "fonts/Montserrat-Regular.ttf"
    );

    /**
     * Aligned lines and EdgeLabels. EdgeLabels gets fontConfig directly instead of a resource from
     * createLabel, and the style uses Colors.CLEAR where the others use TRANSPARENT_BLUE.
     */
    public static final TextStyle MONTSERRAT_ALIGNED_STYLE = new TextStyle(
            (models, style) -> new PrettyLineDimension(models, TEXT_COLOR),
            (models, style) -> new Arrows(models, TEXT_COLOR),
            (models, style) -> new EdgeLabels(models, style.fontConfig),
            Config2.create(
                    13, TEXT_COLOR,
                    0f, Colors.CLEAR,
                    false, -1, -1, null
            ),
            "fonts/Montserrat-Regular.ttf"
    );

    /**
     * DimensionOverlay.setTarget uses labelFactory to make overallLabel and overlayFactory to make
     * dimensionLabel.
     */
    public final LabelFactory labelFactory;
    public final LabelFactory overlayFactory;
    public final InfoPanelFactory infoPanelFactory;
    public final Config2 fontConfig;
    public final String fontPath;

    public TextStyle(
            LabelFactory labelFactory,
            LabelFactory overlayFactory,
            InfoPanelFactory infoPanelFactory,
            Config2 fontConfig,
            String fontPath
    ) {
        // Font quality depends on the platform
        int qualityValue = 22;
        // Font quality is picked from the platform density, 22 when no case matches.
        switch (Constants.PLATFORM) {
            // Lower density gives lower quality: DENSITY_1_5 and GWT share 32, and DENSITY_3 and
            // DENSITY_4 share 52.
            case DENSITY_0_75:
                qualityValue = 13;
                break;
            case DENSITY_1_5:
            case GWT:
                qualityValue = 32;
                break;
            case DENSITY_2:
                qualityValue = 42;
                break;
            case DENSITY_3:
            case DENSITY_4:
                qualityValue = 52;
                break;
            default:
                break;
        }
        // Sets quality on the caller's config before storing it. Each preset passes its own
        // Config2.create result, so the presets do not overwrite each other.
        fontConfig.quality = qualityValue;

        this.labelFactory = labelFactory;
        this.overlayFactory = overlayFactory;
        this.infoPanelFactory = infoPanelFactory;
        this.fontConfig = fontConfig;
        this.fontPath = fontPath;
    }

    /**
     * @return the resource created for this style's font path and config
     */
    public final ShaderSettings createLabel() {
        // The object registered under SettingsMarker is cast to ResourceFactory, so any other
        // registered type throws ClassCastException here.
        return ((ResourceFactory) EngineRegistry.get(SettingsMarker.class)).create(fontPath, fontConfig);
    }

    /**
     * Receives the overlay and the style itself, so a factory can read fontConfig or call
     * createLabel without capturing a style.
     */
    public interface LabelFactory {
        DimensionObj create(DimensionOverlay overlay, TextStyle self);
    }

    public interface InfoPanelFactory {
        LabelledObj create(DimensionOverlay overlay, TextStyle self);
    }
}
