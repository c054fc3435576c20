/*
 * Empty interface with no members, so it serves only to tag types.
 */
package app.ui.callbacks

interface ModeTag
