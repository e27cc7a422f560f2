/*
 * Declares the methods that script in a web page can call through a WebView bridge. Every one is
 * marked @JavascriptInterface and takes only strings, so ids and file sizes arrive as text.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

/**
 * Each method returns void, so a page call gets no value back; any result must reach the user
 * through whatever the implementation opens.
 */
public interface FairDetailH5Interface {
    /**
     * 会展某个活动的项目列表
     */
    @JavascriptInterface
    void exhProjectList(String exposId);


    /**
     * 会展需求列表
     */
    @JavascriptInterface
    void exhDemandList(String exposId);

    /**
     * 会展需求详情
     */
    @JavascriptInterface
    void exhDemandDetail(String exposId, String id);

    /**
     * 会展专家列表
     */
    @JavascriptInterface
    void exhExpertList(String exposId);

    /**
     * 会展项目详情
     */
    @JavascriptInterface
    void exhProjectDetail(String exposId, String id);

    /**
     * 会展专家详情
     */
    @JavascriptInterface
    void exhExpertDetail(String exposId, String id);

    /**
     * 会展学院资料详情
     *
     * @param type      资料类型
     * @param fileName  文件名称
     * @param fileSize  文件大小
     */
    @JavascriptInterface
    void kyhlExhCollegeDetail(String id, String type, String ywDataUri, String fileName, String fileSize);

    /**
     * 视频对接列表
     */
    @JavascriptInterface
    void exhVideoDockList(String id);

    /**
     * 视频对接详情页
     */
    @JavascriptInterface
    void videoDockDetail(String id, String video_id);


    /**
     * 会展学院列表
     */
    @JavascriptInterface
    void exhCollegeList(String id);

    /**
     * 会展学院项目列表
     */
    @JavascriptInterface
    void exhCollegeProjectList(String id, String collegeId);
}
