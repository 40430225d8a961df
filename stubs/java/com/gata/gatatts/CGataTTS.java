package com.gata.gatatts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Stand-in for the proprietary Persian speech engine {@code com.gata.gatatts.CGataTTS} (not
 * served by Maven Central; its own names are unknown, these are the names the app's calls use).
 * It speaks through the platform's TextToSpeech in Persian. Text given before init, or before the
 * platform engine is ready, is not spoken.
 */
public final class CGataTTS {

    private static final CGataTTS INSTANCE = new CGataTTS();

    private TextToSpeech engine;
    private boolean ready;
    private boolean languageSet;

    private CGataTTS() {
    }

    public static CGataTTS getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the platform engine once, on the application context so no activity is held.
     */
    public synchronized void init(Context context) {
        if (engine != null) {
            return;
        }
        engine = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (CGataTTS.this) {
                    ready = status == TextToSpeech.SUCCESS;
                }
            }
        });
    }

    /**
     * Speaks the text in Persian, cutting off whatever was being spoken.
     */
    public synchronized void speak(String text) {
        if (ready) {
            if (!languageSet) {
                engine.setLanguage(new Locale("fa", "IR"));
                languageSet = true;
            }
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }
}
