/*
 * Advances VoicePlayer to the next playlist item; it is used for the 330 ms delayed hand-off on
 * certain devices.
 */
package com.zalrevio.voice;

/**
 * 延迟播放下一条
 */
final class PlayNextRunnable implements java.lang.Runnable {
    final VoicePlayer playlistPlayer;

    PlayNextRunnable(VoicePlayer player) {
        playlistPlayer = player;
    }

    @Override
    public void run() {
        playlistPlayer.playNextItem();
    }
}
