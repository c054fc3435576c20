package app.configuration

/**
 * Scope of data we wish to fill.
 *
 * `ALL` means that every underlying data is added to the object.
 */

enum class FillScope private constructor(val fillOptions: Boolean, val fillConstructionData: Boolean, val fillOther: Boolean) {
    ALL(true, true, true),
    /**
     * Only construction data is filled; options and other data are skipped.
     */
    CONSTRUCTION_ONLY(false, true, false),
    /**
     * Same as ALL except that options are not filled.
     */
    NO_OPTIONS(false, true, true),
    NOTHING(false, false, false);
}
