package app.render.shader.config;

/** Marker interface for keys identifying shader attributes. */
public interface ShaderKeyed {

}
