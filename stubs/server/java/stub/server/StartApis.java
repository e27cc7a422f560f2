// Part of the backend stand-in: the addresses that the app's start calls.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StartApis {

    private StartApis() {
    }

    static void register() {
        BackendServer.apis.put("loading", StartApis::loading);
        BackendServer.apis.put("cityMatch", StartApis::cityMatch);
        BackendServer.apis.put("cityList", request -> BackendServer.list("channels"));
        BackendServer.apis.put("scan", StartApis::scan);
    }

    /** loadingUrl: the logged-in user, found by the userId and token that the app attaches; none when logged out. */
    private static Object loading(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject data = new JsonObject();
        if (request.get("userId").isEmpty()) {
            return data;
        }
        JsonObject user = BackendServer.find("users", "userId", request.get("userId"));
        if (user == null || !user.has("token") || !user.get("token").getAsString().equals(request.get("token"))) {
            throw new BackendServer.Failure(-1, "登录已失效，请重新登录");
        }
        data.add("user", AccountApis.loginInfo(user));
        return data;
    }

    /** cityMatchUrl: the channel whose place names the city, else the province, else none. */
    private static Object cityMatch(BackendServer.Request request) {
        for (String place : new String[] {request.get("city"), request.get("province")}) {
            if (place.isEmpty()) {
                continue;
            }
            for (JsonElement e : BackendServer.list("channels")) {
                if (e.getAsJsonObject().get("channelPlace").getAsString().contains(place)) {
                    return e;
                }
            }
        }
        return new JsonObject();
    }

    /** scanUrl: the page of the activity whose code was scanned. */
    private static Object scan(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject fair = BackendServer.find("fairs", "code", request.get("content"));
        if (fair == null) {
            throw new BackendServer.Failure(0, "无效的二维码");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", BackendServer.baseUrl() + "/page/offline?eId=" + fair.get("eId").getAsString());
        return data;
    }
}
