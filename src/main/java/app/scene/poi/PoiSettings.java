/*
 * Answers display questions from a mode pair fixed at construction. Each query compares poiMode or
 * toolbarKind against single values. As a result, a null mode counts as stepped, selectable and
 * valid, and a null toolbar kind counts as editable.
 */
package app.scene.poi;

/**
 * How the points of interest and the toolbar of a furniture are shown: the configuration display
 * chosen for the configurator.
 */
public class PoiSettings {

    public final PoiMode poiMode;
    public final ToolbarKind toolbarKind;

    public PoiSettings(PoiMode poiMode, ToolbarKind toolbarKind) {
        this.poiMode = poiMode;
        this.toolbarKind = toolbarKind;
    }

    /** Points are shown in steps (the modes but NO_UI and ALL_POI, which shows them all at once). */
    public boolean isPoiMode() {
        // True only for ONLY_ADD_POI and ADD_AND_SHADE_POI.
        return poiMode != PoiMode.NO_UI && poiMode != PoiMode.ALL_POI;
    }

    /** A point can be picked when points are shown. */
    public boolean canSelect() {
        return poiMode != PoiMode.NO_UI;
    }

    /** The furniture can be edited when a toolbar is shown. */
    public boolean canEdit() {
        // True for every kind except NO_TOOLBAR, ONLY_DELETE included.
        return toolbarKind != ToolbarKind.NO_TOOLBAR;
    }

    /** Selecting a point records a configuration step when points are shown. */
    public boolean isValid() {
        // Uses the same test as canSelect, so the two always agree.
        return poiMode != PoiMode.NO_UI;
    }

    public enum PoiMode {
        ALL_POI,
        NO_UI,
        ONLY_ADD_POI,
        ADD_AND_SHADE_POI
    }

    public enum ToolbarKind {
        VERTICAL,
        ONLY_DELETE,
        NO_TOOLBAR,
        HORIZONTAL,
        CIRCLE_ARC
    }
}
