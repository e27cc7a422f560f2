// Stand-in for NodeMedia's cn.nodemedia.LivePublisher: no camera or encoder; reports publishing (2000), published (2001), failed (2002) and stopped (2004).
package cn.nodemedia;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class LivePublisher {
    private static LivePublisherDelegate delegate;
    private static volatile boolean publishing;
    private static boolean previewing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePublisherDelegate publisherDelegate) {
        delegate = publisherDelegate;
    }

    public static void setAudioParam(int bitrate, int profile) {
    }

    /**
     * These parameters are ignored here, whereas NodeMedia's publisher applies them to what it
     * captures and encodes.
     */
    public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
    }

    public static void setDenoiseEnable(boolean enable) {
    }

    public static void setSmoothSkinLevel(int level) {
    }

    /**
     * Only records that a preview is on, whereas NodeMedia's publisher opens the camera and draws
     * it into the view.
     */
    public static void startPreview(GLSurfaceView view, int cameraId, boolean frontMirror) {
        previewing = true;
    }

    public static void stopPreview() {
        previewing = false;
    }

    public static void switchCamera() {
    }

    /** -1 without a preview; else 1 for on and 0 for off. */
    public static int setFlashEnable(boolean enable) {
        if (!previewing) {
            return -1;
        }
        return enable ? 1 : 0;
    }

    public static void setMicEnable(boolean enable) {
    }

    public static void setCamEnable(boolean enable) {
    }

    public static void setVideoOrientation(int orientation) {
    }

    public static void setCameraOrientation(int orientation) {
    }

    /** Events come on the publisher's own thread, as the SDK's do. */
    public static void startPublish(final String url) {
        publishing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                event(2000, "正在发布");
                if (RtmpProbe.reach(url)) {
                    event(2001, "发布成功");
                } else {
                    publishing = false;
                    event(2002, "发布失败");
                }
            }
        }).start();
    }

    public static void stopPublish() {
        if (publishing) {
            publishing = false;
            event(2004, "发布结束");
        }
    }

    private static void event(int code, String msg) {
        LivePublisherDelegate d = delegate;
        if (d != null) {
            d.onEventCallback(code, msg);
        }
    }
}
