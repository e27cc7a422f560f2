// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo: the platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
