/*
 * Exactly one of these methods is called per completed check, chosen by UpdateManager.outcome.
 */
package com.zalrevio.tools.update;

/**
 * The outcome of an update check, told on the main thread.
 */
public interface UpdateListener {

    void needUpdate(UpdateResponse response);

    void noUpdate(UpdateResponse response);

    void forceUpdate(UpdateResponse response);

    /** A newer version the user chose to ignore. */
    void ingnored(UpdateResponse response);
}
