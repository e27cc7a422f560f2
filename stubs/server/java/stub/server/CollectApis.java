// Part of the backend stand-in: the "change" lists of the collection home that no other page uses,
// and the collects that the technology detail page keeps on the server.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CollectApis {
    /** Items in one batch of a "change" list. */
    private static final int BATCH = 3;

    private CollectApis() {
    }

    static void register() {
        BackendServer.apis.put("changeAction", request -> nextBatch("changeAction", BackendServer.list("fairs")));
        BackendServer.apis.put("changePolicy", request -> nextBatch("changePolicy", policies()));
        BackendServer.apis.put("collect", CollectApis::collect);
        BackendServer.apis.put("cancelCollect", CollectApis::cancelCollect);
    }

    /** collectUrl: userName collects the item infoId of a channel (tec, dev or service) once. */
    private static Object collect(BackendServer.Request request) throws BackendServer.Failure {
        String user = checkedUser(request.get("userName"));
        if (findCollect(user, request) == null) {
            JsonObject record = new JsonObject();
            record.addProperty("userName", user);
            record.addProperty("channel", request.get("channel"));
            record.addProperty("infoId", request.get("infoId"));
            record.addProperty("title", request.get("title"));
            record.addProperty("url", request.get("url"));
            BackendServer.list("collects").add(record);
        }
        return new JsonObject();
    }

    /** cancelCollectUrl: the user, sent as knumber, no longer collects the item. */
    private static Object cancelCollect(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject record = findCollect(checkedUser(request.get("knumber")), request);
        if (record == null) {
            throw new BackendServer.Failure(0, "尚未收藏");
        }
        BackendServer.list("collects").remove(record);
        return new JsonObject();
    }

    private static String checkedUser(String userId) throws BackendServer.Failure {
        if (BackendServer.find("users", "userId", userId) == null) {
            throw new BackendServer.Failure(0, "请先登录");
        }
        return userId;
    }

    private static JsonObject findCollect(String user, BackendServer.Request request) {
        for (JsonElement e : BackendServer.list("collects")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("userName").getAsString().equals(user)
                    && record.get("channel").getAsString().equals(request.get("channel"))
                    && record.get("infoId").getAsString().equals(request.get("infoId"))) {
                return record;
            }
        }
        return null;
    }

    /** The policy items of the information list. */
    private static JsonArray policies() {
        JsonArray found = new JsonArray();
        for (JsonElement e : BackendServer.list("information")) {
            if (e.getAsJsonObject().get("newsType").getAsString().equals("policy")) {
                found.add(e);
            }
        }
        return found;
    }

    /** The next batch of a list, going round: each call starts where the last one stopped. */
    private static JsonArray nextBatch(String name, JsonArray items) {
        JsonObject cursors = BackendServer.state.getAsJsonObject("changeCursors");
        if (cursors == null) {
            cursors = new JsonObject();
            BackendServer.state.add("changeCursors", cursors);
        }
        int from = cursors.has(name) ? cursors.get(name).getAsInt() : 0;
        JsonArray batch = new JsonArray();
        for (int i = 0; i < Math.min(BATCH, items.size()); i++) {
            batch.add(items.get((from + i) % items.size()));
        }
        cursors.addProperty(name, items.size() == 0 ? 0 : (from + batch.size()) % items.size());
        return batch;
    }
}
