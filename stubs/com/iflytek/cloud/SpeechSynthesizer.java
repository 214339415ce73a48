/*
 * Stand-in for the speech SDK's synthesizer (no speech engine can be had here). It speaks
 * nothing: it paces through the text it is given, about 150 ms a character at speed 50, and calls
 * back on the main thread: onSpeakBegin, onSpeakProgress below 100, then onCompleted(null).
 * A new text replaces the one being spoken without its onCompleted; stopSpeaking and destroy end
 * a text with no callback at all, and a destroyed synthesizer speaks no more.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final int ERROR_DESTROYED = 21003;
    private static final int MS_PER_CHAR = 150;
    private static final int STEPS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private String text;
    private SynthesizerListener listener;
    private int step;
    private boolean speaking;
    private boolean paused;
    private boolean destroyed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (step < STEPS) {
                int begin = text.length() * step / STEPS;
                int end = text.length() * (step + 1) / STEPS;
                // Neither onBufferProgress nor onEvent is ever called here, and onCompleted always
                // gets null, while the SDK reports buffering progress and errors as it
                // synthesizes.
                listener.onSpeakProgress(step * 100 / STEPS, begin, end);
                step++;
                handler.postDelayed(this, stepMillis());
            } else {
                speaking = false;
                listener.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    /**
     * Init always reports 0 here, on the main thread, where the speech SDK's init can report an
     * error code instead.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        final SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    private long stepMillis() {
        int speed = 50;
        try {
            speed = Math.max(1, Integer.parseInt(params.get("speed")));
        } catch (NumberFormatException e) {
            speed = 50;
        }
        return Math.max(1, (long) text.length() * MS_PER_CHAR * 50 / speed / STEPS);
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        if (destroyed) {
            return ERROR_DESTROYED;
        }
        handler.removeCallbacksAndMessages(null);
        this.text = text;
        this.listener = listener;
        step = 0;
        speaking = true;
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                tick.run();
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return speaking && !paused;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakResumed();
                    tick.run();
                }
            });
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        destroyed = true;
        return true;
    }
}
