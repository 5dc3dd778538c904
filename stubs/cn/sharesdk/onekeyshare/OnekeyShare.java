// Stand-in for ShareSDK (cn.sharesdk): the one-step share. show() shows no editor and sends
// nothing; it puts the content set here into Platform.ShareParams, lets the customize callback
// adjust it for the chosen target, and reports the share, with the final content as its result,
// to the PlatformActionListener on the main looper (onCancel when no target was chosen).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platformName;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    /** An extra button of the share editor; this stand-in has no editor to put it on. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platformName = platform;
    }

    public void show(Context context) {
        final Platform platform = new Platform(platformName);
        final boolean chosen = !TextUtils.isEmpty(platformName);
        if (chosen && customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        final PlatformActionListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (chosen) {
                    listener.onComplete(platform, Platform.ACTION_SHARE, params.toMap());
                } else {
                    listener.onCancel(platform, Platform.ACTION_SHARE);
                }
            }
        });
    }
}
