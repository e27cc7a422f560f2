// Part of the backend stand-in: the addresses of the live screens (a user's lives, chat history, publish report, image and text).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LiveApis {

    private LiveApis() {
    }

    static void register() {
        BackendServer.apis.put("myLiveList", LiveApis::myLiveList);
        BackendServer.apis.put("chatHistory", LiveApis::chatHistory);
        BackendServer.apis.put("reportLiveAction", LiveApis::reportLiveAction);
        BackendServer.apis.put("sendImageText", LiveApis::sendImageText);
    }

    /** myLiveListUrl: the lives of userId, a page at a time. */
    private static Object myLiveList(BackendServer.Request request) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : BackendServer.list("lives")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(request.get("userId"))) {
                mine.add(e);
            }
        }
        return BackendServer.page(mine, request);
    }

    /** CHAT_HISTORY_URL: the room's last pageSize messages older than ts (seconds; 0 = the newest), oldest first. */
    private static Object chatHistory(BackendServer.Request request) {
        long ts = request.getInt("ts", 0);
        JsonArray older = new JsonArray();
        for (JsonElement e : BackendServer.list("chatHistory")) {
            JsonObject log = e.getAsJsonObject();
            if (log.get("roomId").getAsString().equals(request.get("roomId"))
                    && (ts == 0 || log.get("ts").getAsLong() < ts)) {
                older.add(log);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, older.size() - request.getInt("pageSize", 10)); i < older.size(); i++) {
            page.add(older.get(i));
        }
        return page;
    }

    /** reportLiveActionUrl: the live of actionId takes the orientation reported; each report is kept. */
    private static Object reportLiveAction(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject live = BackendServer.find("lives", "actionId", request.get("actionId"));
        if (live == null) {
            throw new BackendServer.Failure(0, "直播活动不存在");
        }
        live.addProperty("isVertical", request.getInt("isVertical", 1));
        JsonObject report = new JsonObject();
        report.addProperty("actionId", request.get("actionId"));
        report.addProperty("isVertical", request.get("isVertical"));
        BackendServer.list("liveReports").add(report);
        return null;
    }

    /** sendImageTextUrl: keeps the text and the comma-joined image urls sent to the activity. */
    private static Object sendImageText(BackendServer.Request request) throws BackendServer.Failure {
        if (request.get("contentText").trim().isEmpty()) {
            throw new BackendServer.Failure(0, "请输入文字内容");
        }
        JsonObject post = new JsonObject();
        post.addProperty("actId", request.get("actId"));
        post.addProperty("contentText", request.get("contentText"));
        post.addProperty("contentImage", request.get("contentImage"));
        BackendServer.list("imageTexts").add(post);
        return null;
    }
}
