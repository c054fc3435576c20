/*
 * Draws halo surfaces with libGDX: a textured mesh whose alpha fades with world-space distance
 * from a centre point, blended over what is already drawn. Calls must come as begin, then render
 * for each renderable, then end. begin stores the RenderContext that render and end use, turns on
 * alpha blending and LEQUAL depth testing, turns off stencil testing and depth writes, and loads
 * the camera projection. render reads HaloMaterial settings from each renderable's request and
 * sets the per-draw uniforms. end turns stencil testing and depth writes back on and switches
 * blending off.
 */
package app.render.shader;

import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.render.pass.shader.SceneShader;
import app.render.scene.SceneRenderer;
import app.render.scene.model.attribute.TextureAttr;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class HaloShader implements Shader {
    public RenderContext renderContext;
    /**
     * The fragment shader samples the texture at the texture coordinates times tile. It sets alpha
     * from the distance d between the world position and center: 1 - d/haloSize normally, or 0.5 -
     * d/(2*haloSize) when isBelow is 1, clamped to 0..1. With haloSize 10 and d 5, alpha is 0.5
     * normally and 0.25 below; both reach 0 at d 10.
     */
    public final ShaderProgram shader = new ShaderProgram("#ifdef GL_ES                                                   \nprecision highp float;                                         \n#endif                                                         \nattribute vec4 a_position;                                     \nattribute vec2 a_texCoord0;                                    \nuniform mat4 u_projTrans;                                      \nuniform mat4 u_worldTrans;                                      \nvarying vec2 v_texCoords;                                      \nvarying vec4 v_position;                                       \nvoid main() {                                                  \n    v_position = u_worldTrans * a_position;                                   \n    v_texCoords = a_texCoord0;                                 \n    gl_Position = u_projTrans * v_position;                    \n}", "#ifdef GL_ES                                                   \nprecision highp float;                                         \n#endif                                                         \nvarying vec2 v_texCoords;                                      \nvarying vec4 v_position;                                       \nuniform sampler2D u_texture;                                   \nuniform vec2 tile;                                             \nuniform vec3 center;                                           \nuniform float haloSize;                                        \nuniform float isBelow;                                         \nvoid main() {                                                  \n    vec3 pos = vec3(v_position);                               \n    vec2 phase = vec2(v_texCoords.x,v_texCoords.y) * tile;     \n    float alpha;                                               \n    if ( isBelow == 1.0){                                      \n         alpha = 0.5 - (distance(pos,center)/(haloSize*2.0));  \n    }else{                                                     \n        alpha = 1.0 - (distance(pos,center)/haloSize);         \n    }                                                          \n    alpha = clamp(alpha,0.0,1.0);                              \n    gl_FragColor = vec4(texture2D(u_texture,phase).rgb,alpha); \n}");

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public int compareTo(Shader other) {
        // Reports no ordering preference against any other shader.
        return 0;
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void init() {
    }

    /**
     * Per-draw halo settings, used by render only when a renderable's material has this type.
     * center must be set and haloSize must be nonzero, since the shader divides by it; tile may be
     * null.
     */
    public static class HaloMaterial extends SceneShader.SceneOptions {
        public Vector22 tile;
        public Vector32 center;
        public float haloSize;
        public boolean isBelow;
        // Cleared by the editor tools when they place the centre themselves.
        public boolean autoCenter;

        public HaloMaterial() {
            super(SceneShader.SceneShaderType.GRADIANT_SHADER);
            this.cullFace = false;
        }
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public boolean canRender(Renderable instance) {
        // Accepts every renderable; render itself skips those that carry no HaloMaterial.
        return true;
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void begin(Camera camera, RenderContext context) {
        this.renderContext = context;
        this.shader.begin();
        this.renderContext.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        this.renderContext.setCullFace(GL20.GL_BACK);
        this.renderContext.setDepthTest(GL20.GL_LEQUAL);
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        // Depth is still tested but not written, so overlapping translucent halos do not hide one
        // another.
        this.renderContext.setDepthMask(false);
        this.shader.setUniformMatrix("u_projTrans", camera.combined);
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void render(Renderable renderable) {
        // userData must be a SceneRenderer.RenderRequest. Other material types fall through
        // without drawing.
        SceneShader.SceneOptions options = ((SceneRenderer.RenderRequest) renderable.userData).material;
        if (options instanceof HaloMaterial) {
            HaloMaterial halo = (HaloMaterial) options;
            TextureAttribute diffuseTextureAttribute = (TextureAttr) renderable.material.get(TextureAttribute.Diffuse);
            // A halo without a diffuse texture is not drawn.
            if (diffuseTextureAttribute == null) {
                return;
            }
            int textureUnit = this.renderContext.textureBinder.bind(diffuseTextureAttribute.textureDescription);
            this.shader.setUniformi("u_texture", textureUnit);
            // When tile is null, the uniform keeps whatever value the previous draw with this
            // program set.
            if (halo.tile != null) {
                this.shader.setUniformf("tile", halo.tile.x, halo.tile.y);
            }
            this.shader.setUniformf("isBelow", halo.isBelow ? 1.0f : 0.0f);
            this.shader.setUniformf("haloSize", halo.haloSize);
            this.shader.setUniformf("center", halo.center.x, halo.center.y, halo.center.z);
            this.shader.setUniformi("u_texture", textureUnit);
            this.shader.setUniformMatrix("u_worldTrans", renderable.worldTransform);
            renderable.meshPart.render(this.shader);
        }
    }

    @Override // com.badlogic.gdx.graphics.g3d.Shader
    public void end() {
        this.shader.end();
        // Stencil testing is switched back on no matter what its state was before begin.
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        this.renderContext.setBlending(false, 0, 0);
        this.renderContext.setDepthMask(true);
    }

    @Override // com.badlogic.gdx.utils.Disposable
    public void dispose() {
        this.shader.dispose();
    }
}
