/*
 * Hooks for the update prompt; onDownloadFailed does nothing unless a subclass overrides it.
 */
package com.zalrevio.tools.update;

/**
 * What the user did with the update prompt, and a failed download.
 */
public abstract class UpdateCallback {

    public abstract void onNeedUpdate();

    public abstract void onNoUpdate();

    public abstract void onForceUpdate();

    public void onDownloadFailed() {
    }
}
