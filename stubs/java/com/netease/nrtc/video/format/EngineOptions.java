// Stand-in for the NRTC engine's options handed to the video channels; the stand-ins read none.
package com.netease.nrtc.video.format;

public class EngineOptions {
}
