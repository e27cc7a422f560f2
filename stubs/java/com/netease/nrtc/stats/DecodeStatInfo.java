// Stand-in for the NRTC engine's decoder statistics; the stand-in manager decodes nothing, so it holds none.
package com.netease.nrtc.stats;

public class DecodeStatInfo {
}
