// Stand-in for ShareSDK (cn.sharesdk): the one-step share. show() shows no editor and sends
// nothing; it puts the content set here into Platform.ShareParams, lets the customize callback
// adjust it for the chosen target, keeps the result as that target's last share (lastShare) and
// reports it once to the PlatformActionListener on the main looper: onComplete with the final
// content, onError when there is neither text nor image, onCancel when no target was chosen.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
    private static final Map<String, OnekeyShare> LAST = new HashMap<>();
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platformName;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private String customerLogoLabel;
    private View.OnClickListener customerLogoListener;

    /** The last share shown for the platform name, or null. */
    public static synchronized OnekeyShare lastShare(String platform) {
        return LAST.get(platform);
    }

    /** The content as sent, by field name (title, text, url, imagePath, imageUrl, site, siteUrl...). */
    public HashMap<String, Object> getContent() {
        return params.toMap();
    }

    public String getCustomerLogoLabel() {
        return customerLogoLabel;
    }

    public View.OnClickListener getCustomerLogoListener() {
        return customerLogoListener;
    }

    /**
     * setSilent, setTheme, setDialogMode and disableSSOWhenAuthorize do nothing here; in
     * OnekeyShare they set how the editor shows and how sign-in is done.
     */
    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setSite(String site) {
        params.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        params.setSiteUrl(siteUrl);
    }

    /**
     * Venue name and description are dropped here and never appear in getContent; OnekeyShare
     * passes them on with the rest of the content.
     */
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
        customerLogoLabel = label;
        customerLogoListener = listener;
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
        final HashMap<String, Object> content = params.toMap();
        final boolean empty = content.get("text") == null && content.get("imagePath") == null && content.get("imageUrl") == null;
        if (chosen) {
            synchronized (OnekeyShare.class) {
                LAST.put(platformName, this);
            }
        }
        final PlatformActionListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (chosen && !empty) {
                    listener.onComplete(platform, Platform.ACTION_SHARE, content);
                } else if (chosen) {
                    listener.onError(platform, Platform.ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                } else {
                    listener.onCancel(platform, Platform.ACTION_SHARE);
                }
            }
        });
    }
}
