/*
 * Creates shader settings for a name and config by returning a new BitmapFontHolder.
 */
package app.model.loader;

import app.render.scene.BitmapFontHolder;
import app.render.shader.settings.SettingsMarker;
import app.render.shader.settings.ShaderSettings;

public class ResourceFactory implements SettingsMarker {


    public ShaderSettings create(String name, ShaderSettings.Config2 config) {
        return new BitmapFontHolder(name, config);
    }
}
