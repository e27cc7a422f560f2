/*
 * Runs a camera live-publish screen. onCreate reads the push url and an optional actionId from the
 * Intent, sets the layout and calls setupPublisher, which binds the buttons and starts the camera
 * preview through the static LivePublisher. Button clicks call LivePublisher directly.
 * LivePublisher events come back through onEventCallback into handler, which shows a toast and,
 * after setupPublisher's reset, is the only code that changes publishing. That flag gates the mic
 * and camera toggles and decides whether onDestroy sends a final report. reportPublishAction posts
 * actionId and isVertical to the server when publishing starts or stops, but only for app type
 * "gjls" with an actionId supplied.
 */
package com.fentavik.livemodule;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.nodemedia.LivePublisher;
import cn.nodemedia.LivePublisherDelegate;

import com.velmetia.middleplugin.activity.SideTransitionBaseActivity;
import com.velmetia.middleplugin.utils.AppInfoUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.AppLog;

import java.util.HashMap;

public class RecordActivity extends SideTransitionBaseActivity implements
        View.OnClickListener, LivePublisherDelegate {
    private Button micButton;
    private Button switchButton;
    private Button videoButton;
    private Button flashButton;
    private Button camButton;
    private GLSurfaceView cameraPreview;
    private SeekBar levelSeekBar;
    /**
     * Set true only by event 2001 and false only by event 2004, not by the publish button itself,
     * so it follows what the publisher reports.
     */
    private boolean publishing = false;
    /**
     * Local copies of the mic, camera and flash states; the buttons flip these and pass the new
     * value to LivePublisher.
     */
    private boolean micEnabled = true;
    private boolean camEnabled = true;
    private boolean flashEnabled = false;
    // rtmp推流地址，由启动方通过 Intent 传入
    private String url = "";
    /**
     * True once LivePublisher.init has run in setupPublisher; it stays false when onCreate
     * finishes early on an empty url, so onDestroy then skips every publisher call.
     */
    private boolean livePrepared = false;
    /**
     * Set when publishing starts: 1 for display rotation 0 or 180 and 0 for rotation 90 or 270. It
     * is sent as a report parameter.
     */
    private int isVertical = 1;
    private ImageView rotateImage;
    /**
     * Read from the Intent with -1 as the default; -1 turns off every server report.
     */
    private int actionId;
    /**
     * 根据Handler初始化相应提示
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 20xx and 21xx come from LivePublisher through onEventCallback, and codes 31xx
            // are sent by onClick after a mic or camera toggle. Codes not listed are ignored.
            switch (msg.what) {

                case 2000:
                    Toast.makeText(RecordActivity.this, "正在发布视频", Toast.LENGTH_SHORT).show();
                    break;
                case 2001:
                    Toast.makeText(RecordActivity.this, "视频发布成功", Toast.LENGTH_SHORT).show();
                    // Only the success event marks the stream as publishing; after a failure
                    // (2002) the flag stays false, so the mic and camera buttons do nothing.
                    videoButton.setBackgroundResource(R.drawable.ic_video_start);
                    publishing = true;
                    break;
                case 2002:
                    Toast.makeText(RecordActivity.this, "视频发布失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2004:
                    Toast.makeText(RecordActivity.this, "视频发布结束", Toast.LENGTH_SHORT).show();
                    // The end event clears publishing, which keeps onDestroy from sending a second
                    // stop report.
                    videoButton.setBackgroundResource(R.drawable.ic_video_stop);
                    publishing = false;
                    break;
                case 2005:
                    Toast.makeText(RecordActivity.this, "网络异常,发布中断", Toast.LENGTH_SHORT).show();
                    break;
                case 2100:
                    Toast.makeText(RecordActivity.this, "网络阻塞，发布卡顿", Toast.LENGTH_SHORT).show();
                    break;
                case 2101:
                    Toast.makeText(RecordActivity.this, "网络恢复，发布流畅", Toast.LENGTH_SHORT).show();
                    break;
                case 2102:
                    Toast.makeText(RecordActivity.this, "截图保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2103:
                    Toast.makeText(RecordActivity.this, "截图保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3100:
                    micButton.setBackgroundResource(R.drawable.ic_mic_off);
                    Toast.makeText(RecordActivity.this, "麦克风静音", Toast.LENGTH_SHORT).show();
                    break;
                case 3101:
                    micButton.setBackgroundResource(R.drawable.ic_mic_on);
                    Toast.makeText(RecordActivity.this, "麦克风恢复", Toast.LENGTH_SHORT).show();
                    break;
                case 3102:
                    camButton.setBackgroundResource(R.drawable.ic_cam_off);
                    Toast.makeText(RecordActivity.this, "摄像头传输关闭", Toast.LENGTH_SHORT).show();
                    break;
                case 3103:
                    camButton.setBackgroundResource(R.drawable.ic_cam_on);
                    Toast.makeText(RecordActivity.this, "摄像头传输打开", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Must run after setContentView, because every view lookup here reads the record_activity
     * layout. It wires the controls, initialises LivePublisher with this activity as delegate,
     * applies fixed audio and video settings and starts the preview on the GL surface.
     */
    private void setupPublisher() {
        publishing = false;
        cameraPreview = (GLSurfaceView) findViewById(R.id.camera_preview);
        micButton = (Button) findViewById(R.id.button_mic);
        switchButton = (Button) findViewById(R.id.button_sw);
        videoButton = (Button) findViewById(R.id.button_video);
        flashButton = (Button) findViewById(R.id.button_flash);
        camButton = (Button) findViewById(R.id.button_cam);
        levelSeekBar = (SeekBar) findViewById(R.id.pub_level_seekBar);
        micButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        camButton.setOnClickListener(this);
        rotateImage = (ImageView) findViewById(R.id.iv_change_rotate);
        rotateImage.setOnClickListener(this);
        // The smoothing level ranges from 0 to 5; each move of the bar passes the new progress
        // straight to LivePublisher.
        levelSeekBar.setMax(5);
        levelSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        LivePublisher.setSmoothSkinLevel(progress);
                    }
                });

        LivePublisher.init(RecordActivity.this);
        // Marked right after init so that onDestroy knows the preview must be stopped.
        livePrepared = true;
        LivePublisher.setDelegate(this);
        LivePublisher.setAudioParam(32000, 0);
        LivePublisher.setVideoParam(1280, 720, 20, 2000000, 2);
        LivePublisher.setDenoiseEnable(true);
        LivePublisher.setSmoothSkinLevel(0);
        LivePublisher.startPreview(cameraPreview, 1, true);
    }

    /**
     * Sends actionId and isVertical on a task thread. A code other than 1 goes to handleTaskError;
     * success needs no handling.
     */
    private void reportPublishAction() {
        HashMap<String, String> p = new HashMap<String, String>();
        // Both ints are sent as decimal strings; for example, actionId 42 becomes "42".
        p.put("actionId", "" + actionId);
        p.put("isVertical", "" + isVertical);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(p);
        apiRequest.setResponseClass(BaseResponse.class);
        apiRequest.setUrl(ApiConfig.getInstance().reportLiveActionUrl);
        Thread thread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException kyException,
                                   Bundle network) {
                if (code != 1) {
                    handleTaskError(code, kyException);
                    return;
                }

            }
        });
        trackThread(thread);
    }

    @Override
    public void onClick(View v) {
        // The mic toggle takes effect only while publishing, so a click before event 2001 does
        // nothing. Handler message 3101 or 3100 then updates the icon and shows a toast.
        if (v.getId() == R.id.button_mic) {
            if (publishing) {
                micEnabled = !micEnabled;
                LivePublisher.setMicEnable(micEnabled);
                if (micEnabled) {
                    handler.sendEmptyMessage(3101);
                } else {
                    handler.sendEmptyMessage(3100);
                }

            }

        } else if (v.getId() == R.id.button_sw) {
            // Switching cameras turns the flash off and resets its icon, so flashEnabled stays in
            // step with the newly active camera.
            LivePublisher.switchCamera();
            LivePublisher.setFlashEnable(false);
            flashEnabled = false;
            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
        } else if (v.getId() == R.id.button_video) {
            // Stopping calls stopPublish but leaves publishing true until event 2004 arrives. The
            // rotate control is shown again so the orientation can be changed between sessions.
            if (publishing) {
                LivePublisher.stopPublish();
                rotateImage.setVisibility(View.VISIBLE);
                if (AppInfoUtil.getAppType(this).equals("gjls") && actionId != -1) {
                    // A stop report always sends isVertical as 0, whatever the current
                    // orientation.
                    isVertical = 0;
                    reportPublishAction();
                }
            } else {
                // Before publishing, the display rotation sets both the stream orientation and
                // isVertical. For example, ROTATION_90 gives video orientation 90 and isVertical
                // 0, and ROTATION_180 gives orientation 180 and isVertical 1.
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        isVertical = 1;
                        LivePublisher.setVideoOrientation(Surface.ROTATION_0);
                        break;
                    case Surface.ROTATION_90:
                        isVertical = 0;
                        LivePublisher.setVideoOrientation(Surface.ROTATION_90);
                        break;
                    case Surface.ROTATION_180:
                        isVertical = 1;
                        LivePublisher.setVideoOrientation(Surface.ROTATION_180);
                        break;
                    case Surface.ROTATION_270:
                        isVertical = 0;
                        LivePublisher.setVideoOrientation(Surface.ROTATION_270);
                        break;
                }
                LivePublisher.startPublish(url);
                // The start report goes out right after startPublish, before any success or
                // failure event, so it is sent even if publishing later fails.
                if (AppInfoUtil.getAppType(this).equals("gjls") && actionId != -1) {
                    reportPublishAction();
                }
                // Hidden while publishing so the orientation cannot be swapped mid-stream.
                rotateImage.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.button_flash) {
            // The return value of setFlashEnable sets the icon: -1 leaves flashEnabled and the
            // icon as they were, 0 means off, and any other value means on.
            int result;
            if (flashEnabled) {
                result = LivePublisher.setFlashEnable(false);
            } else {
                result = LivePublisher.setFlashEnable(true);
            }
            if (result != -1) {
                if (result == 0) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                    flashEnabled = false;
                } else {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on);
                    flashEnabled = true;
                }
            }

        } else if (v.getId() == R.id.button_cam) {
            if (publishing) {
                camEnabled = !camEnabled;
                LivePublisher.setCamEnable(camEnabled);
                if (camEnabled) {
                    handler.sendEmptyMessage(3103);
                } else {
                    handler.sendEmptyMessage(3102);
                }

            }

        } else if (v.getId() == R.id.iv_change_rotate) {
            // Toggles the requested orientation. Because onCreate requests portrait, the first
            // click goes to landscape and sets camera and video orientation to 90; the next click
            // returns to portrait with 0.
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LivePublisher
                        .setCameraOrientation(Surface.ROTATION_0);
                LivePublisher
                        .setVideoOrientation(Surface.ROTATION_0);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LivePublisher
                        .setCameraOrientation(Surface.ROTATION_90);
                LivePublisher
                        .setVideoOrientation(Surface.ROTATION_90);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the camera and video orientation in step with the display after a configuration
        // change, with each display rotation mapped to the same video orientation.
        LivePublisher
                .setCameraOrientation(getWindowManager().getDefaultDisplay()
                        .getRotation());
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                LivePublisher.setVideoOrientation(Surface.ROTATION_0);
                break;
            case Surface.ROTATION_90:
                LivePublisher.setVideoOrientation(Surface.ROTATION_90);
                break;
            case Surface.ROTATION_180:
                LivePublisher.setVideoOrientation(Surface.ROTATION_180);
                break;
            case Surface.ROTATION_270:
                LivePublisher.setVideoOrientation(Surface.ROTATION_270);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        actionId = getIntent().getIntExtra("actionId", -1);
        AppLog.logError("RecordActivity", "url = " + url);
        // An empty or missing url finishes the activity before any layout or publisher setup, so
        // livePrepared stays false.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Portrait is requested before setupPublisher starts the preview, and the rotate button's
        // first toggle depends on this starting state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.record_activity);
        setupPublisher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Preview and publish are stopped only if the publisher was initialised, and a stop
        // report sent only if it was still publishing.
        if (livePrepared) {
            LivePublisher.stopPreview();
            LivePublisher.stopPublish();
            // Uses the same app-type and actionId check as the stop button, with isVertical forced
            // to 0 as in that path.
            if (publishing && AppInfoUtil.getAppType(this).equals("gjls") && actionId != -1) {
                isVertical = 0;
                reportPublishAction();
            }
        }
    }

    @Override
    public void onEventCallback(int code, String msg) {
        // Forwards only the code to handler; the message text is dropped.
        handler.sendEmptyMessage(code);
    }

}
