// Stand-in for the NRTC engine's record of one remote video channel, as the channel manager stand-in keeps it.
package com.netease.nrtc.video.format;

public class ChannelInfo {
    public final long channelId;
    public int protocolVersion;
    public int codec;
    public int type;
    public boolean receiving;
    public boolean rendering;
    public int frames;

    public ChannelInfo(long channelId, int protocolVersion) {
        this.channelId = channelId;
        this.protocolVersion = protocolVersion;
    }
}
