// Stand-in for ShareSDK (cn.sharesdk): the ShortMessage share target, known to the share code by its NAME.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
