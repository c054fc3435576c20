/*
 * Mutable per-shader settings: depth testing is on, back faces are culled and depth uses GL_LEQUAL
 * by default, and the constructor sets the quality level and the vertex and fragment shader paths.
 */
package app.render.shader.config;

import com.badlogic.gdx.graphics.GL20;

import app.poi.map.MapController;

public class ShaderConfig {
    public boolean depthTest = true;
    public int cullFace = GL20.GL_BACK;
    public int depthFunc = GL20.GL_LEQUAL;
    public MapController.Quality material;
    public String vertexPath;
    public String fragmentPath;


    public ShaderConfig(MapController.Quality material, String vertexPath, String fragmentPath) {
        this.material = material;
        this.vertexPath = vertexPath;
        this.fragmentPath = fragmentPath;
    }
}
