// Stand-in for ShareSDK (cn.sharesdk): the Wechat share target, known to the share code by its NAME.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
