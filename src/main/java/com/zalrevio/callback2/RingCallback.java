package com.zalrevio.callback2;

/**
 * Answer to a news feed request: prepare gets the message of a failed or empty request, play the
 * reply's text.
 */
public interface RingCallback {

    public void prepare(String message);

    public void play(String reply);
}
