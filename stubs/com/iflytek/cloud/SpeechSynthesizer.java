// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a text-to-speech engine with no voice.
// It takes the text and, on the main looper, reports to its listener what an engine reports while
// speaking it: onBufferProgress and onSpeakBegin, onSpeakProgress at each quarter, then
// onCompleted(null), paced at 200 ms a character. An empty text is reported as an error through
// onCompleted. Pause holds the sequence and resume goes on with it. The last text it was given
// stays readable through getLastText().
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final int MILLIS_PER_CHAR = 200;
    private static final int STEPS = 4;
    private static SpeechSynthesizer synthesizer;
    private static volatile String lastText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener listener;
    private String text;
    /** The next step to report: 0 = begin, 1..STEPS = progress, STEPS + 1 = completed. */
    private int step;
    private boolean speaking;
    private boolean paused;
    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            runStep();
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            // Reported later, as an engine that starts up would, so the caller holds the object first.
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    /** The text most recently handed to startSpeaking, by any synthesizer of this process. */
    public static String getLastText() {
        return lastText;
    }

    /**
     * Values are stored but never read in this stub, so voice, speed, pitch, volume and the other
     * keys change nothing; the iFlytek engine applies them to its speech.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * This stub plays no audio and only replays the listener callbacks on a timer, while the
     * iFlytek engine synthesizes and plays the text.
     */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        lastText = text;
        if (TextUtils.isEmpty(text)) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(new SpeechError(ErrorCode.ERROR_EMPTY_TEXT, "empty text"));
                    }
                });
            }
            return ErrorCode.SUCCESS;
        }
        this.text = text;
        this.listener = listener;
        step = 0;
        speaking = true;
        paused = false;
        handler.post(stepTask);
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(stepTask);
            final SynthesizerListener l = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onSpeakPaused();
                    }
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            final SynthesizerListener l = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onSpeakResumed();
                    }
                }
            });
            handler.postDelayed(stepTask, step == 0 ? 0 : stepMillis());
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacks(stepTask);
        speaking = false;
        paused = false;
        listener = null;
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }

    private int stepMillis() {
        return text.length() * MILLIS_PER_CHAR / STEPS;
    }

    private void runStep() {
        if (!speaking || paused) {
            return;
        }
        SynthesizerListener l = listener;
        int len = text.length();
        if (step == 0) {
            step++;
            handler.postDelayed(stepTask, stepMillis());
            if (l != null) {
                l.onBufferProgress(100, 0, len, null);
                l.onSpeakBegin();
            }
        } else if (step <= STEPS) {
            int percent = step * 100 / STEPS;
            step++;
            handler.postDelayed(stepTask, step > STEPS ? 0 : stepMillis());
            if (l != null) {
                l.onSpeakProgress(percent, 0, len * percent / 100);
            }
        } else {
            speaking = false;
            listener = null;
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }
}
