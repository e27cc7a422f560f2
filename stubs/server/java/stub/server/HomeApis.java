// Part of the backend stand-in: the home page's "guess you like" batches (also the collection home's
// demands) and the information centre channels, over the lists in the state.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HomeApis {
    /** Items in one "guess you like" batch. */
    private static final int BATCH = 2;

    private HomeApis() {
    }

    static void register() {
        String[][] kinds = {{"Achievement", "achievements"}, {"Patent", "patents"}, {"College", "colleges"},
                {"Expert", "experts"}, {"Demand", "demands"}, {"Provider", "providers"}};
        for (String[] kind : kinds) {
            BackendServer.apis.put("change" + kind[0], request -> nextBatch(kind[0], BackendServer.list(kind[1])));
        }
        BackendServer.apis.put("informationCentre", HomeApis::informationCentre);
    }

    /** change...Url: the next batch of the list that the kind's detail pages read on each call, from the start again after the last. */
    private static JsonArray nextBatch(String kind, JsonArray items) {
        JsonObject turns = BackendServer.state.getAsJsonObject("guessTurns");
        if (turns == null) {
            turns = new JsonObject();
            BackendServer.state.add("guessTurns", turns);
        }
        int turn = turns.has(kind) ? turns.get(kind).getAsInt() : 0;
        turns.addProperty(kind, turn + 1);
        JsonArray batch = new JsonArray();
        if (items.size() == 0) {
            return batch;
        }
        int pages = (items.size() + BATCH - 1) / BATCH;
        int from = (turn % pages) * BATCH;
        for (int i = from; i < Math.min(items.size(), from + BATCH); i++) {
            batch.add(items.get(i));
        }
        return batch;
    }

    /** informationCentreUrl: the page of the items of one channel (newsType). */
    private static Object informationCentre(BackendServer.Request request) throws BackendServer.Failure {
        String newsType = request.get("newsType");
        if (newsType.isEmpty()) {
            throw new BackendServer.Failure(0, "缺少资讯类型");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : BackendServer.list("information")) {
            if (e.getAsJsonObject().get("newsType").getAsString().equals(newsType)) {
                items.add(e);
            }
        }
        return BackendServer.page(items, request);
    }

}
