/*
 * Listener that ignores every playback event. VoicePlayer gives it to the looping backup player so
 * that player's completions never advance the playlist.
 */
package com.zalrevio.voice;

final class NoopPlayerListener implements VoicePlayer2.PlaybackListener {
    final VoicePlayer playlistPlayer;

    NoopPlayerListener(VoicePlayer player) {
        playlistPlayer = player;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onComplete() {
    }
}
