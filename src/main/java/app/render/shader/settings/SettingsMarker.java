/*
 * Empty marker type; FeatureRegistry lists it among the types it supports.
 */
package app.render.shader.settings;

public interface SettingsMarker
{

}
