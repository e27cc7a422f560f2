// Stand-in for the NRTC engine's video renderer interface (a view that draws frames).
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
