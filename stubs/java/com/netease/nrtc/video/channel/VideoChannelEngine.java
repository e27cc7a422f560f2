// Stand-in for the NRTC engine's local video channel: no camera, codec or renderer; keeps the formats and flags it is given.
package com.netease.nrtc.video.channel;

import android.content.Context;

import com.netease.nrtc.engine.impl.EngineImpl;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.stats.EncodeStatInfo;
import com.netease.nrtc.video.format.EngineOptions;
import com.netease.nrtc.video.format.VideoFormat;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

public class VideoChannelEngine {
    /** Quality mode of a channel, by the video mode number that callers pass. */
    public enum ChannelQuality {
        Normal, High;

        public static ChannelQuality find(int videoMode) {
            return videoMode == High.ordinal() ? High : Normal;
        }
    }

    private IVideoCapturer capturer;
    private VideoFormat captureFormat;
    private VideoFormat sendFormat;
    private int cropRatio;
    private int captureOrientation;
    private boolean previewing;
    private boolean previewEnabled = true;
    private boolean sending;
    private boolean rendering;

    public VideoChannelEngine(Context context, EngineImpl impl, EngineOptions options) {
    }

    public int setCapturer(IVideoCapturer capturer) {
        this.capturer = capturer;
        return 0;
    }

    public void dispose() {
        resetEngine();
        capturer = null;
    }

    public void resetEngine() {
        previewing = false;
        sending = false;
        rendering = false;
    }

    public void setFixedCropRatio(int ratio) {
        cropRatio = ratio;
    }

    public void setVideoParams(int bitrateKbps, int height, float ratio, ChannelQuality quality) {
    }

    public void setVideoSize(int width, int height, ChannelQuality quality) {
        sendFormat = new VideoFormat(width, height, captureFormat != null ? captureFormat.fps : 15);
    }

    public void startPreview(int reqWidth, int reqHeight, int canvasWidth, int canvasHeight, int fps) {
        captureFormat = new VideoFormat(reqWidth, reqHeight, fps);
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setPreviewEnabled(boolean enable) {
        previewEnabled = enable;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public void setCaptureOrientation(int orientation) {
        captureOrientation = orientation;
    }

    public void setLocalChannel(long channelId) {
    }

    public void setVideoCodecInfo(int codec, boolean supportH264High, boolean enableSfs) {
    }

    public void setEncodeMode(boolean swMode, ChannelQuality quality) {
    }

    public boolean registerRecording(long addr) {
        return true;
    }

    public void updateSharedEglContext(EglBase.Context context) {
    }

    public boolean setupRenderer(IVideoRender renderer, boolean mirror, int scalingType) {
        return renderer != null;
    }

    public void setVideoMode(ChannelQuality quality) {
    }

    public void setVideoProfile(int id, int id43, int id34, int land, int port) {
    }

    public void setProtocolVersion(int protocolVersion) {
    }

    public void setDeviceOrientation(int orientation) {
    }

    public void refreshVideoCodec() {
    }

    public void setFrameFilter(boolean enable) {
    }

    public void setNewFrameFilter(boolean enable) {
    }

    public void setFrameFilterFormat(int videoMode) {
    }

    public void setFrontCameraPreviewMirror(boolean mirror) {
    }

    public void setFrontCameraTransportMirror(boolean mirror) {
    }

    public VideoFormat getCaptureFormat(int videoMode) {
        return captureFormat;
    }

    public VideoFormat getSendFormat() {
        return sendFormat;
    }

    /** Nothing is decoded on the local channel, so it has no receive format. */
    public VideoFormat getRecvFormat() {
        return null;
    }

    public EncodeStatInfo getEncodeStats(int videoMode) {
        return new EncodeStatInfo();
    }

    public boolean takeSnapshot() {
        return previewing;
    }

    public boolean isCapturing() {
        return previewing && capturer != null;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isEncoding() {
        return sending;
    }

    public boolean isCropEnabled() {
        return cropRatio != 0;
    }

    public String getCaptureDeviceName() {
        return capturer != null ? String.valueOf(capturer) : "";
    }

    public boolean isFrontCamera() {
        return false;
    }

    public int getRotation() {
        return captureOrientation;
    }

    public boolean isRendering() {
        return rendering;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }
}
