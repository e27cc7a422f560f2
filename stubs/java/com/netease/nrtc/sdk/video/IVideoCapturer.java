// Stand-in for the NRTC SDK's video capturer interface (a camera or screen source).
package com.netease.nrtc.sdk.video;

public interface IVideoCapturer {
}
