package app.render.shader.uniforms;

import static org.junit.Assert.assertArrayEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.ShaderHook;

@RunWith(RobolectricTestRunner.class)
public class PbrUniformsTest {

    @Test
    public void atlasTransformsAreTheTexturesAtlasSlot() {
        float[] sent = new float[4];
        // A host (application and GL) that compiles and links every program and keeps the last
        // vec4 uniform set.
        Object host = Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class, Application.class}, (proxy, method, args) -> {
            // equals goes to the handler like any other proxy call, so it is answered by identity.
            // Under the default return below, the proxy would not be equal even to itself.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("glUniform4f")) {
                // args[0] is the uniform location, and args[1] to args[4] are the four floats,
                // copied in order.
                for (int i = 0; i < 4; i++) sent[i] = (Float) args[i + 1];
            } else if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) {
                // args[1] is the queried parameter and args[2] the output buffer. Only compile and
                // link status read 1, and every other query reads 0.
                int name = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            // Every int result is 1, so created shader and program handles and uniform locations
            // are all 1 rather than 0.
            return method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null;
        });
        Application previousApp = Gdx.app;
        GL20 previousGl = Gdx.gl, previousGl20 = Gdx.gl20;
        Gdx.app = (Application) host;
        Gdx.gl = Gdx.gl20 = (GL20) host;
        try {
            // Only the abstract members are supplied, and the no-argument init does nothing.
            InnerBaseShader shader = new InnerBaseShader() {
                @Override public void init() {}
                @Override public int compareTo(Shader other) { return 0; }
                @Override public boolean canRender(Renderable renderable) { return true; }
            };
            // The index returned here is passed to all four hooks, so each setter writes through
            // this one registered uniform whatever its own name.
            int index = shader.register(PbrUniforms.metallicRoughnessUVAtlasTransform.name, null,
                    PbrUniforms.metallicRoughnessUVAtlasTransformSetter);
            // The sources are plain words rather than GLSL, and the build still succeeds because
            // the proxy reports success for every compile and link.
            shader.init(new ShaderProgram("vertex", "fragment"), null);
            // The PBR hook and the diffuse, emissive and normal ones of MaterialUniforms, each with its texture type.
            Object[][] hooks = {
                {TextureAttr.METALLIC_ROUGHNESS_TYPE, PbrUniforms.metallicRoughnessUVAtlasTransformSetter},
                {TextureAttribute.Diffuse, MaterialUniforms.diffuseUVAtlasTransformSetter},
                {TextureAttribute.Emissive, MaterialUniforms.emissiveUVAtlasTransformSetter},
                {TextureAttribute.Normal, MaterialUniforms.normalUVAtlasTransformSetter},
            };
            for (Object[] hook : hooks) {
                // One slot of an atlas of four laid side by side, as MaterialUtils.applyTextureAttribute sets it.
                TextureAttr texture = new TextureAttr((Long) hook[0]);
                // The expected vec4 below is these four fields in order: rotation 0.25, offset 0,
                // scaleX 0.25, scaleY 1.
                texture.rotation = 0.25f;
                texture.offset = 0f;
                texture.scaleX = 0.25f;
                texture.scaleY = 1f;
                Attributes attributes = new Attributes();
                attributes.set(texture);

                ((ShaderHook) hook[1]).render(shader, index, null, attributes);

                // A delta of 0 means the four floats must match exactly.
                assertArrayEquals(new float[] {0.25f, 0f, 0.25f, 1f}, sent, 0f);
            }
        } finally {
            // The globals are restored even when an assertion fails.
            Gdx.app = previousApp;
            Gdx.gl = previousGl;
            Gdx.gl20 = previousGl20;
        }
    }
}
