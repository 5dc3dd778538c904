// Stand-in for ShareSDK (cn.sharesdk): lets the app adjust the content for the chosen target.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
