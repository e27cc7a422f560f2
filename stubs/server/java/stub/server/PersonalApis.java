// Part of the backend stand-in: a person's achievements and demands, and the logged-in user's business cards.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PersonalApis {

    private PersonalApis() {
    }

    static void register() {
        BackendServer.apis.put("personalAchievementList", request -> personal("achievements", request));
        BackendServer.apis.put("personalDemandList", request -> personal("demands", request));
        BackendServer.apis.put("cardCollectList", PersonalApis::cardCollectList);
        BackendServer.apis.put("cardRecordList", PersonalApis::cardRecordList);
        BackendServer.apis.put("exchangeCard", PersonalApis::exchangeCard);
    }

    /** The items that the user of personalUserId published, a page at a time. */
    private static Object personal(String listName, BackendServer.Request request) {
        JsonArray items = new JsonArray();
        for (JsonElement e : BackendServer.list(listName)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("userId") && item.get("userId").getAsString().equals(request.get("personalUserId"))) {
                items.add(e);
            }
        }
        return BackendServer.page(items, request);
    }

    /** The logged-in user's id, checked against the token that the app attaches. */
    private static String user(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = BackendServer.find("users", "userId", request.get("userId"));
        if (user == null || !user.has("token") || !user.get("token").getAsString().equals(request.get("token"))) {
            throw new BackendServer.Failure(-1, "请先登录");
        }
        return request.get("userId");
    }

    /** cardCollectListUrl: the cards that the logged-in user collected. */
    private static Object cardCollectList(BackendServer.Request request) throws BackendServer.Failure {
        String user = user(request);
        JsonArray cards = new JsonArray();
        for (JsonElement e : BackendServer.list("cardCollects")) {
            if (e.getAsJsonObject().get("ownerId").getAsString().equals(user)) {
                cards.add(e);
            }
        }
        return BackendServer.page(cards, request);
    }

    /** cardRecordListUrl: the exchanges that the logged-in user asked for or was asked for, named by the other party. */
    private static Object cardRecordList(BackendServer.Request request) throws BackendServer.Failure {
        String user = user(request);
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.list("cardRecords")) {
            JsonObject record = e.getAsJsonObject();
            boolean sent = record.get("requestor").getAsString().equals(user);
            if (sent || record.get("receiver").getAsString().equals(user)) {
                JsonObject row = record.deepCopy();
                row.addProperty("userName", record.get(sent ? "receiverName" : "requestorName").getAsString());
                row.addProperty("stateDesc", record.get("state").getAsInt() == 2 ? "已交换" : sent ? "等待对方同意" : "同意交换");
                rows.add(row);
            }
        }
        return BackendServer.page(rows, request);
    }

    /** exchangeCardUrl: the receiver of a pending exchange agrees to it. */
    private static Object exchangeCard(BackendServer.Request request) throws BackendServer.Failure {
        String user = user(request);
        JsonObject record = BackendServer.find("cardRecords", "cardId", request.get("cardId"));
        if (record == null || !record.get("receiver").getAsString().equals(user)) {
            throw new BackendServer.Failure(0, "等待对方同意");
        }
        if (record.get("state").getAsInt() == 2) {
            throw new BackendServer.Failure(0, "已交换");
        }
        record.addProperty("state", 2);
        return new JsonObject();
    }
}
