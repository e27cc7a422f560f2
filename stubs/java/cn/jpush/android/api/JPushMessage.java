// Stand-in for JPush's cn.jpush.android.api.JPushMessage: the result of an alias or tag operation.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Nothing sets these fields here, so the getters give null, 0 or false, whereas JPush fills them
 * from the operation's result.
 */
public class JPushMessage {
    private Set<String> tags;
    private int errorCode;
    private String alias;
    private String checkTag;
    private boolean tagCheckStateResult;

    public String getAlias() {
        return alias;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
