package com.fentavik.livemodule;

import java.util.ArrayList;

/**
 * A page of chat history, parsed by Gson from the server's code/msg/data answer.
 */
public class LogResponse {
    public ArrayList<LogInfo> data;
}
