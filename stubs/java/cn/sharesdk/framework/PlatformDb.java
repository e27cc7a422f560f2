// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of a platform, kept in memory.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> data = new HashMap<>();

    public String get(String key) {
        return data.get(key);
    }

    /** Test hook with the SDK's name: stores an account field, e.g. "unionid" or "nickname". */
    public void put(String key, String value) {
        data.put(key, value);
    }

    /** Test hook with the SDK's name: the account's user id on the platform. */
    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(data);
    }

    void removeAccount() {
        data.clear();
    }
}
