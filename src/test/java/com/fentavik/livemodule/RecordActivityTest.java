/*
 * Publishes from RecordActivity to a local RTMP port with StandIn as backend. The test toggles the
 * video and mic buttons and reads the toasts and liveReports entries that result. toasted and
 * reported build the conditions that StandIn.await waits on.
 */
package com.fentavik.livemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fentavik.StandIn;
import com.google.gson.JsonArray;
import com.ky.syntask.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A missing liveReports list counts as zero. Checked exceptions from the reflective read
     * become an AssertionError, so the method can serve as a plain boolean.
     */
    private static boolean reported(int count) {
        try {
            JsonArray reports = LiveHelp.state("liveReports");
            return (reports == null ? 0 : reports.size()) == count;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void publishStartsAndStopsAndIsReported() throws Exception {
        StandIn.start();
        AppPrefs.saveAppType("gjls");
        // the publisher stand-in needs its RTMP server to take the connection
        try (ServerSocket rtmp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 lets the system pick a free port, which goes into the address. The socket
            // closes when the try ends.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                    .putExtra("url", "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/live/7")
                    .putExtra("actionId", 7);
            ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
            RecordActivity activity = controller.get();

            // the mic answers only while publishing
            activity.findViewById(R.id.button_mic).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.button_video).performClick();
            StandIn.await(() -> toasted("视频发布成功") && reported(1));
            activity.findViewById(R.id.button_mic).performClick();
            StandIn.await(() -> toasted("麦克风静音"));
            activity.findViewById(R.id.button_video).performClick();
            // The second video tap ends publishing and files a second report.
            StandIn.await(() -> toasted("视频发布结束") && reported(2));
            JsonArray reports = LiveHelp.state("liveReports");
            assertEquals("7", reports.get(0).getAsJsonObject().get("actionId").getAsString());
            // The start report has isVertical 1 and the end report has 0, and the live's own
            // record ends at 0.
            assertEquals("1", reports.get(0).getAsJsonObject().get("isVertical").getAsString());
            assertEquals("0", reports.get(1).getAsJsonObject().get("isVertical").getAsString());
            assertEquals(0, LiveHelp.state("lives").get(0).getAsJsonObject().get("isVertical").getAsInt());
            // Finished inside the try, so the screen is gone before the RTMP port closes.
            controller.pause().stop().destroy();
        }
    }
}
