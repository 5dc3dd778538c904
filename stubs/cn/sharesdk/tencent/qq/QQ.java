// Stand-in for ShareSDK (cn.sharesdk): the QQ share target, known to the share code by its NAME.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
