// Stand-in for ShareSDK (cn.sharesdk): the WechatMoments share target, known to the share code by its NAME.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
