// Stand-in for the NRTC engine's EGL wrapper: a Context only wraps the shared EGL context it is given.
package com.netease.nrtc.video.gl;

public abstract class EglBase {
    public static class Context {
        public final Object sharedContext;

        Context(Object sharedContext) {
            this.sharedContext = sharedContext;
        }
    }

    public static Context createEglContext(android.opengl.EGLContext sharedContext) {
        return new Context(sharedContext);
    }

    public static Context createEglContext(javax.microedition.khronos.egl.EGLContext sharedContext) {
        return new Context(sharedContext);
    }
}
