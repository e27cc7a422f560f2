// Stand-in for the maker's NIM UIKit com.netease.nim.uikit.keyi.ActionEntity: the action card a chat opens with.
package com.netease.nim.uikit.keyi;

import java.io.Serializable;

public class ActionEntity implements Serializable {
    public String channelcode;
    public String fromuser;
    public String touser;
    public String infoid;
    public String otherid;
    public String title;
    public String actionTitle;
    public int typecode;
    public int actionType;
}
