/*
 * Android service that speaks text from a start intent through a cloud speech synthesizer, wrapped
 * in local audio. onStartCommand reads the extras and calls playSpeech, which configures the
 * synthesizer, starts a looping background track and runs StartSpeakingRunnable 1.5 s later. That
 * task starts synthesis, pauses it at once and plays a time-of-day greeting, then xf_before.wav.
 * Each prompt's listener waits 250 ms before the next step, and the last step resumes speech.
 * SynthesizerCallback then either replays the text after a computed delay in looping mode or calls
 * finishSpeech, which stops the service 1.5 s later.
 */
package com.zalrevio.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Calendar;

/**
 * 科大讯飞合成
 */
public class SpeechXF extends Service {
	private final String voiceName = "xiaoqi";
	/**
	 * Only "cloud" selects the cloud branch in configureSynthesizer; any other value selects the
	 * local engine.
	 */
	private String engineType = "cloud";
    /**
     * Package-visible so the runnables and callbacks can start, pause and resume it. It is null
     * before creation and after onDestroy, so each user checks for null.
     */
    SpeechSynthesizer synthesizer;

	/**
	 * Created in onCreate and used to post the delayed steps, the toast and the network watchdog.
	 */
	Handler handler;
	/**
	 * Text to speak, replaced by each start intent. A replay reads this field again rather than
	 * keeping the first value.
	 */
	String voiceText;
	private boolean broadcastEnabled;
	/**
	 * Looping mode from the "isLooper" extra. It keeps the background track going, replays instead
	 * of finishing, and suppresses the network watchdog.
	 */
	boolean looping;
	/**
	 * Length in ms of one measured speech round, 0 until measured; getNextLoopDelayTime spaces
	 * replays from it.
	 */
	private int speechDuration;
    /**
     * Plays the looping background asset around the speech.
     */
    private VoicePlayer2 musicPlayer;
    /**
     * Plays the one-shot greeting and then the xf_before prompt; it is reset first if it is still
     * playing when a new prompt starts.
     */
    private VoicePlayer2 promptPlayer;
    /**
     * Static, so it is visible process-wide. It is true from the background start or speech begin
     * until finishSpeech or onDestroy.
     */
    public static boolean speaking = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Initialises the SDK utility once per process; later instances of the service reuse it.
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(getApplicationContext(), SpeechConstant.APPID + "=" + "YOUR_IFLYTEK_APPID");
        }
        synthesizer = SpeechSynthesizer.getSynthesizer();
		handler = new Handler();
		broadcastEnabled = false;
		speechDuration = 0;
		// Both players start without a listener; each prompt attaches its own listener when it
		// plays.
		musicPlayer = new VoicePlayer2(null);
		promptPlayer = new VoicePlayer2(null);
	}
	
	@Override
	public void onDestroy() {
		// Cancels a pending watchdog so it cannot toast or post a stop for a destroyed service.
		handler.removeCallbacks(networkErrorTask);
		if (synthesizer != null) {
	        synthesizer.stopSpeaking();
	        synthesizer.destroy();
	        synthesizer = null;
		}
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
		if (promptPlayer != null) {
			promptPlayer.stop();
			promptPlayer.release();
			promptPlayer = null;
		}
		// Reports the end even if speech was cut short, so receivers can leave their playing
		// state.
		speaking = false;
		sendAudioBroadcast("audio_finish");	
		// 保存音量比例
		saveVolumeCount();
		super.onDestroy();
	}

	/**
	 * 保存音量比例
	 */
	private void saveVolumeCount() {
		AudioManager audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int maxCount = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer percent of the music stream; for example, volume 9 of max 15 gives 9*100/15 =
		// 60. VoiceSyncThread later reads this key back.
		int currentPercent = current * 100 / maxCount;
		PreferenceHelper.getInstance(this).putInt("play_volumn_count", currentPercent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no extras, so nothing is started.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		try {
			readIntentExtras(intent);
			// Without network, only looping mode plays anything, and then only the background
			// track; otherwise the caller gets a toast and audio_finish.
			if (!NetStateUtils.isHttpConnected(this)) {
				if (!looping) {
					showToast("请连接网络");
					sendAudioBroadcast("audio_finish");
				} else {
					playStartAudio();
				}
			} else if (synthesizer == null) {
				synthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
				if (SystemUtils.isRedmiNote3()) {
					playSpeech(voiceText);
				}
			} else if (!TextUtils.isEmpty(voiceText)) {
				playSpeech(voiceText);
			} else {
				// There is nothing to say, so completion is reported straight away.
				sendAudioBroadcast("audio_finish");
			}
		} catch (Exception e) {
			sendAudioBroadcast("audio_finish");
			LogUtil.v("voicedev", e.getMessage() + "sssssssssssss0");
			e.printStackTrace();
		} catch (Error e) {
			LogUtil.v("voicedev", e.getMessage() + "sssssssssssss");
			e.printStackTrace();
			sendAudioBroadcast("audio_finish");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			voiceText = intent.getStringExtra("voice");
			looping = intent.getBooleanExtra("isLooper", false);
			broadcastEnabled = intent.getBooleanExtra("sendBroadcast", false);
		}
	}
	
	private void playStartAudio() {
		// Skips when the background track is already playing, so replays in looping mode do not
		// restart it.
		if (musicPlayer != null && !musicPlayer.isPlaying()) {
			try
			{
				AssetFileDescriptor afd = getAssets().openFd("Lisa_Ono.ogg");
	            FileDescriptor fd = afd.getFileDescriptor();
	            musicPlayer.setLooping(true);
	            musicPlayer.playDescriptor(fd, afd.getStartOffset(), afd.getLength());
	            // Marks speaking before synthesis begins; SynthesizerCallback needs it true to
	            // keep looping.
	            speaking = true;
	            sendAudioBroadcast("audio_start");	
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the background music player; StartSpeakingRunnable calls this when startSpeaking
	 * returns an error.
	 */
	final void stopPromptPlayback() {
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
	}

	final void playGreeting() {
        try {
			if (promptPlayer == null) {
				return;
			}
			// Resets first so a prompt still playing from an earlier round does not overlap the
			// new one.
			if (promptPlayer.isPlaying()) {
				promptPlayer.resetPlayer();
			}
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Hour bands are 0–4, 5–8, 9–11, 12–17 and 18–23; for example, 14:00 fails 14 < 12 and
			// passes 14 < 18, giving xf_afternoon.wav.
			String fileName = hour < 5 ? "xf_lingcheng.wav" : hour < 9 ? "xf_zhaoshang.wav" : hour < 12 ? "xf_morning.wav" : hour < 18 ? "xf_afternoon.wav" : "xf_evening.wav";
			AssetFileDescriptor afd = getAssets().openFd(fileName);
			FileDescriptor fd = afd.getFileDescriptor();
			promptPlayer.setLooping(false);
			promptPlayer.playDescriptor(fd, afd.getStartOffset(), afd.getLength());
			promptPlayer.setListener(new GreetingCompleteListener(this));
        } catch (IOException e) {
			playBeforeAudio();
		}
	}

    final void playBeforeAudio() {
		try {
			if (promptPlayer == null) {
				return;
			}
			if (promptPlayer.isPlaying()) {
				promptPlayer.resetPlayer();
			}
			AssetFileDescriptor afd = getAssets().openFd("xf_before.wav");
			FileDescriptor fd = afd.getFileDescriptor();
			promptPlayer.setLooping(false);
			promptPlayer.playDescriptor(fd, afd.getStartOffset(), afd.getLength());
			promptPlayer.setListener(new BeforeAudioCompleteListener(this));
        } catch (Exception e) {
			if (synthesizer != null) {
				synthesizer.resumeSpeaking();
			}
		}
	}
	
	void playSpeech(String voiceText) {
		// Returns silently without network; no broadcast is sent on this path.
		if (!NetStateUtils.isHttpConnected(getApplicationContext())) {
			return;
		}
		if (!TextUtils.isEmpty(voiceText) && synthesizer != null) {
			configureSynthesizer();
			playStartAudio();
			Log.i("SpeechXF","begin playSpeech  == "+System.currentTimeMillis());
			// The 1.5 s delay lets the background track start before synthesis. The task speaks
			// the text passed here, not whatever the field holds when it runs.
			handler.postDelayed(new StartSpeakingRunnable(this, voiceText), 1500);
		}
	}
	
	void recordSpeechDuration(long durationMills) {
		// Only durations in (0, 40000] ms are kept; any other value leaves the previous
		// measurement in place.
		if (durationMills > 0L && durationMills <= 40000L) {
			speechDuration = (int)durationMills;
		}
		Log.i("SpeechXF", "setOneSpeechLastTime mOneSpeechLastTime=" + speechDuration);
	}

	final int getNextLoopDelayTime() {
		int delayed = 0;
		// With no measurement the gap is 12 s; otherwise rounds are spaced about 34 s apart, so
		// 10000 ms of speech gives a 24000 ms delay.
		if (speechDuration <= 0) {
			delayed = 12000;
		} else {
			delayed = 34000 - speechDuration;
			Log.i("SpeechXF", "setOneSpeechLastTime getNextLopperDelayTime=" + delayed);
		}
		return delayed;
	}
	
	final void finishSpeech() {
		// The service stops 1.5 s later, while speaking is cleared and audio_finish is sent at
		// once.
		handler.postDelayed(new StopServiceTask(this), 1500);
		speaking = false;
		sendAudioBroadcast("audio_finish");
	}
	
	private void configureSynthesizer() {
        if (synthesizer != null) {
            //设置参数
            synthesizer.setParameter(SpeechConstant.PARAMS, null);
            // Stream type "3" is AudioManager.STREAM_MUSIC, the same stream whose volume
            // saveVolumeCount records.
            if (engineType.equals("cloud")) {
                // 设置使用云端引擎
                synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
                // 设置发音人
                synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
                // 设置合成语速
                synthesizer.setParameter(SpeechConstant.SPEED, "40");
                // 设置合成音调
                synthesizer.setParameter(SpeechConstant.PITCH, "50");
                // 设置合成音量
                synthesizer.setParameter(SpeechConstant.VOLUME, "50");
                // 设置播放器音频流类型
                synthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
                // 设置音频保存路径
                synthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, getTempAudioPath());
            } else {
                // 设置使用本地引擎
                synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "local");
                // 设置发音人
                synthesizer.setParameter(SpeechConstant.VOICE_NAME, "");
            }
        }
	}
	
	private String getTempAudioPath() {
		String tempAudioPath = "";
    	// Falls back to the app-private "mediaFiles" directory when external storage is not
    	// mounted. That branch returns a directory path; the other returns a file path inside a
    	// folder it creates if needed.
    	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		File root = this.getDir("mediaFiles", MODE_PRIVATE);
    		tempAudioPath = root.getPath();
    	} else {
    		String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "weather2345" + File.separator + "voice" + File.separator;
            File path = new File(rootPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            tempAudioPath = rootPath + File.separator + "temp_cache.ogg";
    	}
		return tempAudioPath;
	}

    /**
     * initListener goes to createSynthesizer; the watchdog and synthesizer callback are shared
     * with the runnables that post or pass them.
     */
    private InitListener initListener = new SynthInitListener(this);
    Runnable networkErrorTask = new NetworkErrorRunnable(this);
    SynthesizerListener synthListener = new SynthesizerCallback(this);
	/**
	 * Created lazily by ShowToastRunnable and reused for every message.
	 */
	Toast toast;

	public void setBroadcastEnabled(boolean enabled) {
		broadcastEnabled = enabled;
	}
	
	final void sendAudioBroadcast(String action) {
		// Every status broadcast passes through here, so with broadcasts off no audio_start,
		// audio_plying or audio_finish is sent.
		if (broadcastEnabled) {
			sendBroadcast(new Intent(action));
		}
	}
	
	final void showToast(String text) {
		// Posting through the handler shows the toast on the handler's thread even when called
		// from SDK callbacks; empty text or a missing handler is ignored.
		if (!TextUtils.isEmpty(text) && handler != null) {
			handler.post(new ShowToastRunnable(this, text));
		}
		
	}
}
