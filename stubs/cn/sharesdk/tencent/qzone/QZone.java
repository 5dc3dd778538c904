// Stand-in for ShareSDK (cn.sharesdk): the QZone share target, known to the share code by its NAME.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
