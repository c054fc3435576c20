/*
 * Empty marker interface that declares no members.
 */
package app.fields.switches

interface ViewMarker
