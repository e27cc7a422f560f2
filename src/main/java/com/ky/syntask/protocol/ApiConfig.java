/*
 * Holds the full address of each server endpoint as a field on one lazily created instance. Most
 * fields go through api, which appends "/api/" and the endpoint name to BASE_URL. Those under
 * "/page/" are pages, and some of them expect an id appended. A few fields are aliases that copy
 * another field's value. All values depend only on BASE_URL, so every address shares one host.
 */
package com.ky.syntask.protocol;

/**
 * The server's addresses. Every one is built from BASE_URL, a setting (the system property
 * "fentavik.server") that points at this machine unless it is set otherwise.
 */
public class ApiConfig {
    /**
     * Read once when the class initialises, so the property must be set before ApiConfig is first
     * touched; later changes to it affect no address.
     */
    public static final String BASE_URL = System.getProperty("fentavik.server", "http://127.0.0.1:8086");
    /**
     * Created on the first getInstance call.
     */
    private static ApiConfig instance;

    /**
     * Instance fields initialise in declaration order, and each value is fixed when the instance
     * is built; the fields are public and not final, so callers can reassign them on the shared
     * instance.
     */
    public String aboutUsUrl = api("aboutUs");
    public String actionListUrl = api("actionList");
    public String addCommentUrl = api("addComment");
    public String addProjectUrl = api("addProject");
    public String bindMobileOnlyUrl = api("bindMobileOnly");
    public String cancelCollectUrl = api("cancelCollect");
    public String cardCollectListUrl = api("cardCollectList");
    public String cardRecordListUrl = api("cardRecordList");
    public String changeAchievementUrl = api("changeAchievement");
    public String changeActionUrl = api("changeAction");
    public String changeCollegeUrl = api("changeCollege");
    public String changeCompanyUrl = api("changeCompany");
    public String changeDemandUrl = api("changeDemand");
    public String changeExpertUrl = api("changeExpert");
    public String changeMobileUrl = api("changeMobile");
    public String changePasswordUrl = api("changePassword");
    public String changePatentUrl = api("changePatent");
    public String changePolicyUrl = api("changePolicy");
    public String changeProviderUrl = api("changeProvider");
    public String cityListUrl = api("cityList");
    public String cityMatchUrl = api("cityMatch");
    public String collectUrl = api("collect");
    public String collegeDetailUrl = api("collegeDetail");
    public String deleteProjectUrl = api("deleteProject");
    public String deleteSignProjectUrl = api("deleteSignProject");
    public String demandDetailUrl = api("demandDetail");
    /**
     * Ends with "?id=" so callers append the item's id; devDetailUrl, serviceDetailUrl and
     * tecDetailUrl all follow this form.
     */
    public String devDetailUrl = BASE_URL + "/page/devDetail?id=";
    public String devInfoUrl = api("devInfo");
    public String exchangeCardUrl = api("exchangeCard");
    public String expertDetailUrl = api("expertDetail");
    public String expertSignUrl = api("expertSign");
    public String fairDetailUrl = api("fairDetail");
    public String fairExpertListUrl = api("fairExpertList");
    public String fairProjectListUrl = api("fairProjectList");
    public String fairRequireListUrl = api("fairRequireList");
    public String fairTalkListUrl = api("fairTalkList");
    public String feedbackUrl = api("feedback");
    public String feedbackUrlWithUsername = api("feedbackUrlWithUsername");
    public String getAllPlaceUrl = api("getAllPlace");
    public String homeUrl = api("home");
    public String informationCentreUrl = api("informationCentre");
    public String informationDetailUrl = api("informationDetail");
    public String liveListUrl = api("liveList");
    public String loadingUrl = api("loading");
    public String loginUrl = api("login");
    public String modifyUserInfoUrl = api("modifyUserInfo");
    public String myActionListUrl = api("myActionList");
    public String myLiveListUrl = api("myLiveList");
    public String newVersionUrl = api("newVersion");
    public String nimUserUrl = api("nimUser");
    public String offlineActionListUrl = api("offlineActionList");
    public String patentDetailUrl = api("patentDetail");
    public String personalAchievementListUrl = api("personalAchievementList");
    public String personalDemandListUrl = api("personalDemandList");
    public String praiseUrl = api("praise");
    public String projectDetailUrl = api("projectDetail");
    public String registerUrl = api("register");
    public String reportLiveActionUrl = api("reportLiveAction");
    public String requireDetailUrl = api("requireDetail");
    public String requireSignUrl = api("requireSign");
    public String resetPasswordUrl = api("resetPassword");
    public String resultDetailUrl = api("resultDetail");
    public String scanUrl = api("scan");
    public String searchUrl = api("search");
    public String sendFairGiftUrl = api("sendFairGift");
    public String sendFairTalkUrl = api("sendFairTalk");
    public String sendImageTextUrl = api("sendImageText");
    public String sendSmsUrl = api("sendSms");
    public String serviceDetailUrl = BASE_URL + "/page/serviceDetail?id=";
    public String serviceInfoUrl = api("serviceInfo");
    public String submitSignProjectsUrl = api("submitSignProjects");
    public String talentTypeUrl = api("talentType");
    public String tecDetailUrl = BASE_URL + "/page/tecDetail?id=";
    public String tecInfoUrl = api("tecInfo");
    public String thirdBindUrl = api("thirdBind");
    public String uploadFileUrl = api("uploadFile");
    public String userInfoUrl = api("userInfo");
    public String userProjectListUrl = api("userProjectList");
    public String userSignInfoBySourceUrl = api("userSignInfoBySource");
    public String userSignInfoUrl = api("userSignInfo");
    /**
     * These three copy fields declared above, so they hold the same strings; they rely on their
     * sources being declared earlier, since initialisers run top to bottom.
     */
    public String checkVersionUrl = newVersionUrl;
    public String fetchNimUserUrl = nimUserUrl;
    public String sendCodeUrl = sendSmsUrl;
    /**
     * Page addresses without a query string, used as they are.
     */
    public String serviceUrl = BASE_URL + "/page/service";
    /**
     * Carries a fixed from=app query parameter, so callers that add more must join with '&'.
     */
    public String customerServiceUrl = BASE_URL + "/page/customerService?from=app";
    public String questionnaireUrl = BASE_URL + "/page/questionnaire";
    public String professionUrl = BASE_URL + "/page/profession";
    public String appraiseUrl = BASE_URL + "/page/appraise";
    public String fairCollegeListUrl = BASE_URL + "/page/fairCollegeList";
    public String fairVideoDockListUrl = BASE_URL + "/page/fairVideoDockList";

    /**
     * With a BASE_URL of B, api("login") gives B/api/login; the name is inserted as given, with no
     * encoding.
     */
    private static String api(String name) {
        return BASE_URL + "/api/" + name;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns the same object.
     */
    public static synchronized ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }
}
