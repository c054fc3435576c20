/*
 * Empty interface that adds no members or behaviour to implementers.
 */
package app.ui.widgets

interface Marker
