// Stand-in for JPush's cn.jpush.android.api.JPushMessage: the result of an alias or tag operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private Set<String> tags;
    private int errorCode;

    public Set<String> getTags() {
        return tags;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
