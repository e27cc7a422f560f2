// Part of the backend stand-in: log-in and the account addresses, over the users in the state.
package stub.server;

import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountApis {

    private AccountApis() {
    }

    /** loginUrl: userName (mobile) and password, checked against the stored user. */
    static Object login(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = BackendServer.find("users", "mobile", request.get("userName"));
        if (user == null) {
            throw new BackendServer.Failure(0, "用户不存在");
        }
        if (!user.get("password").getAsString().equals(request.get("password"))) {
            throw new BackendServer.Failure(0, "密码错误");
        }
        user.addProperty("token", UUID.randomUUID().toString());
        return loginInfo(user);
    }

    /** The LoginInfo that the app keeps: the user without its password. */
    static JsonObject loginInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        return info;
    }
}
