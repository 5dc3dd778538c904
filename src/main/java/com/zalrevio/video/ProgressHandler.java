package com.zalrevio.video;

import android.os.Handler;
import android.os.Message;

/**
 * 播放进度处理器，主要用于定阅更新视频播放进度，定时关闭播放控制板
 */
class ProgressHandler extends Handler {

    /**
     * Holder whose handler this is; its handler field must be this handler for the loop to
     * keep going.
     */
    final VideoPlayerHolder instance;
    ProgressHandler(VideoPlayerHolder holder) {
        instance = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 【消息0x1001】更新播放进度
            case 4097:
                instance.updateProgress();
                // Posts itself again every second, so progress updates continue until messages of
                // this kind are removed from outside.
                instance.handler.sendEmptyMessageDelayed(4097, 1000L);
                break;
            // 【消息0x1002】播放过程中遮罩发出的定时隐藏通知
            case 4098:
                // The controls hide on the timer only during playback; while paused they stay
                // visible.
                if (instance.videoView != null && instance.videoView.isPlaying()) {
                    instance.hideControls();
                }
                break;
        }
    }
}
