/*
 * A TextureView that plays one URL through a Vitamio MediaPlayer and exposes it as a
 * MediaController.MediaPlayerControl. Playback needs both a path from setVideoPath and an
 * available SurfaceTexture. Both setVideoPath and the surface callbacks lead into openVideo, which
 * returns until the texture exists, so the two can come in either order once Vitamio is
 * initialized. Separate listener classes write the package-private state field and report through
 * dispatchState to a single PlaybackStateListener. The view measures itself to the video's aspect
 * ratio, and while paused it redraws a saved frame after its surface is recreated.
 */
package com.zalrevio.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.Log;

@TargetApi(14)
public class WeatherVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {

    /**
     * TextureVideo播放相关的状态回调接口
     */
    public interface PlaybackStateListener {
        /** 播放状态-闲置 */
        int STATE_IDLE = 0;
        /**
         * Also the value used for errors: VideoErrorListener sends it with a message and a failed
         * openVideo sends it with null.
         */
        int STATE_PREPARING = 1;
        /** 播放状态-正在播放 */
        int STATE_PLAYING = 2;
        /** 播放状态-播放暂停 */
        int STATE_PAUSED = 3;
        /** 播放状态-播放结束 */
        int STATE_COMPLETED = 4;
        /**
         * Video播放状态发生变化回调
         * @param state 播放状态，如果state == 1, errorMessage则为错误原因
         * @param errorMessage 错误原因
         */
        void onStateChanged(int state, String errorMessage);
    }
    // region: 自身相关的播放参数
    private static final int STATE_ERROR = -1;
    /**
     * These private values, with STATE_ERROR above, are what state holds. Their numbering differs
     * from PlaybackStateListener's, so a value from one set must not be passed as the other.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private String videoUrl;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Holds one of the private STATE_* values. It is package-private so VideoCompletionListener
     * (5) and VideoErrorListener (-1) can set it, and every control method checks it through
     * isInPlaybackState.
     */
    int state;
    // endregion

    /** 与TextureVideo播放相关的Vitamio组件 */
    private MediaPlayer mediaPlayer;
    /**
     * Listener instances are built once in the constructor and attached to each new player in
     * openVideo.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;

    /**
     * Returned by getBufferPercentage only while a player exists; openVideo resets it to 0 for
     * each new player.
     */
    int bufferPercent;
    /**
     * Set to false for each new player in openVideo; canPause and both canSeek methods return it
     * while a player exists.
     */
    boolean seekable;

    /**
     * Holds the video size onMeasure works from. It stays 0x0, and so falls back to the spec
     * defaults, until setVideoSize gets positive values.
     */
    VideoSizeMeasurer videoSizer;
    /**
     * The last frame taken when the surface was destroyed; renderFrame decodes it with
     * BitmapFactory and draws it while paused.
     */
    private byte[] frameBuffer;

    /** TextureVideo播放时状态变化相关的Callback */
    private PlaybackStateListener playbackListener;

    //region: 构造方法组

    public WeatherVideoView(Context context) {
        this(context, null);
    }

    public WeatherVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = STATE_IDLE;
        // The listeners exist before any player, so each player that openVideo creates reuses the
        // same instances.
        completionListener = new VideoCompletionListener(this);
        preparedListener = new PreparedListener(this);
        errorListener = new VideoErrorListener(this);
        infoListener = new VideoInfoListener(this);
        videoSizeListener = new VideoSizeListener(this);
        bufferingListener = new BufferingListener(this);
        // 初始化视频信息测量器
        initVideoSizer();
        // 初始化视频播放基本信息
        setupView();
    }

    /**
     * 初始化视频信息测量器
     */
    private void initVideoSizer() {
        videoSizer = new VideoSizeMeasurer();
        videoSizer.setVideoSize(0, 0);
    }

    /**
     * 初始化视频播放基本信息
     */
    private void setupView() {
        // The view receives its own surface callbacks, and those drive attachSurface, start and
        // openVideo.
        this.setSurfaceTextureListener(this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    //endregion

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasuredSize videoSize = videoSizer.computeSize(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(videoSize.width, videoSize.height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The texture is stored first because attachSurface, start and openVideo all depend on it.
        this.surfaceTexture = surfaceTexture;
        attachSurface();
        // A paused view redraws its saved frame instead of resuming. In any other state, start
        // opens the video if there is no player yet.
        if (state != STATE_PAUSED) {
            start();
        } else {
            renderFrame(width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Only a paused view redraws the saved frame at the new size.
        if (state == STATE_PAUSED) {
            renderFrame(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The last frame is kept before the surface goes away so renderFrame can show it again.
        saveFrameBuffer();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    private void saveFrameBuffer() {
        try {
            if (mediaPlayer != null) {
                // Only the latest buffer is kept; an exception leaves the previous one in place.
                this.frameBuffer = mediaPlayer.getSurfaceBuffer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderFrame(int width, int height) {
        // Nothing is drawn without a saved frame or a player.
        if (this.frameBuffer == null || mediaPlayer == null) {
            return;
        }
        // Only one thread at a time can lock, draw and post the surface here.
        synchronized (this) {
            try {
                Canvas canvas = surface.lockCanvas(null);
                // 把数据封装成bitmap
                Bitmap bmp = BitmapFactory.decodeByteArray(frameBuffer, 0, frameBuffer.length);
                // The frame is stretched to fill width x height, and its aspect ratio is not kept.
                canvas.drawBitmap(bmp,
                        new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new Rect(0, 0, width, height), null);
                surface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                // Any failure here, for example a null surface or a buffer that does not decode,
                // is only logged.
                Log.e("surfaceRender", e);
            }
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        this.surfaceTexture = surface;
    }

    /** 将mediaPlayer的Surface设置为当前层 */
    private void attachSurface() {
        // Rebinds only when a player already exists, wrapping the new texture in a fresh Surface
        // each time.
        if (hasPlayerAndSurface()) {
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface); // attach
        }
    }

    private boolean isInPlaybackState() {
        // True for buffering, playing, paused and completed. A player that is idle, preparing or
        // in error turns the control methods into no-ops or zero results.
        return (mediaPlayer != null &&
                state != STATE_ERROR &&
                state != STATE_IDLE &&
                state != STATE_PREPARING);
    }

    //region: 设置播放地址与释放播放器
    public void setVideoPath(String videoPath) {
        // Empty paths and the current path are ignored, so setting the same URL twice does not
        // restart playback.
        if (TextUtils.isEmpty(videoPath))
            return;

        if (TextUtils.isEmpty(videoUrl) || !videoPath.equals(videoUrl)) {
            videoUrl = videoPath;
            // Without a surface, openVideo returns at once; the video is then opened later through
            // onSurfaceTextureAvailable and start.
            if (Vitamio.isInitialized(this.getContext())) {
                // 外界可能先VideoPath再涉及Surface，此处判空加载VideoPath
                openVideo();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // The player is reset and then released, and state goes back to STATE_IDLE only when
            // there was a player to free.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = STATE_IDLE;
        }
    }
    //endregion

    //region: 基本的视频播放控制类
    @Override
    public void start() {
        // Does nothing at all until Vitamio is initialized.
        if (Vitamio.isInitialized(this.getContext())) {
            if (!hasPlayerAndSurface()) {
                // A freshly opened player is in STATE_PREPARING, so the check below skips
                // mediaPlayer.start during this same call.
                openVideo();
            }
            if (isInPlaybackState()) {
                mediaPlayer.start();
                state = STATE_PLAYING;
            }
        }
    }

    private boolean hasPlayerAndSurface() {
        // start reopens when either one is missing, but openVideo only proceeds once the texture
        // exists.
        return (mediaPlayer != null && surfaceTexture != null);
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    @Override
    public int getDuration() {
        // The long values from the player are cast to int, and they read 0 outside a playback
        // state.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState())
            mediaPlayer.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return (mediaPlayer != null) ? bufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        return mediaPlayer != null && seekable;
    }

    @Override
    public boolean canSeekBackward() {
        return mediaPlayer != null && seekable;
    }

    @Override
    public boolean canSeekForward() {
        return mediaPlayer != null && seekable;
    }

    @Override
    public int getAudioSessionId() {
        return (mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0;
    }

    //endregion

    /** 打开视频，初始化视频参数 */
    private void openVideo() {
        // With no texture, nothing is opened and the surface callback opens the video later.
        if (surfaceTexture == null)
            return;

        // Any previous player is freed first, so each call begins with a new player and listeners
        // from the old one stop affecting state.
        release();

        try {
            mediaPlayer = new MediaPlayer(getContext());
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(this.getContext(), Uri.parse(videoUrl));
            seekable = false; // hard-code
            surface = new Surface(surfaceTexture);
            // This Surface replaces any bound earlier by attachSurface.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setWakeMode(this.getContext(), PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs in the background; the control methods ignore the player until
            // state leaves STATE_PREPARING.
            mediaPlayer.prepareAsync();

            state = STATE_PREPARING;
        } catch (Exception e) {
            // Failure is reported as value 1 with a null message, and state is not set to
            // STATE_PREPARING.
            dispatchStateMessage(PlaybackStateListener.STATE_PREPARING, null);
        }
    }

    // region: 外界接口，主要用于刷新播放状态,目前设置了一个监听者分发给外界
    public void setPlaybackListener(PlaybackStateListener listener) {
        playbackListener = listener;
    }

    void dispatchState(int playbackState) {
        // A shortcut for changes that carry no error message.
        dispatchStateMessage(playbackState, null);
    }

    void dispatchStateMessage(int playbackState, String errorMessage) {
        // Only one listener is kept; with none set, state reports are dropped.
        if (playbackListener != null) {
            playbackListener.onStateChanged(playbackState, errorMessage);
        }
    }
    // endregion

    class MeasuredSize {
        int width, height;
    }

    /**
     * TextureVideo尺寸信息测量器
     */
    class VideoSizeMeasurer {
        private int videoWidth;
        private int videoHeight;

        public void setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }

        public MeasuredSize computeSize(int widthMeasureSpec, int heightMeasureSpec) {
            // get device target resolution from params
            int Width = getDefaultSize(videoWidth, widthMeasureSpec);
            int Height = getDefaultSize(videoHeight, heightMeasureSpec);

            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                // current window width
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                // current window height
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
                if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                    // the size is fixed
                    // calc. the scaling ratio for both axis directions
                    Width = widthSpecSize;
                    Height = heightSpecSize;

                    // Cross-multiplying compares the aspect ratios without division. For example,
                    // a 1920x1080 video in an exact 1080x1080 box gives 2073600 > 1166400, so
                    // Height becomes 1080*1080/1920 = 607. Equal ratios keep the full spec size.
                    if (videoWidth * Height < videoHeight * Width){
                        // 视频高度较小, 宽度将随着高度的等比变大
                        Width = videoWidth * Height / videoHeight;
                    } else if (videoWidth * Height > videoHeight * Width) {
                        // 视频宽度较小, 高度将随着宽度的等比变大
                        Height = videoHeight * Width / videoWidth;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    Width = widthSpecSize;
                    // Height follows the fixed width's ratio and is clipped only under AT_MOST.
                    // For example, an exact width of 720 with a 1920x1080 video gives
                    // 720*1080/1920 = 405.
                    Height = videoHeight * Width / videoWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && Height > heightSpecSize) {
                        // not enough space, clip its height then
                        Height = heightSpecSize;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    Height = heightSpecSize;
                    // Mirror of the case above: the width follows the fixed height and is clipped
                    // only under AT_MOST.
                    Width = videoWidth * Height / videoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && Width > widthSpecSize) {
                        // not enough space, clip its width then
                        Width = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    Width = videoWidth;
                    Height = videoHeight;
                    // Height is clipped first and width second, so a video that is both too tall
                    // and too wide ends up fitting the width. For example, a 1920x1080 video under
                    // AT_MOST 720x1280 passes the height check and is then scaled to 720x405.
                    if (heightSpecMode == MeasureSpec.AT_MOST && Height > heightSpecSize) {
                        // too tall, clip its height then
                        Width = videoWidth * heightSpecSize / videoHeight;
                        Height = heightSpecSize;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && Width > widthSpecSize) {
                        // too wide, clip its width then
                        Height = videoHeight * widthSpecSize / videoWidth;
                        Width = widthSpecSize;
                    }
                }
            }
            MeasuredSize measuredSize = new MeasuredSize();
            measuredSize.width = Width;
            measuredSize.height = Height;
            return measuredSize;
        }
    }
}
