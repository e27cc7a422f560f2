/*
 * Fronts one local video channel and a manager of remote channels, and forwards each call to one
 * of them after a shared started check. The constructor builds both, but nothing is forwarded
 * until create() sets the started flag. Until then, and again after dispose() clears it, commands
 * return without effect and queries return fixed defaults. Calls that carry a channel id go to the
 * local channel when the id equals the one stored by setLocalChannel (some calls also accept 0)
 * and to the remote manager otherwise. Only create, dispose and getSdkVersion skip isInitialized.
 */
package com.netease.nrtc.video.format;

import android.content.Context;
import android.opengl.EGLContext;

import com.netease.nrtc.event.EventBus;
import com.netease.nrtc.event.types.StatsEvent;
import com.netease.nrtc.engine.impl.EngineImpl;
import com.netease.nrtc.profile.Profiler;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.stats.DecodeStatInfo;
import com.netease.nrtc.stats.EncodeStatInfo;
import com.netease.nrtc.video.VideoChannelManager;
import com.netease.nrtc.video.coding.hardware.util.CodecUtil;
import com.netease.nrtc.video.channel.VideoChannelEngine;
import com.netease.nrtc.video.channel.VideoChannelEngine.ChannelQuality;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.yunxin.base.trace.Trace;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEngine {
    private static final String TAG = "VideoEngine";

    /**
     * Target of capture, preview, encoding and sending calls for this side; dispose sets it to
     * null, so every use sits behind isInitialized.
     */
    private VideoChannelEngine localChannel;
    /**
     * Holds per-channel receive, decode and render state looked up by channel id; also set to null
     * by dispose.
     */
    private VideoChannelManager remoteChannels;

    /**
     * Id that routes setVideoCodecInfo, setProtocolVersion, takeSnapshot and the rendering calls
     * to localChannel; it stays 0 until setLocalChannel runs, so before that a channel id of 0
     * counts as local in all of them.
     */
    private long localChannelId;
    /**
     * Lifecycle flag, set by create and cleared once by dispose; being atomic lets dispose test
     * and clear it in one step.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    public VideoEngine(Context context, EngineImpl impl, EngineOptions options) {
        localChannel = new VideoChannelEngine(context, impl, options);
        remoteChannels = new VideoChannelManager(context, options);
        Trace.i(TAG, "video engine create");
    }

    /**
     * Shared guard for nearly every public method; it logs each time it reports false, so dropped
     * calls show up in the trace.
     */
    private boolean isInitialized() {
        if (!started.get()) {
            Trace.i(TAG, "vie engine not initialized");
            return false;
        } else {
            return true;
        }
    }

    public int setCapturer(IVideoCapturer capturer) {
        Trace.i(TAG, "setup video capturer");
        // error code returned while the engine is not initialized
        if (!isInitialized())
            return -501;

        // Otherwise returns whatever code the local channel reports for the new capturer.
        return localChannel.setCapturer(capturer);
    }

    public void dispose() {
        // compareAndSet makes the teardown run at most once, even if dispose is called repeatedly
        // or from two threads; because the flag is cleared before the channels are disposed, later
        // calls stop at isInitialized instead of reaching the null fields.
        if (started.compareAndSet(true, false)) {
            Trace.i(TAG, "vie dispose start");
            localChannel.dispose();
            remoteChannels.dispose();
            localChannel = null;
            remoteChannels = null;
            Trace.i(TAG, "vie dispose done");
        }
    }

    public void setFixedCropRatio(int ratio) {
        Trace.i(TAG, "set fixed crop ratio :" + ratio);
        if (!isInitialized())
            return;

        localChannel.setFixedCropRatio(ratio);
    }

    public void setVideoParams(int bitrateKbps, int height, float ratio, int videoMode) {
        if (!isInitialized())
            return;

        // The int video mode is mapped to a ChannelQuality through ChannelQuality.find before
        // being passed on; setVideoSize, setEncodeMode and setVideoMode use the same mapping.
        localChannel.setVideoParams(bitrateKbps, height, ratio, ChannelQuality.find(videoMode));
    }

    public void setVideoSize(int width, int height, int videoMode) {
        if (!isInitialized())
            return;

        localChannel.setVideoSize(width, height, ChannelQuality.find(videoMode));
    }

    public void startPreview(int reqWidth, int reqHeight, int canvasWidth, int canvasHeight, int fps) {
        if (!isInitialized()) {
            Trace.e(TAG, "start preview , but not init");
            return;
        }

        Trace.i(TAG, "start preview , request :" + reqWidth + "x" + reqHeight +
                ", preview :" + canvasWidth + "x" + canvasHeight + " @" + fps);
        localChannel.startPreview(reqWidth, reqHeight, canvasWidth, canvasHeight, fps);
    }

    public void setLocalChannel(long channelId) {
        Trace.i(TAG, "set local channel :" + channelId);
        if (!isInitialized())
            return;

        localChannelId = channelId;
        // The id is kept here for routing and also handed to the local channel itself.
        localChannel.setLocalChannel(channelId);
    }

    public void createChannel(long channelId, int protocolVersion) {
        Trace.i(TAG, "create channel :" + channelId + ",ver " + protocolVersion);
        if (!isInitialized())
            return;

        // Only the remote manager creates channels; the local side is identified through
        // setLocalChannel instead.
        remoteChannels.createChannel(channelId, protocolVersion);
    }

    public void setVideoCodecInfo(long channelId, int codec, boolean supportH264High, boolean enableSfs) {
        Trace.i(TAG, "set video codec info: channel " + channelId + ",format " + codec + ",highProfile " + supportH264High + ",skipFrame " + enableSfs);
        if (!isInitialized())
            return;

        // The local channel gets the codec plus the high-profile and skip-frame flags, while a
        // remote channel receives only the codec, so both flags are dropped for remote ids.
        if (channelId == localChannelId) {
            localChannel.setVideoCodecInfo(codec, supportH264High, enableSfs);
        } else {
            remoteChannels.setVideoCodec(channelId, codec);
        }
    }

    public void onReceiveFrame(long channelId, int format, byte[] data, int size, boolean keyFrame) {
        if (!isInitialized())
            return;

        // Records a profiler sample tagged with the channel id and format before the frame goes to
        // the remote manager; received frames never reach localChannel, whatever the id.
        Profiler.getInstance().record("receive", "receive_post", String.valueOf(channelId), String.valueOf(format), 100);
        remoteChannels.onReceiveFrame(channelId, format, data, size, keyFrame);
    }

    public void setPreviewEnabled(boolean enable) {
        if (!isInitialized())
            return;

        localChannel.setPreviewEnabled(enable);
    }

    public void setEncodeMode(boolean swMode, int videoMode) {
        if (!isInitialized())
            return;

        // The stats event is posted before the local channel switches mode, so listeners learn of
        // the requested mode first.
        EventBus.getInstance().post(new StatsEvent(swMode, videoMode));
        localChannel.setEncodeMode(swMode, ChannelQuality.find(videoMode));
    }

    public boolean registerRecording(long channelId, long addr) {
        Trace.i(TAG, "register av recording:" + channelId);
        if (!isInitialized())
            return false;

        // Here id 0, not localChannelId, selects the local channel; any other id goes to the
        // remote manager, including a nonzero localChannelId (for example, after
        // setLocalChannel(7) an id of 7 is sent to remoteChannels).
        if (channelId == 0)
            return localChannel.registerRecording(addr);
        else
            return remoteChannels.registerRecording(channelId, addr);
    }

    public boolean updateSharedEglContext(EGLContext eglContext) {
        Trace.i(TAG, "update shared egl context");
        if (!isInitialized())
            return false;

        // A null context is forwarded as null to both sides; otherwise it is wrapped once through
        // EglBase.createEglContext, and local and remote channels share that one wrapper.
        EglBase.Context context = null;
        if (eglContext != null)
            context = EglBase.createEglContext(eglContext);

        localChannel.updateSharedEglContext(context);
        remoteChannels.updateSharedEglContext(context);
        return true;
    }

    public boolean setupLocalRenderer(IVideoRender renderer, int scalingType, boolean mirror) {
        Trace.i(TAG, "setup local video renderer");
        if (!isInitialized())
            return false;

        // The local channel takes mirror before scalingType, the reverse of this method's
        // parameter order.
        return localChannel.setupRenderer(renderer, mirror, scalingType);
    }

    public boolean setupRemoteRenderer(final IVideoRender renderer, long channelId, final int scalingType, final boolean mirror) {
        Trace.i(TAG, "setup remote video renderer");
        if (!isInitialized())
            return false;

        // The remote manager takes the channel id first, then mirror before scalingType.
        return remoteChannels.setupRenderer(channelId, renderer, mirror, scalingType);
    }

    /**
     * Same steps as the android.opengl overload, but takes an EGL10 context from
     * javax.microedition.khronos.egl.
     */
    public boolean updateSharedEglContext(javax.microedition.khronos.egl.EGLContext eglContext) {
        Trace.i(TAG, "update shared egl context");
        if (!isInitialized())
            return false;

        EglBase.Context context = null;
        if (eglContext != null)
            context = EglBase.createEglContext(eglContext);

        localChannel.updateSharedEglContext(context);
        remoteChannels.updateSharedEglContext(context);
        return true;
    }

    public void setVideoMode(int videoMode) {
        if (!isInitialized())
            return;

        localChannel.setVideoMode(ChannelQuality.find(videoMode));
    }

    public void setVideoProfile(int videoProfileId, int videoProfileId43, int videoProfileId34, int videoProfileLand, int videoProfilePort) {
        if (!isInitialized()) {
            Trace.e(TAG, "setVideoProfile, but not init");
            return;
        }

        Trace.i(TAG, "set video profile , request :" + videoProfileId + "x" + videoProfileId43 +
                " , preview :" + videoProfileId34 + "x" + videoProfileLand + " @" + videoProfilePort);
        localChannel.setVideoProfile(videoProfileId, videoProfileId43, videoProfileId34, videoProfileLand, videoProfilePort);
    }

    public void destroyChannel(long channelId) {
        Trace.i(TAG, "destroy channel :" + channelId);
        if (!isInitialized())
            return;

        // Only remote channels can be destroyed; the local channel lives until dispose.
        remoteChannels.destroyChannel(channelId);
    }

    public void setProtocolVersion(long channelId, int protocolVersion) {
        Trace.i(TAG, "set protocol version: channel " + channelId + ",version " + protocolVersion);
        if (!isInitialized())
            return;

        // Routing follows setVideoCodecInfo: only an exact match with localChannelId reaches the
        // local channel.
        if (channelId == localChannelId) {
            localChannel.setProtocolVersion(protocolVersion);
        } else {
            remoteChannels.setProtocolVersion(channelId, protocolVersion);
        }
    }

    public void setAutoRotate(boolean rotate) {
        Trace.i(TAG, "set video auto rotate:" + rotate);
        if (!isInitialized())
            return;

        // Auto-rotate applies only to remote channels; the local channel is never told.
        remoteChannels.setAutoRotate(rotate);
    }

    public boolean create() {
        Trace.i(TAG, "create");
        // Sets the flag unconditionally and always reports true; there is no setup here because
        // the constructor already built both channels.
        started.set(true);
        return true;
    }

    public void startSending() {
        Trace.i(TAG, "start sending");
        if (!isInitialized())
            return;

        localChannel.setSending(true);
    }

    public void setDeviceOrientation(int orientation) {
        Trace.i(TAG, "set device orientation:" + orientation);
        if (!isInitialized())
            return;

        // Orientation goes to both sides, local first.
        localChannel.setDeviceOrientation(orientation);
        remoteChannels.setDeviceOrientation(orientation);
    }

    public void startRendering(long channelId) {
        Trace.i(TAG, "start rending:  " + channelId);
        if (!isInitialized())
            return;

        // channel id 0 also refers to the local channel
        if (channelId == localChannelId || channelId == 0) {
            localChannel.setRendering(true);
        } else {
            remoteChannels.startRendering(channelId);
        }
    }

    public void configureChannel(long channelId, int channelType) {
        if (!isInitialized())
            return;

        // Channel type is handled only by the remote manager.
        remoteChannels.configureChannel(channelId, channelType);
    }

    public void refreshVideoCodec(boolean refreshLocal) {
        Trace.i(TAG, "refresh video codec:" + refreshLocal);
        if (!isInitialized())
            return;

        // true refreshes only localChannel and false only the remote manager, so refreshing both
        // takes two calls.
        if (refreshLocal) {
            localChannel.refreshVideoCodec();
        } else {
            remoteChannels.refreshVideoCodec();
        }
    }

    public void stopSending() {
        Trace.i(TAG, "stop sending");
        if (!isInitialized())
            return;

        localChannel.setSending(false);
    }

    public void setCaptureOrientation(int orientation) {
        Trace.i(TAG, "set capture orientation:" + orientation);
        if (!isInitialized())
            return;

        localChannel.setCaptureOrientation(orientation);
    }

    public void stopRendering(long channelId) {
        Trace.i(TAG, "stop rending:  " + channelId);
        if (!isInitialized())
            return;

        // Routing matches startRendering: either localChannelId or 0 means local.
        if (channelId == localChannelId || channelId == 0) {
            localChannel.setRendering(false);
        } else {
            remoteChannels.stopRendering(channelId);
        }
    }

    public void setFrameFilter(boolean enable) {
        Trace.i(TAG, "set frame filter: " + enable);
        if (!isInitialized())
            return;

        localChannel.setFrameFilter(enable);
    }

    public VideoFormat getCaptureFormat(int videoMode) {
        // Before create or after dispose, a fixed 352x288 at 15 fps format is returned instead of
        // null; getSendFormat and getRecvFormat use the same fallback.
        if (!isInitialized())
            return new VideoFormat(352, 288, 15);

        return localChannel.getCaptureFormat(videoMode);
    }

    public void resetEngine() {
        if (!isInitialized())
            return;

        localChannel.resetEngine();
    }

    public void startReceiving(long channelId) {
        Trace.i(TAG, "start receiving: " + channelId);
        if (!isInitialized())
            return;

        // Receiving is started per remote channel only.
        remoteChannels.startReceiving(channelId);
    }

    public void setNewFrameFilter(boolean enable) {
        Trace.i(TAG, "set frame filter new: " + enable);
        if (!isInitialized())
            return;

        localChannel.setNewFrameFilter(enable);
    }

    public void setFrameFilterFormat(int videoMode) {
        Trace.i(TAG, "set frame filter format:" + videoMode);
        if (!isInitialized())
            return;

        localChannel.setFrameFilterFormat(videoMode);
    }

    public void setFrontCameraPreviewMirror(boolean mirror) {
        Trace.i(TAG, "set front camera preview mirror:" + mirror);
        if (!isInitialized())
            return;

        localChannel.setFrontCameraPreviewMirror(mirror);
    }

    public boolean isCapturing() {
        // The && short-circuits, so localChannel is read only while the flag is set, and the
        // answer is false rather than a failure after dispose; the other boolean queries below
        // work the same way.
        return isInitialized() && localChannel.isCapturing();
    }

    public boolean hasChannel(long channelId) {
        return isInitialized() && remoteChannels.hasChannel(channelId);
    }

    public EncodeStatInfo getEncodeStats(int videoMode) {
        // Stats queries return null when not initialized, so callers must check for it.
        if (!isInitialized())
            return null;

        return localChannel.getEncodeStats(videoMode);
    }

    public void stopReceiving(long channelId) {
        Trace.i(TAG, "stop receiving: " + channelId);
        if (!isInitialized())
            return;

        remoteChannels.stopReceiving(channelId);
    }

    public void setFrontCameraTransportMirror(boolean mirror) {
        Trace.i(TAG, "set front camera transport mirror:" + mirror);
        if (!isInitialized())
            return;

        localChannel.setFrontCameraTransportMirror(mirror);
    }

    public boolean isPreviewing() {
        return isInitialized() && localChannel.isPreviewing();
    }

    public void stopPreview() {
        Trace.i(TAG, "stop preview");
        if (!isInitialized())
            return;

        localChannel.stopPreview();
    }

    public boolean takeSnapshot(long channelId) {
        Trace.i(TAG, "take snapshot:" + channelId);
        if (!isInitialized())
            return false;

        // Only the stored localChannelId selects the local snapshot; id 0 counts as local here
        // only while localChannelId is still 0.
        if (channelId == localChannelId)
            return localChannel.takeSnapshot();
        else
            return remoteChannels.takeSnapshot(channelId);
    }

    public int getSdkVersion() {
        // Answered without the started check because it reads from CodecUtil rather than from
        // either channel.
        return CodecUtil.getSdkVersion();
    }

    public boolean isRemoteActive(long channelId) {
        return isInitialized() && remoteChannels.isRemoteActive(channelId);
    }

    public ChannelInfo getChannelInfo(long channelId) {
        if (!isInitialized())
            return null;

        return remoteChannels.getChannelInfo(channelId);
    }

    public boolean isEncoding() {
        return isInitialized() && localChannel.isEncoding();
    }

    public DecodeStatInfo getDecodeStats(long channelId) {
        if (!isInitialized())
            return null;

        return remoteChannels.getDecodeStats(channelId);
    }

    public VideoFormat getSendFormat() {
        if (!isInitialized())
            return new VideoFormat(352, 288, 15);

        return localChannel.getSendFormat();
    }

    public VideoFormat getRecvFormat() {
        if (!isInitialized())
            return new VideoFormat(352, 288, 15);

        // Even the receive format comes from localChannel, not from the remote manager.
        return localChannel.getRecvFormat();
    }

    public boolean isCropEnabled() {
        return isInitialized() && localChannel.isCropEnabled();
    }

    public String getCaptureDeviceName() {
        // Returns an empty string, not null, when not initialized.
        if (!isInitialized())
            return "";

        return localChannel.getCaptureDeviceName();
    }

    public boolean isFrontCamera() {
        return isInitialized() && localChannel.isFrontCamera();
    }

    public int getRotation() {
        // The fallback rotation is 1 rather than 0 when not initialized.
        if (!isInitialized())
            return 1;

        return localChannel.getRotation();
    }

    public boolean isRendering() {
        return isInitialized() && localChannel.isRendering();
    }

    public boolean isPreviewEnabled() {
        return isInitialized() && localChannel.isPreviewEnabled();
    }
}
