// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here.
package me.toptas.fancyshowcase

/** The shape drawn around the focused view. */
enum class FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
