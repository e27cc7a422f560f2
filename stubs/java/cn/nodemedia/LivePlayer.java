// Stand-in for NodeMedia's cn.nodemedia.LivePlayer: no decoder; reports connecting (1000), connected (1001), failed (1002) and stopped (1004).
package cn.nodemedia;

import android.content.Context;
import android.view.SurfaceView;

public class LivePlayer {
    private static LivePlayerDelegate delegate;
    private static volatile boolean playing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePlayerDelegate playerDelegate) {
        delegate = playerDelegate;
    }

    /**
     * The view and both buffer times are ignored here, whereas NodeMedia's player renders into the
     * view and buffers by those times.
     */
    public static void setUIVIew(SurfaceView view) {
    }

    public static void setBufferTime(int bufferTime) {
    }

    public static void setMaxBufferTime(int maxBufferTime) {
    }

    /** Events come on the player's own thread, as the SDK's do. */
    public static void startPlay(final String url) {
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                event(1000, "正在连接");
                if (RtmpProbe.reach(url)) {
                    event(1001, "连接成功");
                } else {
                    playing = false;
                    event(1002, "连接失败");
                }
            }
        }).start();
    }

    public static void stopPlay() {
        if (playing) {
            playing = false;
            event(1004, "播放结束");
        }
    }

    private static void event(int code, String msg) {
        LivePlayerDelegate d = delegate;
        if (d != null) {
            d.onEventCallback(code, msg);
        }
    }
}
