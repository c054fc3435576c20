/*
 * Builds one shader configuration per map quality for Lambert shading and returns the one asked
 * for. The three configurations are created once in the constructor and kept in an EnumMap. MEDIUM
 * and HIGH use the same high vertex and fragment sources, and both extra fragment arguments are
 * empty strings.
 */
package app.render.shader.providers;

import java.util.EnumMap;
import java.util.Map;

import app.poi.map.MapController;
import app.render.shader.config.ShaderConfig;
import render.shader.texture.util.Closeables;

public class LambertShaderProvider implements ShaderProvider {

    public Map<MapController.Quality, ShaderConfig> providersByQuality;

    public LambertShaderProvider(){
        providersByQuality = new EnumMap<>(MapController.Quality.class);

        providersByQuality.put(MapController.Quality.LOW, new ShaderConfig( MapController.Quality.LOW, Closeables.defaultVert(), Closeables.defaultFrag( "", "" ) ) );
        providersByQuality.put(MapController.Quality.MEDIUM, new ShaderConfig( MapController.Quality.MEDIUM, Closeables.highVert(), Closeables.highFrag( "", "" ) ) );
        providersByQuality.put(MapController.Quality.HIGH, new ShaderConfig( MapController.Quality.HIGH, Closeables.highVert(), Closeables.highFrag( "", "" ) ) );
    }

    @Override
    public ShaderConfig getProvider(MapController.Quality resolution) {
        // EnumMap.containsKey is false for null and for any quality the constructor did not put,
        // so both end in IllegalArgumentException rather than a null return.
        if ( !providersByQuality.containsKey(resolution) )
            throw new IllegalArgumentException("Unsuported resolution type : " + resolution);

        return providersByQuality.get(resolution);
    }
}
