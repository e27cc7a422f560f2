// Part of the backend stand-in: fairs and activities (online, offline, live), their talks and gifts,
// sign-ups in three kinds (projects, a requirement, an expert) and the projects added for them.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Answers fair and activity requests from lists held in BackendServer. register maps each request
 * name to a handler, and the handlers read and change the shared fairs, signs, projects,
 * fairRequires and fairTalks lists in place, so changes show in later answers. Handlers that need
 * a login take userId from the request and fail with code -1 when it is empty, while an unknown
 * fair, project or sign-up fails with code 0 and a message. save replaces the user's earlier
 * sign-up for the fair with the new one, whose signType is 1 for projects, 2 for a requirement or
 * 3 for an expert. Project lists join a sign-up's projectIds and the id part of its "id_type"
 * idTypes entries against the projects list, and a new id is one above the largest in its list.
 */
final class FairApis {
    private static final String[] SIGN_TYPE_OF_ACTION = {"", "", "", "1", "2", "3"};

    private FairApis() {
    }

    static void register() {
        BackendServer.apis.put("actionList", request -> BackendServer.page(withUrls(BackendServer.list("fairs")), request));
        BackendServer.apis.put("offlineActionList", FairApis::offlineActionList);
        BackendServer.apis.put("myActionList", FairApis::myActionList);
        BackendServer.apis.put("liveList", request -> BackendServer.page(BackendServer.list("lives"), request));
        BackendServer.apis.put("fairDetail", FairApis::fairDetail);
        BackendServer.apis.put("sendFairTalk", FairApis::sendFairTalk);
        BackendServer.apis.put("fairTalkList", FairApis::fairTalkList);
        BackendServer.apis.put("sendFairGift", FairApis::sendFairGift);
        BackendServer.apis.put("fairProjectList", FairApis::fairProjectList);
        BackendServer.apis.put("fairRequireList", FairApis::fairRequireList);
        BackendServer.apis.put("fairExpertList", FairApis::fairExpertList);
        BackendServer.apis.put("projectDetail", FairApis::projectDetail);
        BackendServer.apis.put("requireDetail", FairApis::requireDetail);
        BackendServer.apis.put("expertDetail", FairApis::expertDetail);
        BackendServer.apis.put("userSignInfo", FairApis::userSignInfo);
        BackendServer.apis.put("userSignInfoBySource", FairApis::userSignInfo);
        BackendServer.apis.put("userProjectList", FairApis::userProjectList);
        BackendServer.apis.put("addProject", FairApis::addProject);
        BackendServer.apis.put("deleteSignProject", FairApis::deleteProject);
        BackendServer.apis.put("deleteProject", FairApis::deleteProject);
        BackendServer.apis.put("submitSignProjects", FairApis::submitSignProjects);
        BackendServer.apis.put("expertSign", FairApis::expertSign);
        BackendServer.apis.put("requireSign", FairApis::requireSign);
    }

    // ---- lists of fairs and activities ----

    /** offlineActionListUrl: filtered by region (city code), activity type and state; "0" or "" is any. */
    private static Object offlineActionList(BackendServer.Request request) {
        JsonArray matching = new JsonArray();
        for (JsonElement e : withUrls(BackendServer.list("offlineActions"))) {
            JsonObject action = e.getAsJsonObject();
            if (matches(action, "regionCode", request.get("regionCode"))
                    && matches(action, "actType", request.get("actType"))
                    && matches(action, "state", request.get("state"))) {
                matching.add(action);
            }
        }
        return BackendServer.page(matching, request);
    }

    private static boolean matches(JsonObject item, String field, String wanted) {
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(item.get(field).getAsString());
    }

    /** myActionListUrl: 1 the fairs the user created, 2 those signed up for, 3/4/5 signed up as projects, requirement, expert. */
    private static Object myActionList(BackendServer.Request request) throws BackendServer.Failure {
        String userId = userId(request);
        int actionType = request.getInt("actionType", 0);
        JsonArray fairs = new JsonArray();
        for (JsonElement e : withUrls(BackendServer.list("fairs"))) {
            JsonObject fair = e.getAsJsonObject();
            JsonObject sign = sign(fair.get("eId").getAsString(), userId);
            boolean mine;
            if (actionType == 1) {
                mine = fair.has("creatorId") && fair.get("creatorId").getAsString().equals(userId);
            } else if (actionType == 2) {
                mine = sign != null;
            } else {
                mine = sign != null && actionType < SIGN_TYPE_OF_ACTION.length
                        && sign.get("signType").getAsString().equals(SIGN_TYPE_OF_ACTION[actionType]);
            }
            if (mine) {
                fairs.add(fair);
            }
        }
        return BackendServer.page(fairs, request);
    }

    /** Copies of the items, each with the address of its page. */
    private static JsonArray withUrls(JsonArray items) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("url", BackendServer.baseUrl() + "/page/action/" + item.get("eId").getAsString());
            result.add(item);
        }
        return result;
    }

    // ---- one fair: detail, talk, gifts ----

    /** fairDetailUrl: the fair, its page and share text, and the asking user's sign-up state (-1 none). */
    private static Object fairDetail(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject fair = fair(request.get("eId")).deepCopy();
        String url = BackendServer.baseUrl() + "/page/fair/" + fair.get("eId").getAsString();
        JsonObject sign = sign(request.get("eId"), request.get("userId"));
        fair.addProperty("url", url);
        fair.addProperty("signState", sign == null ? -1 : sign.get("state").getAsInt());
        fair.addProperty("shareTitle", fair.get("eName").getAsString());
        fair.addProperty("shareContent", fair.get("sponsor").getAsString() + " " + fair.get("eTime").getAsString());
        fair.addProperty("shareUrl", url);
        fair.addProperty("shareImg", fair.get("eLogo").getAsString());
        return fair;
    }

    /** sendFairTalkUrl: a logged-in user's message at a fair in progress. */
    private static Object sendFairTalk(BackendServer.Request request) throws BackendServer.Failure {
        String userId = userId(request);
        JsonObject fair = fair(request.get("eId"));
        if (fair.get("eStatus").getAsInt() != 4) {
            throw new BackendServer.Failure(0, "活动未在进行中");
        }
        if (request.get("content").trim().isEmpty()) {
            throw new BackendServer.Failure(0, "内容不能为空");
        }
        JsonObject talk = new JsonObject();
        talk.addProperty("eId", fair.get("eId").getAsInt());
        talk.addProperty("userId", userId);
        talk.addProperty("content", request.get("content"));
        BackendServer.list("fairTalks").add(talk);
        return new JsonObject();
    }

    /** fairTalkListUrl (eid): the IM accounts of those who talked at the fair, each once. */
    private static Object fairTalkList(BackendServer.Request request) throws BackendServer.Failure {
        String eId = fair(request.get("eid")).get("eId").getAsString();
        Set<String> talkers = new LinkedHashSet<>();
        for (JsonElement e : BackendServer.list("fairTalks")) {
            JsonObject talk = e.getAsJsonObject();
            if (talk.get("eId").getAsString().equals(eId)) {
                talkers.add(talk.get("userId").getAsString());
            }
        }
        JsonArray result = new JsonArray();
        for (String talker : talkers) {
            JsonObject info = new JsonObject();
            info.addProperty("hxId", talker);
            result.add(info);
        }
        return result;
    }

    /** sendFairGiftUrl: sendType 2 a flower, 1 a cheer; counted on the fair. */
    private static Object sendFairGift(BackendServer.Request request) throws BackendServer.Failure {
        userId(request);
        JsonObject fair = fair(request.get("eId"));
        String field;
        if (request.get("sendType").equals("2")) {
            field = "flowerNum";
        } else if (request.get("sendType").equals("1")) {
            field = "congratulationNum";
        } else {
            throw new BackendServer.Failure(0, "礼物类型错误");
        }
        fair.addProperty(field, fair.get(field).getAsInt() + 1);
        return new JsonObject();
    }

    // ---- a fair's projects, requirements and experts ----

    /** fairProjectListUrl: the projects of the fair's sign-ups, or of one user's (userName) only. */
    private static Object fairProjectList(BackendServer.Request request) {
        JsonArray projects = new JsonArray();
        for (JsonElement e : BackendServer.list("signs")) {
            JsonObject sign = e.getAsJsonObject();
            if (!sign.get("eId").getAsString().equals(request.get("eId"))
                    || (!request.get("userName").isEmpty() && !sign.get("userId").getAsString().equals(request.get("userName")))) {
                continue;
            }
            for (JsonElement id : signedProjectIds(sign)) {
                JsonObject project = BackendServer.find("projects", "id", id.getAsString());
                if (project != null) {
                    projects.add(project);
                }
            }
        }
        return BackendServer.page(projects, request);
    }

    private static Object fairRequireList(BackendServer.Request request) {
        JsonArray requires = new JsonArray();
        for (JsonElement e : BackendServer.list("fairRequires")) {
            if (e.getAsJsonObject().get("eId").getAsString().equals(request.get("eId"))) {
                requires.add(e);
            }
        }
        return BackendServer.page(requires, request);
    }

    /** fairExpertListUrl: the experts signed up for the fair. */
    private static Object fairExpertList(BackendServer.Request request) {
        JsonArray experts = new JsonArray();
        for (JsonElement e : BackendServer.list("signs")) {
            JsonObject sign = e.getAsJsonObject();
            if (sign.get("eId").getAsString().equals(request.get("eId")) && sign.get("signType").getAsInt() == 3) {
                JsonObject expert = new JsonObject();
                expert.addProperty("expertUserId", sign.get("userId").getAsString());
                expert.addProperty("expertType", 1);
                for (String field : new String[] {"showName", "facePhoto", "subject", "province", "city"}) {
                    expert.add(field, sign.get(field));
                }
                experts.add(expert);
            }
        }
        return BackendServer.page(experts, request);
    }

    /** projectDetailUrl: the project's fields for the edit form, and its page for the fair's detail screen. */
    private static Object projectDetail(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject project = found(BackendServer.find("projects", "id", request.get("id")), "项目不存在").deepCopy();
        project.addProperty("name", project.get("title").getAsString());
        share(project, "project/" + request.get("id"), project.get("title").getAsString(), project.get("descript").getAsString());
        return project;
    }

    private static Object requireDetail(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject require = found(BackendServer.find("fairRequires", "id", request.get("id")), "需求不存在").deepCopy();
        require.addProperty("name", require.get("title").getAsString());
        share(require, "require/" + request.get("id"), require.get("title").getAsString(), require.get("content").getAsString());
        return require;
    }

    /** expertDetailUrl: the expert's sign-up at the fair, with the meeting room when one is open; with no fair, the expert. */
    private static Object expertDetail(BackendServer.Request request) throws BackendServer.Failure {
        if (request.get("eId").isEmpty()) {
            return ResourceApis.detail("experts", "expertUserId", request.get("expertUserId"), "showName", "facePhoto");
        }
        JsonObject sign = sign(request.get("eId"), request.get("expertUserId"));
        if (sign == null || sign.get("signType").getAsInt() != 3) {
            throw new BackendServer.Failure(0, "专家不存在");
        }
        JsonObject expert = new JsonObject();
        expert.addProperty("userId", sign.get("userId").getAsString());
        expert.addProperty("showName", sign.get("showName").getAsString());
        expert.addProperty("ismeetingroom", sign.get("isOpenVideoDock").getAsInt());
        expert.addProperty("dockId", sign.has("dockId") ? sign.get("dockId").getAsInt() : 0);
        share(expert, "expert/" + sign.get("userId").getAsString(), sign.get("showName").getAsString(),
                sign.get("introduction").getAsString());
        return expert;
    }

    /** The item's page (/page/<kind>/<id>) and its share text. */
    private static void share(JsonObject item, String page, String title, String content) {
        String url = BackendServer.baseUrl() + "/page/" + page;
        item.addProperty("url", url);
        item.addProperty("shareTitle", title);
        item.addProperty("shareContent", content);
        item.addProperty("shareUrl", url);
        item.addProperty("shareImg", "");
    }

    // ---- signing up ----

    /** userSignInfoUrl: the fair's period and industries, the user's projects for it and the expert fields signed so far. */
    private static Object userSignInfo(BackendServer.Request request) throws BackendServer.Failure {
        String userId = userId(request);
        JsonObject fair = fair(request.get("eId"));
        String eId = fair.get("eId").getAsString();
        JsonObject sign = sign(eId, userId);
        JsonObject info = new JsonObject();
        JsonArray projects = new JsonArray();
        for (JsonElement e : BackendServer.list("projects")) {
            JsonObject project = e.getAsJsonObject();
            if (project.get("userId").getAsString().equals(userId) && project.get("isTec").getAsInt() == 0
                    && project.get("eId").getAsString().equals(eId)) {
                projects.add(projectInfo(project, 0));
            }
        }
        if (sign != null) {
            for (JsonElement e : sign.getAsJsonArray("idTypes")) {
                String[] idType = e.getAsString().split("_");
                JsonObject project = BackendServer.find("projects", "id", idType[0]);
                if (project != null) {
                    projects.add(projectInfo(project, Integer.parseInt(idType[1])));
                }
            }
            for (String field : new String[] {"facePhoto", "subject", "introduction", "isOpenVideoDock",
                    "videoDockTitle", "videoDockContent", "videoDockBeginTime", "videoDockEndTime"}) {
                if (sign.has(field)) {
                    info.add(field, sign.get(field));
                }
            }
        }
        info.add("projectList", projects);
        info.add("industryType", BackendServer.list("industryTypes"));
        info.add("beginTime", fair.get("beginTime"));
        info.add("endTime", fair.get("endTime"));
        return info;
    }

    private static JsonObject projectInfo(JsonObject project, int industryType) {
        JsonObject info = new JsonObject();
        info.add("id", project.get("id"));
        info.add("title", project.get("title"));
        info.add("isTec", project.get("isTec"));
        info.addProperty("industryType", industryType);
        return info;
    }

    /** userProjectListUrl: the user's own technology projects, to pick from. */
    private static Object userProjectList(BackendServer.Request request) throws BackendServer.Failure {
        String userId = userId(request);
        JsonArray projects = new JsonArray();
        for (JsonElement e : BackendServer.list("projects")) {
            JsonObject project = e.getAsJsonObject();
            if (project.get("userId").getAsString().equals(userId) && project.get("isTec").getAsInt() != 0) {
                projects.add(project);
            }
        }
        return BackendServer.page(projects, request);
    }

    /** addProjectUrl: adds a project for the fair, or changes the user's project given by id; answers its id. */
    private static Object addProject(BackendServer.Request request) throws BackendServer.Failure {
        String userId = userId(request);
        fair(request.get("eId"));
        if (request.get("title").trim().isEmpty()) {
            throw new BackendServer.Failure(0, "项目名称不能为空");
        }
        JsonObject project;
        if (request.get("id").isEmpty()) {
            project = new JsonObject();
            project.addProperty("id", nextId("projects", "id"));
            project.addProperty("userId", userId);
            project.addProperty("eId", request.getInt("eId", 0));
            project.addProperty("isTec", 0);
            BackendServer.list("projects").add(project);
        } else {
            project = ownProject(request.get("id"), userId);
        }
        project.addProperty("title", request.get("title"));
        for (String field : new String[] {"industryType", "patentType", "maturity", "transferType"}) {
            project.addProperty(field, request.getInt(field, 0));
        }
        project.addProperty("patentNo", request.get("patentNo"));
        project.addProperty("minPrice", Double.parseDouble(request.get("minPrice").isEmpty() ? "0" : request.get("minPrice")));
        project.addProperty("maxPrice", Double.parseDouble(request.get("maxPrice").isEmpty() ? "0" : request.get("maxPrice")));
        project.addProperty("descript", request.get("descript"));
        JsonArray pics = new JsonArray();
        for (String pic : request.get("pics").split(",")) {
            if (!pic.isEmpty()) {
                pics.add(pic);
            }
        }
        project.add("pics", pics);
        JsonObject data = new JsonObject();
        data.add("id", project.get("id"));
        return data;
    }

    /** deleteSignProjectUrl and deleteProjectUrl: removes the user's project and takes it out of the sign-ups. */
    private static Object deleteProject(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject project = ownProject(request.get("id"), userId(request));
        BackendServer.list("projects").remove(project);
        for (JsonElement e : BackendServer.list("signs")) {
            e.getAsJsonObject().getAsJsonArray("projectIds").remove(project.get("id"));
        }
        return new JsonObject();
    }

    /** submitSignProjectsUrl: signs up with the own projects (ids) and picked ones with an industry each (idTypes "id_type"). */
    private static Object submitSignProjects(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject sign = newSign(request, "1");
        checkProjects(request, sign);
        if (sign.getAsJsonArray("projectIds").size() + sign.getAsJsonArray("idTypes").size() == 0) {
            throw new BackendServer.Failure(0, "请选择项目");
        }
        return save(sign);
    }

    /** expertSignUrl: signs up as an expert, with projects as above and a meeting room when asked. */
    private static Object expertSign(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject sign = newSign(request, "3");
        for (String field : new String[] {"subject", "introduction"}) {
            if (request.get(field).trim().isEmpty()) {
                throw new BackendServer.Failure(0, "请填写完整的专家信息");
            }
        }
        checkProjects(request, sign);
        for (String field : new String[] {"facePhoto", "subject", "introduction", "videoDockTitle",
                "videoDockContent", "videoDockBeginTime", "videoDockEndTime"}) {
            sign.addProperty(field, request.get(field));
        }
        boolean room = request.get("isOpenVideoDock").equals("1");
        sign.addProperty("isOpenVideoDock", room ? 1 : 0);
        if (room) {
            sign.addProperty("dockId", nextId("signs", "dockId"));
        }
        return save(sign);
    }

    /** requireSignUrl: signs up with a requirement, which the fair then lists. */
    private static Object requireSign(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject sign = newSign(request, "2");
        if (request.get("title").trim().isEmpty() || request.get("content").trim().isEmpty()) {
            throw new BackendServer.Failure(0, "请填写需求标题和内容");
        }
        JsonObject require = new JsonObject();
        require.addProperty("id", nextId("fairRequires", "id"));
        require.addProperty("eId", sign.get("eId").getAsInt());
        require.add("userId", sign.get("userId"));
        require.add("showName", sign.get("showName"));
        require.addProperty("title", request.get("title"));
        require.addProperty("content", request.get("content"));
        require.addProperty("demandType", 1);
        require.addProperty("price", "面议");
        require.addProperty("province", "");
        require.addProperty("city", "");
        BackendServer.list("fairRequires").add(require);
        return save(sign);
    }

    /** A sign-up waiting for review, which takes the place of the user's earlier one for the fair. */
    private static JsonObject newSign(BackendServer.Request request, String signType) throws BackendServer.Failure {
        String userId = userId(request);
        JsonObject fair = fair(request.get("eId"));
        if (fair.get("eStatus").getAsInt() == 5) {
            throw new BackendServer.Failure(0, "活动已结束");
        }
        JsonObject user = BackendServer.find("users", "userId", userId);
        JsonObject sign = new JsonObject();
        sign.add("eId", fair.get("eId"));
        sign.addProperty("userId", userId);
        sign.addProperty("showName", user != null ? user.get("showName").getAsString() : userId);
        sign.addProperty("facePhoto", user != null ? user.get("facePhoto").getAsString() : "");
        sign.addProperty("province", "");
        sign.addProperty("city", "");
        sign.addProperty("signType", Integer.parseInt(signType));
        sign.addProperty("state", 0);
        sign.add("projectIds", new JsonArray());
        sign.add("idTypes", new JsonArray());
        return sign;
    }

    private static void checkProjects(BackendServer.Request request, JsonObject sign) throws BackendServer.Failure {
        String userId = sign.get("userId").getAsString();
        for (String id : request.get("ids").split(",")) {
            if (!id.isEmpty()) {
                sign.getAsJsonArray("projectIds").add(ownProject(id, userId).get("id"));
            }
        }
        for (String idType : request.get("idTypes").split(",")) {
            if (!idType.isEmpty()) {
                String[] parts = idType.split("_");
                if (parts.length != 2 || BackendServer.find("industryTypes", "id", parts[1]) == null) {
                    throw new BackendServer.Failure(0, "请选择项目的行业类别");
                }
                ownProject(parts[0], userId);
                sign.getAsJsonArray("idTypes").add(idType);
            }
        }
    }

    private static Object save(JsonObject sign) {
        JsonObject old = sign(sign.get("eId").getAsString(), sign.get("userId").getAsString());
        if (old != null) {
            BackendServer.list("signs").remove(old);
        }
        BackendServer.list("signs").add(sign);
        return new JsonObject();
    }

    // ---- lookups ----

    private static String userId(BackendServer.Request request) throws BackendServer.Failure {
        String userId = request.get("userId");
        if (userId.isEmpty()) {
            throw new BackendServer.Failure(-1, "请先登录");
        }
        return userId;
    }

    private static JsonObject fair(String eId) throws BackendServer.Failure {
        return found(BackendServer.find("fairs", "eId", eId), "活动不存在");
    }

    private static JsonObject sign(String eId, String userId) {
        for (JsonElement e : BackendServer.list("signs")) {
            JsonObject sign = e.getAsJsonObject();
            if (sign.get("eId").getAsString().equals(eId) && sign.get("userId").getAsString().equals(userId)) {
                return sign;
            }
        }
        return null;
    }

    private static JsonArray signedProjectIds(JsonObject sign) {
        JsonArray ids = sign.getAsJsonArray("projectIds").deepCopy();
        for (JsonElement e : sign.getAsJsonArray("idTypes")) {
            ids.add(e.getAsString().split("_")[0]);
        }
        return ids;
    }

    private static JsonObject ownProject(String id, String userId) throws BackendServer.Failure {
        JsonObject project = BackendServer.find("projects", "id", id);
        if (project == null || !project.get("userId").getAsString().equals(userId)) {
            throw new BackendServer.Failure(0, "项目不存在");
        }
        return project;
    }

    private static JsonObject found(JsonObject item, String msg) throws BackendServer.Failure {
        if (item == null) {
            throw new BackendServer.Failure(0, msg);
        }
        return item;
    }

    private static int nextId(String listName, String field) {
        int max = 0;
        for (JsonElement e : BackendServer.list(listName)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has(field)) {
                max = Math.max(max, item.get(field).getAsInt());
            }
        }
        return max + 1;
    }
}
