/*
 * Rebuilds Glide from scratch and clears its disk cache, then checks that the cache folder sits
 * under FileUtil's cache root.
 */
package com.fentavik.nxjssc;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.fentavik.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Glide takes its disk cache from the module that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class GlideCacheTest {
    @Test
    public void glideKeepsItsDiskCacheInTheAppsGlideFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // tearDown drops the existing singleton, so Glide.get reads its configuration anew.
        Glide.tearDown();
        Glide glide = Glide.get(context);
        // clearDiskCache must not run on the main thread, which is the test's thread under
        // Robolectric. So it runs on a thread of its own, which is then joined.
        Thread clear = new Thread(glide::clearDiskCache);
        clear.start();
        clear.join();
        assertTrue(new File(FileUtil.getCacheRootPath() + "/glide").isDirectory());
    }
}
