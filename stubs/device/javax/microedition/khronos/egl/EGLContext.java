/*
 * Stand-in for the device's EGL, on the test classpath only: Robolectric does not instrument javax.*,
 * and the framework's EGL reaches JNI. This plain EGL has one display, one context and one config
 * (RGB888, depth 16, no alpha: what libGDX asks for); its context's GL answers the version strings
 * and does nothing else. Only the members libGDX calls answer; the others return nothing.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    private static final Map<Integer, Integer> CONFIG_ATTRIBS = Map.of(
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16);
    private static final GL GL = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("glGetString")) return null;
                int name = (Integer) args[0];
                return name == GL10.GL_VERSION ? "OpenGL ES 2.0" : name == GL10.GL_EXTENSIONS ? "" : "stand-in";
            });
    private static final EGLContext CONTEXT = new EGLContext() {
        @Override
        public GL getGL() {
            return GL;
        }
    };
    private static final EGL EGL = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return DISPLAY;
                    case "eglGetCurrentContext":
                        return CONTEXT;
                    case "eglChooseConfig":
                        // Offers its one config for any attributes; a real EGL filters by them.
                        if (args[2] != null && (Integer) args[3] > 0) ((EGLConfig[]) args[2])[0] = CONFIG;
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = CONFIG_ATTRIBS.getOrDefault((Integer) args[2], 0);
                        return true;
                    default:
                        // Other calls succeed or give null, unlike a real EGL.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    public static EGL getEGL() {
        return EGL;
    }

    public abstract GL getGL();
}
