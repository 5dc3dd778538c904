/*
 * Plays a list of voice files in order over a looping backup track. startPlaylist starts the
 * backup source on the secondary player, and 5 s later PlayCurrentRunnable plays the first item on
 * the primary player. Each primary completion comes back through onComplete to advance the index.
 * At the end of the list it either waits a computed gap and restarts from index 0 (loop mode) or
 * stops 1.5 s later. The stopped flag is checked by every delayed step because stopPlayback
 * releases and nulls both players; startPlaylist recreates them.
 */
package com.zalrevio.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.callback.CacheCleaner;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.util.List;

/**
 * 功能：PlayList声音播放
 */
public class VoicePlayer implements VoicePlayer2.PlaybackListener {
    /**
     * Backup audio source looped by the secondary player; startPlaylist requires it to be
     * non-empty.
     */
    private String sourceFile;
    /**
     * Items played by the primary player; setPlaylist keeps the old list when given null.
     */
    private List<String> playlist;
    /**
     * Index of the current item. It is reset to 0 by pause, stop and release, and on wrap in loop
     * mode.
     */
    private int playIndex;
    private boolean broadcastEnabled;
    private boolean loop;
    /**
     * Set by pause, stop and release so that queued runnables stop instead of touching reset or
     * released players.
     */
    private boolean stopped;
    /**
     * Measured length in ms of one pass through the list, 0 until measured.
     */
    private int lastPlayDuration;
    private Context context;
    private Handler handler;
    /**
     * Start of the first item and end of the last item in a pass; 0 means unset.
     */
    private long startMillis = 0L;
    private long endMillis = 0L;

    /**
     * Loops sourceFile with the no-op listener.
     */
    private VoicePlayer2 secondaryPlayer;
    /**
     * Plays the playlist items with this class as listener, so each completion advances the list.
     */
    private VoicePlayer2 primaryPlayer;
    /**
     * Public so callers can cancel it; each schedule of it first removes any pending copy.
     */
    public Runnable playIndexRunnable;
    private VoicePlayer2.PlaybackListener playerListener = new NoopPlayerListener(this);

    VoicePlayer(Context context) {
        playIndexRunnable = new PlayCurrentRunnable(this);
        playlist = null;
        stopped = false;
        playIndex = 0;
        loop = false;
        this.context = context;
        broadcastEnabled = false;
        lastPlayDuration = 0;
        handler = new Handler();
        primaryPlayer = new VoicePlayer2(this);
        secondaryPlayer = new VoicePlayer2(playerListener);
    }

    public void setPlaylist(List<String> playlist, String sourceFile) {
        if (playlist != null) {
            this.playlist = playlist;
        }
        if (sourceFile != null) {
            this.sourceFile = sourceFile;
        }
    }


    /**
     * 设置是否循环播放
     * @param isLoop
     */
    public void setLoop(boolean isLoop) {
        loop = isLoop;
    }

    /**
     * 是否 发送播放状态到 广播
     *
     * @param isSend true or false
     */
    public void setBroadcastEnabled(boolean isSend) {
        broadcastEnabled = isSend;
    }

    /**
     * 开始播放
     */
    public void startPlaylist() {
        // Does nothing unless a source file and a non-empty playlist are set.
        if (!TextUtils.isEmpty(sourceFile) && playlist != null && playlist.size() > 0) {
            boolean play = false;
            // pauseAll resets the index and drops pending steps, so a restart always begins from
            // the first item.
            pauseAll();
            // The players are null after stopPlayback or releasePlayers, so they are rebuilt here.
            if (primaryPlayer == null) {
                primaryPlayer = new VoicePlayer2(this);
            }
            if (secondaryPlayer == null) {
                secondaryPlayer = new VoicePlayer2(playerListener);
            }
            secondaryPlayer.setLooping(true);
            play = secondaryPlayer.playBackupVoice(sourceFile, context);
            // audio_start is sent even when the backup track fails to start; that failure leaves
            // stopped true and schedules nothing.
            if (broadcastEnabled) {
                context.sendBroadcast(new Intent("audio_start"));
            }
            handler.removeCallbacks(playIndexRunnable);
            if (play) {
                stopped = false;
                // The first item starts 5 s after the backup track.
                handler.postDelayed(playIndexRunnable, 5000);
            } else {
                stopped = true;
            }
        }
    }

    private void recordPlayDuration(long duration) {
        // Only passes of (0, 40000] ms are kept; any other value leaves the earlier measurement in
        // place.
        if (duration > 0L && duration <= 40000L) {
            lastPlayDuration = (int) duration;
        }
        Log.i("SpeechOur", "setOneSpeechLastTime mOneSpeechLastTime=" + lastPlayDuration);
    }

    private int getNextDelayTime() {
        int delayed = 0;
        // With no measurement the gap is 12 s; otherwise passes are spaced about 40 s apart, so a
        // 15000 ms pass gives a 25000 ms gap.
        if (lastPlayDuration <= 0) {
            delayed = 12000;
        } else {
            delayed = 40000 - lastPlayDuration;
            Log.i("SpeechOur", "setOneSpeechLastTime getNextLopperDelayTime=" + delayed);
        }
        return delayed;
    }

    final void playCurrentItem() {
        if (stopped) {
            stopPlayback();
        } else {
            boolean play;
            // A pass is timed from the first item only, and once per pass, because startMillis is
            // cleared when the pass ends.
            if (startMillis == 0 && playIndex == 0) {
                startMillis = System.currentTimeMillis();
                Log.i("SpeechOur", "playIndexFile startMillis=" + startMillis);
            }
            play = primaryPlayer.playTempVoice(playlist.get(playIndex), context);
            if (!play) {
                stopPlayback();
            }
        }
    }

    final void playNextItem() {
        if (stopped) {
            stopPlayback();
        } else {
            try {
                // The index is advanced first, so reaching size means the item that just finished
                // was the last one.
                playIndex++;
                // Records the pass length when the last item finishes, then clears both stamps for
                // the next pass.
                if (endMillis == 0 && playlist.size() == playIndex) {
                    endMillis = System.currentTimeMillis();
                    if (startMillis != 0 && endMillis != 0) {
                        long duration = endMillis - startMillis;
                        recordPlayDuration(duration);
                        startMillis = 0;
                        endMillis = 0;
                    }
                }
                boolean play;
                if (loop) {
                    // Loop wrap: the index returns to 0 and the first item replays after the
                    // computed gap.
                    if (playlist.size() <= playIndex) {
                        playIndex = 0;
                        handler.removeCallbacks(playIndexRunnable);
                        handler.postDelayed(playIndexRunnable, getNextDelayTime());
                    } else {
                        playCurrentItem();
                    }
                } else {
                    if (playlist.size() <= playIndex) {
                        // Non-loop end: playback stops 1.5 s after the last item.
                        handler.postDelayed(new StopPlaylistRunnable(this), 1500);
                    } else {
                        play = primaryPlayer.playTempVoice(playlist.get(playIndex), context);
                        if (!play) {
                            stopPlayback();
                        }
                    }
                }
            } catch (Exception e) {
                stopPlayback();
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
        playNextWhenIdle();
    }

    @Override
    public void onPause() {
    }

    private void playNextWhenIdle() {
        // On the device models checked here, the next item starts 330 ms later through a fresh
        // Handler instead of inside the completion callback.
        if (SystemUtils.isKTouchT619() || SystemUtils.isLenovoA208t() || SystemUtils.isM351()) {
            new Handler().postDelayed(new PlayNextRunnable(this), 330);
        } else {
            playNextItem();
        }
    }


    /**
     * 是否正在播放中
     *
     * @return true or false
     */
    public boolean isPlaying() {
        // Reports playing if either player is active; it reports false once the players are
        // released.
        boolean playing = true;
        if (primaryPlayer == null || secondaryPlayer == null) {
            playing = false;
        } else if (!primaryPlayer.isPlaying() && !secondaryPlayer.isPlaying()) {
            playing = false;
        }
        return playing;
    }

    /**
     * 暂停所有
     */
    public void pauseAll() {
        // Resets both players without releasing them or broadcasting, unlike stopPlayback.
        playIndex = 0;
        stopped = true;
        handler.removeCallbacks(playIndexRunnable);
        if (primaryPlayer != null) {
            primaryPlayer.resetPlayer();
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.resetPlayer();
        }
    }

    /**
     * 停止播放声音
     */
    public void stopPlayback() {
        playIndex = 0;
        stopped = true;
        handler.removeCallbacks(playIndexRunnable);
        if (primaryPlayer != null) {
            primaryPlayer.stop();
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.stop();
        }
        // When broadcasting is on, audio_finish goes out on every call, including repeated stops.
        if (broadcastEnabled) {
            context.sendBroadcast(new Intent("audio_finish"));
        }
        // The players are null afterwards; the stopped flag keeps pending steps from using them.
        releasePlayers();
        CacheCleaner.clearCache();
        saveVolumePercent();
    }

    private void saveVolumePercent() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // For example, volume 12 of max 15 gives 80, the same value VoiceSyncThread assumes when
        // nothing is saved.
        int currentPercent = current * 100 / max;
        PreferenceHelper.getInstance(context).putInt("play_volumn_count", currentPercent);
    }

    /**
     * 释放播放器
     */
    public void releasePlayers() {
        playIndex = 0;
        stopped = true;
        if (null != primaryPlayer) {
            primaryPlayer.release();
            primaryPlayer = null;
        }
        if (null != secondaryPlayer) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
    }
}
