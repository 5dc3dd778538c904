/*
 * Background thread that restores the saved music volume gradually. It reads the saved percent, or
 * 80 if none is saved, and mutes the stream. It then raises the volume 10 percent every 200 ms
 * until it reaches the target, with sound and vibration feedback suppressed on each change.
 */
package com.zalrevio.voice;

import android.content.Context;
import android.media.AudioManager;

import com.zalrevio.tools.PreferenceHelper;

final class VoiceSyncThread extends Thread {
    final VoiceBroadcaster owner;

    VoiceSyncThread(VoiceBroadcaster broadcaster) {
        owner = broadcaster;
    }

    @Override
    public void run() {
        int current = 0;
        int target = PreferenceHelper.getInstance(owner.context).getInt("play_volumn_count", 80);
        AudioManager audio = (AudioManager) owner.context.getSystemService(Context.AUDIO_SERVICE);
        int maxCount = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // 逐步恢复到保存的音量比例
        while (current < target) {
            current += 10;
            // Clamps the last step, so a target of 85 goes from 80 to 85, not to 90.
            if (current > target) {
                current = target;
            }
            // Converts percent to a stream index, rounding up: with max 15, 10% gives ceil(1.5) =
            // 2 and 80% gives 12.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(maxCount * current / 100f), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
