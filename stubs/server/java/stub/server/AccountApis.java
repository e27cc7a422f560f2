// Part of the backend stand-in: log-in and the account addresses, over the users in the state.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

final class AccountApis {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Random random = new Random();

    private AccountApis() {
    }

    static void register() {
        BackendServer.apis.put("login", AccountApis::login);
        BackendServer.apis.put("nimUser", AccountApis::nimUser);
        BackendServer.apis.put("sendSms", AccountApis::sendSms);
        BackendServer.apis.put("register", AccountApis::registerUser);
        BackendServer.apis.put("resetPassword", AccountApis::resetPassword);
        BackendServer.apis.put("thirdBind", AccountApis::thirdBind);
        BackendServer.apis.put("bindMobileOnly", AccountApis::bindMobileOnly);
        BackendServer.apis.put("changeMobile", AccountApis::changeMobile);
        BackendServer.apis.put("changePassword", AccountApis::changePassword);
        BackendServer.apis.put("userInfo", AccountApis::userInfo);
        BackendServer.apis.put("modifyUserInfo", AccountApis::modifyUserInfo);
        BackendServer.apis.put("feedback", AccountApis::feedback);
    }

    /** loginUrl: userName (mobile), password and useras; or third, thirdId and thirdName. */
    static Object login(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user;
        if (!request.get("third").isEmpty()) {
            user = BackendServer.find("users", request.get("third"), request.get("thirdId"));
            if (user == null) {
                throw new BackendServer.Failure(-14, "请先绑定手机号");
            }
        } else {
            user = findUser(request.get("userName"), request.get("useras"));
            if (user == null) {
                throw new BackendServer.Failure(0, "用户不存在");
            }
            if (!user.get("password").getAsString().equals(request.get("password"))) {
                throw new BackendServer.Failure(0, "密码错误");
            }
        }
        return newSession(user);
    }

    /** The LoginInfo that the app keeps: the user without its password. */
    static JsonObject loginInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        return info;
    }

    /** The user of the userId and token that the app attaches to a logged-in request. */
    static JsonObject currentUser(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = BackendServer.find("users", "userId", request.get("userId"));
        if (user == null || !user.has("token") || !user.get("token").getAsString().equals(request.get("token"))) {
            throw new BackendServer.Failure(-1, "登录已失效，请重新登录");
        }
        return user;
    }

    /** nimUserUrl: the logged-in user's IM token, which is the session's token (the app keeps it as such). */
    private static Object nimUser(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject data = new JsonObject();
        data.add("token", currentUser(request).get("token"));
        return data;
    }

    /** sendSmsUrl / sendCodeUrl: mobile, serviceType (1 register, 2 reset, 3 bind, 4 change) and useras. */
    private static Object sendSms(BackendServer.Request request) throws BackendServer.Failure {
        String mobile = request.get("mobile");
        String serviceType = request.get("serviceType");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new BackendServer.Failure(0, "手机号格式不正确");
        }
        boolean registered = findUser(mobile, request.get("useras")) != null;
        if (registered && ("1".equals(serviceType) || "4".equals(serviceType))) {
            throw new BackendServer.Failure(0, "该手机号已注册");
        }
        if (!registered && "2".equals(serviceType)) {
            throw new BackendServer.Failure(0, "该手机号未注册");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("mobile", mobile);
        sent.addProperty("serviceType", serviceType);
        sent.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        BackendServer.list("smsCodes").add(sent);
        System.out.println("SMS to " + mobile + ": " + sent.get("code").getAsString());
        return new JsonObject();
    }

    /** registerUrl: mobile, captcha, password, useras and, for a unit (2), unit and contactName. */
    private static Object registerUser(BackendServer.Request request) throws BackendServer.Failure {
        String mobile = request.get("mobile");
        if (findUser(mobile, request.get("useras")) != null) {
            throw new BackendServer.Failure(0, "该手机号已注册");
        }
        useCode(mobile, "1", request.get("captcha"));
        return newSession(newUser(request));
    }

    /** resetPasswordUrl: mobile, captcha, newPwd and useras. */
    private static Object resetPassword(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = findUser(request.get("mobile"), request.get("useras"));
        if (user == null) {
            throw new BackendServer.Failure(0, "用户不存在");
        }
        useCode(request.get("mobile"), "2", request.get("captcha"));
        user.addProperty("password", request.get("newPwd"));
        return new JsonObject();
    }

    /**
     * thirdBindUrl: mobile, captcha, third, thirdId, useras and rebind. The mobile's user, made when
     * there is none, takes the third-party account; a mobile bound to another one of that platform
     * answers -15 unless rebind is "1".
     */
    private static Object thirdBind(BackendServer.Request request) throws BackendServer.Failure {
        String mobile = request.get("mobile");
        String third = request.get("third");
        String thirdId = request.get("thirdId");
        if (third.isEmpty() || thirdId.isEmpty()) {
            throw new BackendServer.Failure(0, "缺少第三方账号");
        }
        JsonObject user = findUser(mobile, request.get("useras"));
        if (user != null && user.has(third) && !user.get(third).getAsString().equals(thirdId)
                && !"1".equals(request.get("rebind"))) {
            throw new BackendServer.Failure(-15, "该手机号已绑定其他账号");
        }
        useCode(mobile, "3", request.get("captcha"));
        if (user == null) {
            user = newUser(request);
        }
        JsonObject other = BackendServer.find("users", third, thirdId);
        if (other != null) {
            other.remove(third);
        }
        user.addProperty(third, thirdId);
        return newSession(user);
    }

    /** bindMobileOnlyUrl: mobile, captcha and useras, for the logged-in user. */
    private static Object bindMobileOnly(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = currentUser(request);
        JsonObject owner = findUser(request.get("mobile"), user.get("useras").getAsString());
        if (owner != null && owner != user) {
            throw new BackendServer.Failure(0, "该手机号已被其他账号绑定");
        }
        useCode(request.get("mobile"), "3", request.get("captcha"));
        user.addProperty("mobile", request.get("mobile"));
        return new JsonObject();
    }

    /** changeMobileUrl: newMobile, captcha and password, for the logged-in user. */
    private static Object changeMobile(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = currentUser(request);
        if (!user.get("password").getAsString().equals(request.get("password"))) {
            throw new BackendServer.Failure(0, "密码错误");
        }
        if (findUser(request.get("newMobile"), user.get("useras").getAsString()) != null) {
            throw new BackendServer.Failure(0, "该手机号已注册");
        }
        useCode(request.get("newMobile"), "4", request.get("captcha"));
        user.addProperty("mobile", request.get("newMobile"));
        return new JsonObject();
    }

    /** changePasswordUrl: oldPwd and newPwd, for the logged-in user. */
    private static Object changePassword(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = currentUser(request);
        if (!user.get("password").getAsString().equals(request.get("oldPwd"))) {
            throw new BackendServer.Failure(0, "原密码错误");
        }
        user.addProperty("password", request.get("newPwd"));
        return new JsonObject();
    }

    /** userInfoUrl: userName (a user id); the profile fields that the screens read. */
    private static Object userInfo(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = BackendServer.find("users", "userId", request.get("userName"));
        if (user == null) {
            throw new BackendServer.Failure(0, "用户不存在");
        }
        JsonObject data = new JsonObject();
        for (String field : new String[] {"userId", "showName", "facePhoto", "sex", "province", "city", "area",
                "mobile", "userasUnit", "unit", "contactName"}) {
            if (user.has(field)) {
                data.add(field, user.get(field));
            }
        }
        return data;
    }

    /**
     * modifyUserInfoUrl: province, city, area, facePhoto and, for a person (1), trueName and sex,
     * for a unit (2), userasUnit, unit and contactName. The mobile changes only through its code.
     */
    private static Object modifyUserInfo(BackendServer.Request request) throws BackendServer.Failure {
        JsonObject user = currentUser(request);
        for (String field : new String[] {"province", "city", "area", "facePhoto", "trueName", "unit", "contactName"}) {
            if (request.params.containsKey(field)) {
                user.addProperty(field, request.get(field));
            }
        }
        for (String field : new String[] {"sex", "userasUnit"}) {
            if (request.params.containsKey(field)) {
                user.addProperty(field, request.getInt(field, 0));
            }
        }
        String showName = "2".equals(user.get("useras").getAsString()) ? request.get("unit") : request.get("trueName");
        if (!showName.isEmpty()) {
            user.addProperty("showName", showName);
        }
        return new JsonObject();
    }

    /** feedbackUrl: content, kept with the sender's id when logged in. */
    private static Object feedback(BackendServer.Request request) throws BackendServer.Failure {
        if (request.get("content").trim().isEmpty()) {
            throw new BackendServer.Failure(0, "反馈内容不能为空");
        }
        JsonObject item = new JsonObject();
        item.addProperty("userId", request.get("userId"));
        item.addProperty("content", request.get("content"));
        BackendServer.list("feedbacks").add(item);
        return new JsonObject();
    }

    // ---- helpers ----

    /** The user of the mobile, of the given user type when one is given. */
    private static JsonObject findUser(String mobile, String useras) {
        for (JsonElement e : BackendServer.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("mobile") && user.get("mobile").getAsString().equals(mobile)
                    && (useras.isEmpty() || useras.equals(user.get("useras").getAsString()))) {
                return user;
            }
        }
        return null;
    }

    /** A user made from the request's mobile, password, useras and, for a unit, unit and contactName. */
    private static JsonObject newUser(BackendServer.Request request) {
        int next = 1;
        for (JsonElement e : BackendServer.list("users")) {
            next = Math.max(next, e.getAsJsonObject().get("userId").getAsInt() + 1);
        }
        String useras = request.get("useras");
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(next));
        user.addProperty("mobile", request.get("mobile"));
        user.addProperty("password", request.get("password"));
        user.addProperty("useras", useras);
        user.addProperty("showName", "2".equals(useras) ? request.get("unit") : request.get("mobile"));
        user.addProperty("facePhoto", "");
        user.addProperty("isAuth", false);
        if ("2".equals(useras)) {
            user.addProperty("unit", request.get("unit"));
            user.addProperty("contactName", request.get("contactName"));
        }
        BackendServer.list("users").add(user);
        return user;
    }

    /** A new token for the user; its LoginInfo. */
    private static JsonObject newSession(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        return loginInfo(user);
    }

    /** Checks the last code sent to the mobile for the service, and uses it up. */
    private static void useCode(String mobile, String serviceType, String code) throws BackendServer.Failure {
        JsonArray codes = BackendServer.list("smsCodes");
        JsonObject last = null;
        for (JsonElement e : codes) {
            JsonObject sent = e.getAsJsonObject();
            if (sent.get("mobile").getAsString().equals(mobile) && sent.get("serviceType").getAsString().equals(serviceType)) {
                last = sent;
            }
        }
        if (last == null || !last.get("code").getAsString().equals(code)) {
            throw new BackendServer.Failure(0, "验证码错误");
        }
        for (Iterator<JsonElement> it = codes.iterator(); it.hasNext(); ) {
            JsonObject sent = it.next().getAsJsonObject();
            if (sent.get("mobile").getAsString().equals(mobile) && sent.get("serviceType").getAsString().equals(serviceType)) {
                it.remove();
            }
        }
    }
}
