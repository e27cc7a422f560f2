// Stand-in for the NRTC engine's manager of remote video channels: no decoder or renderer; keeps one ChannelInfo a channel.
package com.netease.nrtc.video;

import android.content.Context;

import com.netease.nrtc.stats.DecodeStatInfo;
import com.netease.nrtc.video.format.ChannelInfo;
import com.netease.nrtc.video.format.EngineOptions;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoChannelManager {
    private final Map<Long, ChannelInfo> channels = new ConcurrentHashMap<>();

    public VideoChannelManager(Context context, EngineOptions options) {
    }

    public void dispose() {
        channels.clear();
    }

    public void createChannel(long channelId, int protocolVersion) {
        channels.put(channelId, new ChannelInfo(channelId, protocolVersion));
    }

    public void destroyChannel(long channelId) {
        channels.remove(channelId);
    }

    public boolean hasChannel(long channelId) {
        return channels.containsKey(channelId);
    }

    public ChannelInfo getChannelInfo(long channelId) {
        return channels.get(channelId);
    }

    public void setVideoCodec(long channelId, int codec) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.codec = codec;
        }
    }

    public void setProtocolVersion(long channelId, int protocolVersion) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.protocolVersion = protocolVersion;
        }
    }

    public void configureChannel(long channelId, int channelType) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.type = channelType;
        }
    }

    public void onReceiveFrame(long channelId, int format, byte[] data, int size, boolean keyFrame) {
        ChannelInfo info = channels.get(channelId);
        if (info != null && info.receiving) {
            info.frames++;
        }
    }

    public void startReceiving(long channelId) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.receiving = true;
        }
    }

    public void stopReceiving(long channelId) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.receiving = false;
        }
    }

    public void startRendering(long channelId) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.rendering = true;
        }
    }

    public void stopRendering(long channelId) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            info.rendering = false;
        }
    }

    public boolean isRemoteActive(long channelId) {
        ChannelInfo info = channels.get(channelId);
        return info != null && info.receiving;
    }

    public boolean registerRecording(long channelId, long addr) {
        return channels.containsKey(channelId);
    }

    public boolean setupRenderer(long channelId, IVideoRender renderer, boolean mirror, int scalingType) {
        return renderer != null && channels.containsKey(channelId);
    }

    public boolean takeSnapshot(long channelId) {
        ChannelInfo info = channels.get(channelId);
        return info != null && info.rendering;
    }

    public DecodeStatInfo getDecodeStats(long channelId) {
        return channels.containsKey(channelId) ? new DecodeStatInfo() : null;
    }

    public void updateSharedEglContext(EglBase.Context context) {
    }

    public void setAutoRotate(boolean rotate) {
    }

    public void setDeviceOrientation(int orientation) {
    }

    public void refreshVideoCodec() {
    }
}
