// Stand-in for ShareSDK (cn.sharesdk): the look of the share editor.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
