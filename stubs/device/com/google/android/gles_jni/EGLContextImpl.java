/*
 * Stand-in for the framework's EGL context, on the test classpath only: the framework's one builds
 * a GL that reaches JNI when EGL10 makes its EGL_NO_CONTEXT. See javax.microedition.khronos.egl.EGLContext.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // The framework's returns its GL.
        return null;
    }
}
