/*
 * Posted by VoicePlayer to play the playlist item at the current index, both at first start and
 * after a loop gap.
 */
package com.zalrevio.voice;

final class PlayCurrentRunnable implements java.lang.Runnable {
    final VoicePlayer playlistPlayer;

    PlayCurrentRunnable(VoicePlayer player) {
        playlistPlayer = player;
    }

    @Override
    public void run() {
        playlistPlayer.playCurrentItem();
    }
}
