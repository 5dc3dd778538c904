/*
 * Plays a sound for pull events. Callers use putSoundResId to map each PullToRefreshBase.State to
 * a raw resource id, and onPullEvent looks up the event and plays that sound. Only one MediaPlayer
 * is kept at a time: each new sound stops and releases the previous player before it creates the
 * next one.
 */
package com.zalrevio.pulltorefresh.library.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.zalrevio.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;

public class SoundPullListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

    private final Context context;
    private MediaPlayer mediaPlayer;
    private final HashMap<PullToRefreshBase.State, Integer> soundResIds;

    public SoundPullListener(Context context) {
        this.context = context;
        this.soundResIds = new HashMap<PullToRefreshBase.State, Integer>();
    }

    @Override
    public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State event, PullToRefreshBase.Mode direction) {
        // Events with no mapped sound get null here and play nothing.
        Integer resId = soundResIds.get(event);
        if (null != resId) {
            playSound(resId);
        }
    }

    public void putSoundResId(PullToRefreshBase.State event, int resId) {
        soundResIds.put(event, resId);
    }

    public void clearSounds() {
        soundResIds.clear();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void playSound(int resId) {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // MediaPlayer.create returns null when the resource can't be prepared. The field then
        // stays null, and the next call skips stop and release.
        mediaPlayer = MediaPlayer.create(context, resId);
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

}
