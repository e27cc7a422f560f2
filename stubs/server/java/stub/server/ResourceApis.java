// Part of the backend stand-in: the resource tab's talent types and the detail pages' addresses
// (information, college, patent, result, demand, expert, publisher, tech hall info, praise, comment).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ResourceApis {

    private ResourceApis() {
    }

    static void register() {
        BackendServer.apis.put("talentType", request -> BackendServer.list("talentTypes"));
        BackendServer.apis.put("informationDetail", ResourceApis::informationDetail);
        BackendServer.apis.put("collegeDetail", request -> detail("colleges", "collegeUserId", request.get("collegeUserId"), "collegeName", "facePhoto"));
        BackendServer.apis.put("patentDetail", request -> detail("patents", "id", request.get("id"), "patentName", "pic"));
        BackendServer.apis.put("resultDetail", request -> detail("achievements", "id", request.get("id"), "title", "pic"));
        BackendServer.apis.put("demandDetail", request -> detail("demands", "id", request.get("id"), "title", "pic"));
        for (String channel : new String[] {"tec", "dev", "service"}) {
            BackendServer.apis.put(channel + "Info", request -> hallInfo(channel, request));
        }
        BackendServer.apis.put("praise", ResourceApis::praise);
        BackendServer.apis.put("addComment", ResourceApis::addComment);
    }

    private static JsonObject item(String listName, String field, String value) throws BackendServer.Failure {
        JsonObject item = BackendServer.find(listName, field, value);
        if (item == null) {
            throw new BackendServer.Failure(0, "内容不存在或已下架");
        }
        return item;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The item, its page (/page/<list>?<field>=<value>) and what a share of it carries. */
    static JsonObject detail(String listName, String field, String value, String titleField, String picField)
            throws BackendServer.Failure {
        return detail(item(listName, field, value), listName + "?" + field + "=" + value, titleField, picField);
    }

    private static JsonObject detail(JsonObject item, String page, String titleField, String picField) {
        JsonObject data = item.deepCopy();
        String url = BackendServer.baseUrl() + "/page/" + page;
        data.addProperty("url", url);
        if (!data.has("userId") && page.contains("UserId=")) {
            data.addProperty("userId", page.substring(page.indexOf('=') + 1));
        }
        data.addProperty("shareTitle", text(data, titleField));
        data.addProperty("shareContent", text(data, data.has("subject") ? "subject" : data.has("source") ? "source" : titleField));
        data.addProperty("shareUrl", url);
        data.addProperty("shareImg", text(data, picField));
        return data;
    }

    /** informationDetailUrl: id and newsType (notice, service, tec or policy). */
    private static Object informationDetail(BackendServer.Request request) throws BackendServer.Failure {
        for (JsonElement e : BackendServer.list("information")) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "id").equals(request.get("id")) && text(o, "newsType").equals(request.get("newsType"))) {
                return detail(o, "information?id=" + request.get("id"), "title", "pics");
            }
        }
        throw new BackendServer.Failure(0, "内容不存在或已下架");
    }


    private static JsonObject user(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = BackendServer.find("users", "userId", request.get("userName"));
        if (user == null) {
            throw new BackendServer.Failure(0, "请先登录");
        }
        return user;
    }

    private static boolean recorded(String listName, String userName, String channel, String infoId) {
        for (JsonElement e : BackendServer.list(listName)) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "userName").equals(userName) && text(o, "channel").equals(channel)
                    && text(o, "infoId").equals(infoId)) {
                return true;
            }
        }
        return false;
    }

    /** The items of a tech hall channel: technologies are the achievements, services the providers. */
    private static String hallList(String channel) {
        return "tec".equals(channel) ? "achievements" : "service".equals(channel) ? "providers" : "devs";
    }

    /** tecInfoUrl, devInfoUrl, serviceInfoUrl: the item with whether this user praised or collected it. */
    private static Object hallInfo(String channel, BackendServer.Request request) throws BackendServer.Failure {
        JsonObject item = item(hallList(channel), "id", request.get("id"));
        String title = item.has("title") ? text(item, "title") : text(item, "companyName");
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("userId", text(item, "userId"));
        data.addProperty("isZan", recorded("praises", request.get("userName"), channel, request.get("id")));
        data.addProperty("isCollect", recorded("collects", request.get("userName"), channel, request.get("id")));
        data.addProperty("shareTitle", title);
        data.addProperty("shareContent", text(item, item.has("serviceRecom") ? "serviceRecom" : "title"));
        data.addProperty("shareUrl", BackendServer.baseUrl() + "/page/" + channel + "Detail?id=" + request.get("id"));
        data.addProperty("shareImg", text(item, item.has("facePhoto") ? "facePhoto" : "pic"));
        return data;
    }

    /** praiseUrl: userName, channel, infoId, url; once per user and item. */
    private static Object praise(BackendServer.Request request) throws BackendServer.Failure {
        user(request);
        if (recorded("praises", request.get("userName"), request.get("channel"), request.get("infoId"))) {
            throw new BackendServer.Failure(0, "不能重复点赞");
        }
        JsonObject praise = new JsonObject();
        for (String field : new String[] {"userName", "channel", "infoId", "url"}) {
            praise.addProperty(field, request.get(field));
        }
        BackendServer.list("praises").add(praise);
        return new JsonObject();
    }

    /** addCommentUrl: userName, content, channel, infoId, title; the item must exist and the content not be blank. */
    private static Object addComment(BackendServer.Request request) throws BackendServer.Failure {
        user(request);
        item(hallList(request.get("channel")), "id", request.get("infoId"));
        if (request.get("content").trim().isEmpty()) {
            throw new BackendServer.Failure(0, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        for (String field : new String[] {"userName", "content", "channel", "infoId", "title"}) {
            comment.addProperty(field, request.get(field));
        }
        BackendServer.list("comments").add(comment);
        return new JsonObject();
    }
}
