package app.render.shader.providers;

import app.poi.map.MapController;
import app.render.shader.config.ShaderConfig;

/**
 * Maps a quality level to the shader configuration for one shading model.
 */
public interface ShaderProvider {

    /**
     * Return a config/provider for a shader
     *
     * @param resolution the resolution the provider is for
     * @return the shader config
     */
    ShaderConfig getProvider(MapController.Quality resolution );
}
