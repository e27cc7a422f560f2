package com.fentavik.livemodule;

/**
 * One line of a live room's chat history; ts is in seconds.
 */
public class LogInfo {
    public int ts;
    public String msgContent;
    public String facePhoto;
    public String userName;
    public String userId;
}
