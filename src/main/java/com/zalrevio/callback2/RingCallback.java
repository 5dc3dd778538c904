package com.zalrevio.callback2;

/**
 * Callback for a ring sound, given its file path at prepare and at play.
 */
public interface RingCallback {

    public void prepare(String path);

    public void play(String path);
}
