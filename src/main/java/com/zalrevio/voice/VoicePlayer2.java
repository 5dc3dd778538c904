/*
 * Plays voice clips through one MediaPlayer. It reports start, pause and completion to a
 * PlaybackListener by posting PlayerState codes to a VoicePlayerHandler, so the callbacks run
 * later on the handler's thread. Archived clips are first copied by copyVoiceToFile to a fixed
 * temp or backup path and then played with playFile. After release the player field is null, and
 * the methods that use it return false or do nothing.
 */
package com.zalrevio.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.zalrevio.activity.MyApplication;
import com.zalrevio.callback.CacheCleaner;
import com.zalrevio.tools.PreferenceHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VoicePlayer2 implements MediaPlayer.OnCompletionListener {

	private MediaPlayer	mediaPlayer;
	PlaybackListener	listener;
	private boolean		looping;
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object; that thread must have one.
	 */
	private Handler		handler	= new VoicePlayerHandler(this);

	public VoicePlayer2(PlaybackListener pl) {
		listener = pl;
		looping = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	private void sendStateMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));
	}

	public void setListener(PlaybackListener pl) {
		listener = pl;
	}

	public void setLooping(boolean loop) {
		// Only stored here; it reaches the MediaPlayer at the next playFile or playDescriptor
		// call, not a clip already playing.
		looping = loop;
	}

	public boolean playTempVoice(String fileName, Context context) {

		boolean isPlay = false;

		String oldFile = copyVoiceToFile(fileName, MyApplication.TEMP_FILE);

		if (oldFile == null) {

			onVoiceMissing(context);

		} else {

			isPlay = playFile(oldFile);
		}

		return isPlay;
	}

	/**
	 * Unlike playTempVoice, the result reflects only whether the copy to BACK_FILE succeeded;
	 * playFile's own result is not used.
	 */
	public boolean playBackupVoice(String fileName, Context context) {

		String tempFile = copyVoiceToFile(fileName, MyApplication.BACK_FILE);

		if (tempFile == null) {

			onVoiceMissing(context);

			return false;

		} else {

			playFile(tempFile);
		}

		return true;

	}

	private void onVoiceMissing(Context context) {

		PreferenceHelper.getInstance(context).putString2(
				"broadcase_voice", "" + 1);

		// Deletes the city archive and a voice archive so both must be fetched again, then shows a
		// toast asking the user to download the voice files again.
		File cityDbFile = new File(MyApplication.CITY_PATH);

		if (cityDbFile.exists()) {

			cityDbFile.delete();
		}

		File voiceFile = new File(MyApplication.VOICE_PATH + "天气妹__2");

		if (voiceFile.exists()) {

			voiceFile.delete();
		}

		Toast.makeText(context, "天气妹语音文件丢失，请重新下载", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only when every step from reset through start finished without an exception; on
	 * failure no state message is posted, so the listener hears nothing.
	 */
	public boolean playFile(String file) {
		boolean isPlay = false;

		if (mediaPlayer != null) {
			try {
				// reset puts the player back in the idle state that setDataSource requires, so
				// this works whether a clip is playing, paused or finished.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file);
				mediaPlayer.prepare();
				mediaPlayer.setVolume(1.0f, 1.0f);
				mediaPlayer.setLooping(looping);
				mediaPlayer.start();
				sendStateMessage(PlayerState.STATE_PLAYING);

				isPlay = true;
			} catch (Exception e) {

			}
		}

		return isPlay;
	}

	/**
	 * 将语音资源复制到目标文件
	 * 
	 * @param oldFile
	 *        资源路径，形如 "名称" 或 "目录/名称"
	 * @param newFile
	 *        目标文件路径
	 * @return 目标文件路径，资源不存在时返回 null
	 */
	public static String copyVoiceToFile(String oldFile, String newFile) {

		InputStream inputStream = null;
		OutputStream output = null;
		// One part, such as "c101", is read from the city archive only when it starts with "c".
		// Two parts, such as "abc/hello", open VOICE_PATH + "abc" and read entry "hello". Any
		// other count leaves inputStream null, so the method returns null.
		String[] dir = oldFile.split("/");
		int length = dir.length;
		File file = new File(newFile);

		try {
			// The target is created or truncated before the lookup, so a failed lookup still
			// leaves an empty file at newFile.
			output = new FileOutputStream(file);
			if (length == 1) {
				if (dir[0].startsWith("c")) {
					inputStream = CacheCleaner.openArchive(
							MyApplication.CITY_PATH)
							.getStream(dir[0]);
				}
			} else if (length == 2) {
				inputStream = CacheCleaner.openArchive(
						MyApplication.VOICE_PATH + dir[0]).getStream(dir[1]);
			}
			if (inputStream != null) {
				IoUtils.copyStream(inputStream, output);
			} else {
				return null;
			}

		} catch (Exception ex) {

			// Returns null if the archive cannot be opened or copying throws partway, so callers
			// treat the voice as missing.
			return null;

		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return newFile;
	}

	/**
	 * Same sequence as playFile, but it plays length bytes starting at offset inside an already
	 * open descriptor.
	 */
	public boolean playDescriptor(FileDescriptor fd, long offset, long length) {
		if (mediaPlayer == null) {
			return false;
		}

		boolean isPlay = false;

		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fd, offset, length);
			mediaPlayer.prepare();
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.setLooping(looping);
			mediaPlayer.start();

			sendStateMessage(PlayerState.STATE_PLAYING);
			isPlay = true;
		} catch (Exception e) {

		}

		return isPlay;
	}

	public boolean isPlaying() {

		if (mediaPlayer == null) {

			return false;

		} else {

			return mediaPlayer.isPlaying();
		}
	}

	public void pause() {
		if (mediaPlayer == null) {
			return;
		}

		mediaPlayer.pause();
		sendStateMessage(PlayerState.STATE_PAUSED);
	}

	public void resume() {
		if (mediaPlayer == null) {
			return;
		}

		// start continues from the paused position and STATE_PLAYING is posted again, so onStart
		// fires for both the first play and a resume.
		mediaPlayer.start();
		sendStateMessage(PlayerState.STATE_PLAYING);
	}

	public void resetPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public void stop() {
		if (mediaPlayer == null) {
			return;
		}

		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			// An idle player (reset, or given no clip) has nothing to stop; MediaPlayer throws there.
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Clearing the field turns later calls into no-ops instead of calls on a released
			// MediaPlayer.
			mediaPlayer = null;
		}
	}

	/**
	 * MediaPlayer calls this when a clip reaches its end; with looping on, the clip restarts
	 * instead and this is not called.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		sendStateMessage(PlayerState.STATE_COMPLETED);
	}

	public interface PlaybackListener {
		public void onStart();

		public void onPause();

		public void onComplete();
	}
}
