/*
 * Stores login data, counters, flags and per-user chat details in SharedPreferences files, with
 * Gson turning login and city objects into JSON strings. Most files are opened once in static
 * fields when the class is first used, which needs AppConfig.application to be set. A few files
 * ("Login", "apprise", "article", "cardNum") are opened on every call. Most writes use commit,
 * which writes synchronously, while the chat name and photo use apply, which writes in the
 * background. UserSession reads and updates the stored login through getLoginInfo and
 * saveLoginInfo.
 */
package com.ky.syntask.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.ky.syntask.protocol.data.DuliAppResponse;
import com.ky.syntask.protocol.data.LoginResponse;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AppPrefs {

    private static final SharedPreferences introPrefs = AppConfig.application.getSharedPreferences(
            "hasOpen", Context.MODE_PRIVATE);
    private static final SharedPreferences permissionPrefs = AppConfig.application.
            getSharedPreferences("permission", Context.MODE_PRIVATE);
    /**
     * Holds the serialized login info, plus the account and token written by saveWyAccount and
     * saveWyToken.
     */
    private static final SharedPreferences userPrefs = AppConfig.application.getSharedPreferences(
            "fentavik", Context.MODE_PRIVATE);
    private static final SharedPreferences adPrefs = AppConfig.application.getSharedPreferences(
            "adfile", Context.MODE_PRIVATE);

    private static final SharedPreferences versionPrefs = AppConfig.application.getSharedPreferences(
            "version", Context.MODE_PRIVATE);

    private static final SharedPreferences accountPrefs = AppConfig.application.getSharedPreferences(
            "account", Context.MODE_PRIVATE);

    private static final SharedPreferences userTypePrefs = AppConfig.application.getSharedPreferences(
            "user_type", Context.MODE_PRIVATE);

    private static final SharedPreferences appTypePrefs = AppConfig.application.getSharedPreferences(
            "app_type", Context.MODE_PRIVATE);

    private static final SharedPreferences cityPrefs = AppConfig.application.getSharedPreferences(
            "local_city", Context.MODE_PRIVATE);

    private static final SharedPreferences guidePrefs = AppConfig.application.getSharedPreferences(
            "showGuide", Context.MODE_PRIVATE);

    private static final SharedPreferences chatPrefs = AppConfig.application.getSharedPreferences(
            "chatFile", Context.MODE_PRIVATE);

    /**
     * Opens the same "permission" file as permissionPrefs; the two flags are kept apart only by
     * their keys, "permission" and "agree_protocol".
     */
    private static final SharedPreferences agreementPrefs = AppConfig.application.getSharedPreferences(
            "permission", Context.MODE_PRIVATE);

    private static SharedPreferences  cachedPrefs = null;

    public static void saveUserRole(int userRole) {
        // Stored as an int under "useras" in the "Login" file, separate from the login info JSON.
        SharedPreferences sharedPreferences = AppConfig.application.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = sharedPreferences.edit();
        loginEditor.putInt("useras", userRole);
        loginEditor.commit();
    }

    /**
     * A null argument stores an empty string, which getLoginInfo reads back as null, so this call
     * also clears the stored login.
     */
    public static void saveLoginInfo(LoginResponse.LoginInfo loginInfo) {
        SharedPreferences.Editor editor = userPrefs.edit();
        String userJson = loginInfo == null? "": new Gson().toJson(loginInfo);
        editor.putString("user_info", userJson);
        editor.commit();
    }

    public static void savePassword(String password) {
        SharedPreferences sharedPreferences = AppConfig.application.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = sharedPreferences.edit();
        // Only a salted hash of the password is kept, never the password itself.
        loginEditor.putString("password", hashPassword(password));
        loginEditor.commit();
    }

    /**
     * Derives a 256-bit PBKDF2 key with HMAC-SHA1 and 10000 iterations from a fresh 16-byte random
     * salt. It returns "salt:hash" in Base64 without line breaks: 16 bytes encode to 24 characters
     * and 32 bytes to 44, so the result is 69 characters. The salt changes on every call, so the
     * same password stores a different string each time. Checking a password means splitting at
     * ":" and deriving again with the stored salt. A null password throws on toCharArray.
     */
    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns a missing algorithm or a bad key spec into an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static void saveShowName(String userId, String showName) {
        SharedPreferences.Editor editor = chatPrefs.edit();
        // Keyed by user id plus a suffix, so each chat partner keeps its own name, which
        // getShowNameFor reads back.
        editor.putString(userId + "_showName", showName);
        editor.apply();
    }

    public static void saveHasOpened(boolean flag) {
        SharedPreferences.Editor introEditor = introPrefs.edit();
        introEditor.putBoolean("hasOpen", flag);
        introEditor.commit();
    }


    public static boolean hasOpened() {
        return introPrefs.getBoolean("hasOpen", false);
    }

    /**
     * Saved only while login info is stored, under "unApprise" plus the user id, so each account
     * keeps its own count. getLoginInfo parses the stored JSON each time it is called here.
     */
    public static void saveUnreadAppriseCount(int unApprise) {
        if (getLoginInfo() != null) {
            SharedPreferences sp = AppConfig.application.getSharedPreferences("apprise", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("unApprise" + getLoginInfo().userId, unApprise);
            editor.commit();
        }

    }

    public static void saveUserName(String userName) {
        SharedPreferences sharedPreferences = AppConfig.application.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = sharedPreferences.edit();
        loginEditor.putString("userName", userName);
        loginEditor.commit();
    }

    public static void saveFacePhoto(String userId, String facePhoto) {
        SharedPreferences.Editor editor = chatPrefs.edit();
        editor.putString(userId + "_facePhoto", facePhoto);
        editor.apply();
    }

    public static void savePermission(boolean flag) {
        SharedPreferences.Editor introEditor = permissionPrefs.edit();
        introEditor.putBoolean("permission", flag);
        introEditor.commit();
    }

    public static boolean hasPermission() {
        return permissionPrefs.getBoolean("permission", false);
    }

    /**
     * Clears both the stored and the in-memory login, then empties the account and token. Both
     * clears are needed because UserSession reloads from here whenever its field is null.
     */
    public static void clearLogin() {
        saveLoginInfo(null);
        UserSession.setLoginInfo(null);
        saveWyAccount("");
        saveWyToken("");
    }

    public static void saveVersionCode(int versionCode) {
        SharedPreferences.Editor editor = versionPrefs.edit();
        editor.putInt("versionCode", versionCode);
        editor.commit();
    }

    public static void saveLastAccountPhone(String phone) {
        SharedPreferences.Editor editor = accountPrefs.edit();
        editor.putString("last_account_phone", phone);
        editor.commit();
    }


    public static void saveAgreeProtocol(boolean flag) {
        SharedPreferences.Editor editor = agreementPrefs.edit();
        editor.putBoolean("agree_protocol", flag);
        editor.commit();
    }


    public static LoginResponse.LoginInfo getLoginInfo() {
        String loginJson = userPrefs.getString("user_info", "");
        // An empty string means no login; it is both the default and what saveLoginInfo(null)
        // writes. Any other value must be JSON that Gson can map onto LoginInfo.
        return !"".equals(loginJson) ? new Gson().fromJson(loginJson, LoginResponse.LoginInfo.class) : null;
    }

    public static void saveUserType(int userType) {
        SharedPreferences.Editor editor = userTypePrefs.edit();
        editor.putInt("key_user_type", userType);
        editor.commit();
    }


    public static void saveCity(String city) {
        SharedPreferences.Editor editor = cityPrefs.edit();
        editor.putString("city", city);
        editor.commit();
    }


    public static int getUnreadApprise() {
        // Needs a stored login with a non-empty user id. Without one, and when nothing was saved,
        // the count is 0.
        if (getLoginInfo() != null && !TextUtils.isEmpty(getLoginInfo().userId)) {
            SharedPreferences sp = AppConfig.application.getSharedPreferences("apprise", Context.MODE_PRIVATE);
            int unAppriseCount = sp.getInt("unApprise" + getLoginInfo().userId, 0);
            return unAppriseCount;
        }
        return 0;
    }

    public static void saveUnreadArticle(int unCommentCount) {
        SharedPreferences sp = AppConfig.application.getSharedPreferences("article", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("unReadArticle", unCommentCount);
        editor.commit();
    }

    /**
     * Kept in the user-type file next to the user type, under its own key.
     */
    public static void saveThirdId(String thirdId) {
        SharedPreferences.Editor editor = userTypePrefs.edit();
        editor.putString("key_third_id", thirdId);
        editor.commit();

    }

    public static int getVersionCode() {
        return versionPrefs.getInt("versionCode", 0);
    }

    public static void saveThirdType(String thirdType) {
        SharedPreferences.Editor editor = userTypePrefs.edit();
        editor.putString("key_third_type", thirdType);
        editor.commit();
    }

    public static String getLastAccountPhone() {
        return accountPrefs.getString("last_account_phone", "");
    }

    public static void saveAppType(String appType) {
        SharedPreferences.Editor editor = appTypePrefs.edit();
        editor.putString("app_type", appType);
        editor.commit();
    }

    /**
     * saveCity stores its argument as given, so only a JSON form of DuliApp parses here. An empty
     * value gives null.
     */
    public static DuliAppResponse.DuliApp getCity() {
        String cityJson = cityPrefs.getString("city", "");
        return !"".equals(cityJson) ? new Gson().fromJson(cityJson, DuliAppResponse.DuliApp.class) : null;
    }

    public static void saveWyAccount(String account) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("wyAccount", account);
        editor.commit();
    }


    public static String getCityJson() {
        return cityPrefs.getString("city", "");
    }

    public static void saveWyToken(String token) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("wyToken", token);
        editor.commit();
    }


    public static int getUserType() {
        return userTypePrefs.getInt("key_user_type", 0);
    }

    public static String getShowNameFor(String userId) {
        return chatPrefs.getString(userId + "_showName", "");
    }


    /**
     * Opens the "article" file on each call and gives 0 when nothing was saved.
     */
    public static int getUnreadArticle() {
        SharedPreferences sp = AppConfig.application.getSharedPreferences("article", Context.MODE_PRIVATE);
        int unArticleCount = sp.getInt("unReadArticle", 0);
        return unArticleCount;
    }

    public static String getFacePhotoFor(String userId) {
        return chatPrefs.getString(userId + "_facePhoto", "");
    }

    public static String getAppType() {
        return appTypePrefs.getString("app_type", "");
    }

    public static String getWyAccount() {
        return userPrefs.getString("wyAccount", "");
    }

    public static int getUnreadCard() {
        // Uses the same per-user keying as the unread appraisal count, in the "cardNum" file under
        // "unReadCard" plus the user id.
        if (getLoginInfo() != null && !TextUtils.isEmpty(getLoginInfo().userId)) {
            SharedPreferences sp = AppConfig.application.getSharedPreferences("cardNum", Context.MODE_PRIVATE);
            int unCardCount = sp.getInt("unReadCard" + getLoginInfo().userId, 0);
            return unCardCount;
        }
        return 0;
    }

    /**
     * Reads the flag that saveAgreeProtocol stores in the shared "permission" file.
     */
    public static boolean hasAgreedProtocol() {
        return agreementPrefs.getBoolean("agree_protocol", false);
    }
}
