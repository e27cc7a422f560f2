// Stand-in for the NRTC engine's core object, which the video channel takes as its owner.
package com.netease.nrtc.engine.impl;

public class EngineImpl {
}
