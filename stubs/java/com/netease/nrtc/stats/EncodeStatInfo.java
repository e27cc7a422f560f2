// Stand-in for the NRTC engine's encoder statistics; the stand-in channel encodes nothing, so it holds none.
package com.netease.nrtc.stats;

public class EncodeStatInfo {
}
