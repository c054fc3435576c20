/*
 * Builds five lookup tables, each an int array indexed by an enum constant's ordinal(), that give
 * each listed constant a small number starting at 1 and leave every other constant at 0. Each
 * table is sized from its enum's values().length, so any constant's ordinal is a valid index. A
 * lookup reads table[constant.ordinal()]. All tables are filled once, when the class is
 * initialized, and their numbers follow the order written here rather than the enum's declaration
 * order.
 */
package app.configuration.report;

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts;

import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import ui.listeners.ConfiguratorInputsListener;

/**
 * The class is final and has only static members; its whole state is the five arrays set by the
 * static block below.
 */
public final class EnumSwitchMaps {
    /**
     * Created at its declaration, which runs before the static block because static initializers
     * execute in textual order, so the block only writes entries into it. Inputs constants not
     * listed below keep Java's default 0, so 0 means no entry.
     */
    public static final int[] configuratorInputMap = new int[ConfiguratorInputsListener.Inputs.values().length];
    /**
     * A blank final assigned in the static block rather than here; it must be set exactly once
     * there or the class does not compile.
     */
    public static final int[] scriptTypeMap;
    public static final int[] measurementSystemMap;
    public static final int[] model3DTypeMap;
    /**
     * Covers the same enum as scriptTypeMap but numbers it differently and leaves out
     * EXPORT_ACCESSORIES. For example, REPORT_ECOLIX gives 6 in scriptTypeMap and 5 here, and
     * EXPORT_ACCESSORIES gives 1 there and 0 here.
     */
    public static final int[] scriptTypeAltMap;

    static {
        // Values run from 1 to 26 in the order written, and each is tied to a constant by name.
        // Reordering the Inputs enum therefore changes ordinals but not what each constant maps
        // to; for example, SCREENSHOTATOR_EXPORT_JSON_CURRENT always yields 16.
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_FROM_FILE.ordinal()] = 1;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL.ordinal()] = 2;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_ECOLIX_ALL.ordinal()] = 3;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL.ordinal()] = 4;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED.ordinal()] = 5;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT.ordinal()] = 6;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED.ordinal()] = 7;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL.ordinal()] = 8;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT.ordinal()] = 9;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_ALL.ordinal()] = 10;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_CURRENT.ordinal()] = 11;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL.ordinal()] = 12;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT.ordinal()] = 13;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL.ordinal()] = 14;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT.ordinal()] = 15;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_JSON_CURRENT.ordinal()] = 16;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL.ordinal()] = 17;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT.ordinal()] = 18;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL.ordinal()] = 19;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT.ordinal()] = 20;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL.ordinal()] = 21;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT.ordinal()] = 22;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL.ordinal()] = 23;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT.ordinal()] = 24;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL.ordinal()] = 25;
        configuratorInputMap[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT.ordinal()] = 26;
        // Twelve ScriptType constants get 1 to 12, and any further ScriptType constant reads as 0.
        scriptTypeMap = new int[ConfiguratorScripts.ScriptType.values().length];
        scriptTypeMap[ConfiguratorScripts.ScriptType.EXPORT_ACCESSORIES.ordinal()] = 1;
        scriptTypeMap[ConfiguratorScripts.ScriptType.EXPORT_CONFIFURATION.ordinal()] = 2;
        scriptTypeMap[ConfiguratorScripts.ScriptType.REPORT_CONFIG_CHOICES.ordinal()] = 3;
        scriptTypeMap[ConfiguratorScripts.ScriptType.REPORT_CONFIGURATION_IDS.ordinal()] = 4;
        scriptTypeMap[ConfiguratorScripts.ScriptType.REPORT_DIMENSION_CHECKER.ordinal()] = 5;
        scriptTypeMap[ConfiguratorScripts.ScriptType.REPORT_ECOLIX.ordinal()] = 6;
        scriptTypeMap[ConfiguratorScripts.ScriptType.REPORT_POSSIBILITIES.ordinal()] = 7;
        scriptTypeMap[ConfiguratorScripts.ScriptType.SAVE_PROJECT.ordinal()] = 8;
        scriptTypeMap[ConfiguratorScripts.ScriptType.SCREENSHOT_ACCESSORIES.ordinal()] = 9;
        scriptTypeMap[ConfiguratorScripts.ScriptType.SCREENSHOT_POSSIBILITIES.ordinal()] = 10;
        scriptTypeMap[ConfiguratorScripts.ScriptType.SCREENSHOT_FURNITURES.ordinal()] = 11;
        scriptTypeMap[ConfiguratorScripts.ScriptType.SCREENSHOT_THEMES.ordinal()] = 12;
        // IMPERIAL maps to 1 and METRIC to 2, and any other MeasurementSystem constant reads as 0.
        measurementSystemMap = new int[MeasurementSystem.values().length];
        measurementSystemMap[MeasurementSystem.IMPERIAL.ordinal()] = 1;
        measurementSystemMap[MeasurementSystem.METRIC.ordinal()] = 2;
        // The two Type constants are written in lowercase, exactly as they are declared; furniture
        // gives 1 and accessory gives 2.
        model3DTypeMap = new int[Model3D.Type.values().length];
        model3DTypeMap[Model3D.Type.furniture.ordinal()] = 1;
        model3DTypeMap[Model3D.Type.accessory.ordinal()] = 2;
        // A separate array from scriptTypeMap, so writing to one table never changes lookups in
        // the other.
        scriptTypeAltMap = new int[ConfiguratorScripts.ScriptType.values().length];
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.EXPORT_CONFIFURATION.ordinal()] = 1;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.REPORT_CONFIG_CHOICES.ordinal()] = 2;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.REPORT_CONFIGURATION_IDS.ordinal()] = 3;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.REPORT_POSSIBILITIES.ordinal()] = 4;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.REPORT_ECOLIX.ordinal()] = 5;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.SAVE_PROJECT.ordinal()] = 6;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.REPORT_DIMENSION_CHECKER.ordinal()] = 7;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.SCREENSHOT_POSSIBILITIES.ordinal()] = 8;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.SCREENSHOT_ACCESSORIES.ordinal()] = 9;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.SCREENSHOT_FURNITURES.ordinal()] = 10;
        scriptTypeAltMap[ConfiguratorScripts.ScriptType.SCREENSHOT_THEMES.ordinal()] = 11;
    }
}
