// Part of the backend stand-in: the web pages (/page/...) that the app's web views load, in plain HTML.
// A page shows the item of the state that its path or query names (its title as <title> and heading,
// its texts below); a user's page lists what the state holds for the user; an unknown item answers null.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Pages {
    /**
     * The pages of one item: the page's name, the lists that hold the item, the item's field that the
     * id (the rest of the path, else the query parameter of that name) names, and its title field.
     * An empty field names the state's object of that name.
     */
    private static final String[][] ITEMS = {
            {"information", "information", "id", "title"},
            {"achievements", "achievements", "id", "title"},
            {"tecDetail", "achievements", "id", "title"},
            {"patents", "patents", "id", "patentName"},
            {"demands", "demands", "id", "title"},
            {"colleges", "colleges", "collegeUserId", "collegeName"},
            {"experts", "experts", "expertUserId", "showName"},
            {"serviceDetail", "providers", "id", "companyName"},
            {"devDetail", "devs", "id", "title"},
            {"fair", "fairs", "eId", "eName"},
            {"offline", "fairs", "eId", "eName"},
            {"action", "fairs offlineActions", "eId", "eName"},
            {"fairCollegeList", "fairs", "eId", "eName"},
            {"fairVideoDockList", "fairs", "eId", "eName"},
            {"project", "projects", "id", "title"},
            {"require", "fairRequires", "id", "title"},
            {"expert", "signs", "userId", "showName"},
            {"live", "lives", "roomId", "title"},
            {"download", "newVersion", "", "versionName"},
            {"questionnaire", "users", "userId", "showName"},
            {"profession", "users", "userId", "showName"},
            {"appraise", "users", "userId", "showName"},
            {"partActListHome", "users", "userId", "showName"},
            {"publishActHome", "users", "userId", "showName"},
    };

    /** The pages of a list: the page's name, its title, the list, and the field and value that its rows hold. */
    private static final String[][] LISTS = {
            {"notice", "通知公告", "information", "newsType", "notice"},
            {"antiepidemic", "抗疫中心", "achievements", "", ""},
            {"service", "服务", "providers", "", ""},
            {"customerService", "服务", "providers", "", ""},
            // A questionnaire that names no user of the state (a visitor's, with an empty userId) lists every question.
            {"questionnaire", "问卷调查", "questions", "", ""},
    };

    private Pages() {
    }

    /** The page at the path (after /page/) with the query, or null when it names no item of the state. */
    static String render(String path, Map<String, String> query) {
        int slash = path.indexOf('/');
        String name = slash < 0 ? path : path.substring(0, slash);
        for (String[] page : ITEMS) {
            if (!page[0].equals(name)) {
                continue;
            }
            String id = slash >= 0 ? path.substring(slash + 1) : query.getOrDefault(page[2], "");
            for (String listName : page[1].split(" ")) {
                JsonObject item = page[2].isEmpty() ? BackendServer.state.getAsJsonObject(listName)
                        : BackendServer.find(listName, page[2], id);
                if (item != null) {
                    // A user's page lists what the state holds for the user, not the user's own fields.
                    return html(name, text(item, page[3]), listName.equals("users") ? new JsonObject() : item, rows(name, id));
                }
            }
        }
        for (String[] page : LISTS) {
            if (page[0].equals(name)) {
                return html(name, page[1], new JsonObject(), texts(page[2], page[3], page[4], "title", "companyName"));
            }
        }
        return null;
    }

    /** What a user's page lists, and the video docks of a fair. */
    private static List<String> rows(String page, String id) {
        switch (page) {
            case "questionnaire": return texts("questions", "userId", id, "title");
            case "profession": return texts("achievements", "userId", id, "title");
            case "appraise": return texts("comments", "userName", id, "content");
            case "publishActHome": return texts("fairs", "creatorId", id, "eName");
            case "fairVideoDockList": return texts("signs", "eId", id, "videoDockTitle");
            case "partActListHome":
                List<String> fairs = new ArrayList<>();
                for (String eId : texts("signs", "userId", id, "eId")) {
                    fairs.add(text(BackendServer.find("fairs", "eId", eId), "eName"));
                }
                return fairs;
            default: return List.of();
        }
    }

    /** The first of the fields that each item of the list holds, of the items whose field holds the value (all for an empty field). */
    private static List<String> texts(String listName, String field, String value, String... shown) {
        List<String> texts = new ArrayList<>();
        for (JsonElement e : BackendServer.list(listName)) {
            JsonObject item = e.getAsJsonObject();
            if (field.isEmpty() || text(item, field).equals(value)) {
                for (String show : shown) {
                    if (item.has(show)) {
                        texts.add(text(item, show));
                        break;
                    }
                }
            }
        }
        return texts;
    }

    private static String text(JsonObject item, String field) {
        JsonElement e = item == null ? null : item.get(field);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String html(String page, String title, JsonObject item, List<String> rows) {
        StringBuilder body = new StringBuilder("<h1>").append(escape(title)).append("</h1>\n");
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && !value.getAsString().isEmpty()
                    && !value.getAsString().equals(title)) {
                body.append("<p>").append(escape(value.getAsString())).append("</p>\n");
            }
        }
        if (!rows.isEmpty()) {
            body.append("<ul>\n");
            for (String row : rows) {
                body.append("<li>").append(escape(row)).append("</li>\n");
            }
            body.append("</ul>\n");
        }
        if (item.has("attachment")) {
            JsonObject file = item.getAsJsonObject("attachment");
            String url = BackendServer.baseUrl() + text(file, "path");
            body.append("<p><a href=\"javascript:keyiJs.getFile(").append(escape(js(url) + ", " + js(text(file, "name"))
                    + ", " + js(text(file, "size")))).append(")\">").append(escape(text(file, "name"))).append("</a></p>\n");
        }
        if (page.equals("patents")) {
            body.append("<script>keyiJs.setTitle(").append(js(title)).append(");</script>\n");
        }
        return page(title, body.toString());
    }

    /** The plain page that an unknown item answers. */
    static String notFound() {
        return page("页面不存在", "<h1>页面不存在</h1>\n");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>\n"
                + body + "</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JavaScript string literal. */
    private static String js(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }
}
