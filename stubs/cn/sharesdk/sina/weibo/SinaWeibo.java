// Stand-in for ShareSDK (cn.sharesdk): the SinaWeibo share target, known to the share code by its NAME.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
