package com.zalrevio.voice;

/**
 * Stops the playlist once its last item has played.
 */
final class StopPlaylistRunnable implements Runnable {
    final VoicePlayer playlistPlayer;

    StopPlaylistRunnable(VoicePlayer player) {
        playlistPlayer = player;
    }

    @Override
    public void run() {
        // Posted 1.5 s after the last item when not looping.
        playlistPlayer.stopPlayback();
    }
}
