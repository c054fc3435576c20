// Stand-in for the device's OpenGL ES (a GPU host): a GL20/GL30 that draws nothing, hands out
// object ids, reports shaders and programs as compiled and linked, and reports 16 for limits, so
// libGDX and the app's renderer run on the headless backend.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

final class HeadlessGL {

    private HeadlessGL() {
    }

    static GL30 create() {
        AtomicInteger ids = new AtomicInteger();
        return (GL30) Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class<?>[] {GL30.class}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (name.equals("toString")) return "HeadlessGL";
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("equals")) return proxy == args[0];
            if (name.startsWith("glGen") && args != null && args.length > 1 && args[1] instanceof IntBuffer) {
                IntBuffer buffer = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0] && buffer.hasRemaining(); i++) buffer.put(ids.incrementAndGet());
                buffer.flip();
                return null;
            }
            if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                ((IntBuffer) args[1]).put(0, 16);
                return null;
            }
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                int pname = (Integer) args[1];
                boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS;
                ((IntBuffer) args[2]).put(0, status ? 1 : 0);
                return null;
            }
            if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            if (name.startsWith("glGen") || name.equals("glCreateShader") || name.equals("glCreateProgram")) return ids.incrementAndGet();
            // Every attribute and uniform reports location 0, where real GL gives -1 for a name
            // the program lacks.
            if (name.equals("glGetAttribLocation") || name.equals("glGetUniformLocation")) return 0;
            if (type == String.class) return "";
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            return null;
        });
    }
}
