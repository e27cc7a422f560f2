// Part of the backend stand-in: searchUrl, over the resource lists in the state.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class SearchApis {
    /** The filters that the resource tab adds; each one, when given, must equal the item's field. */
    private static final String[] FILTERS = {"industry", "patentType", "maturity", "transferType",
            "expertType", "serviceType", "talentType", "collegeUserId"};

    private SearchApis() {
    }

    static void register() {
        BackendServer.apis.put("search", SearchApis::search);
    }

    /**
     * searchUrl: the page of the items of searchType that hold the keyword in one of their texts
     * (an empty keyword holds in all) and match every filter given. Talents are the experts with a
     * talentType, military-civilian demands (jmrh) the demands marked jmrh.
     */
    private static Object search(BackendServer.Request request) throws BackendServer.Failure {
        String type = request.get("searchType");
        String list;
        switch (type) {
            case "tec": list = "achievements"; break;
            case "patent": list = "patents"; break;
            case "college": list = "colleges"; break;
            case "rencaiexpert":
            case "expert": list = "experts"; break;
            case "demand":
            case "jmrh": list = "demands"; break;
            case "provider": list = "providers"; break;
            default: throw new BackendServer.Failure(0, "未知的搜索类型: " + type);
        }
        String keyword = request.get("keyword").trim();
        JsonArray found = new JsonArray();
        for (JsonElement e : BackendServer.list(list)) {
            JsonObject item = e.getAsJsonObject();
            if (type.equals("rencaiexpert") != (number(item, "talentType") > 0)
                    || type.equals("jmrh") != (item.has("jmrh") && item.get("jmrh").getAsBoolean())) {
                continue;
            }
            if (holds(item, keyword) && matchesFilters(item, request)) {
                found.add(item);
            }
        }
        return BackendServer.page(found, request);
    }

    private static int number(JsonObject item, String field) {
        return item.has(field) ? item.get(field).getAsInt() : 0;
    }

    private static boolean holds(JsonObject item, String keyword) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && ((JsonPrimitive) value).isString()
                    && value.getAsString().contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesFilters(JsonObject item, BackendServer.Request request) {
        for (String filter : FILTERS) {
            String wanted = request.get(filter);
            if (!wanted.isEmpty() && !(item.has(filter) && item.get(filter).getAsString().equals(wanted))) {
                return false;
            }
        }
        return true;
    }
}
