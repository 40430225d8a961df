package com.ellevio.mobilebanksina.utils;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.ellevio.mobilebanksina.activity.SpeechInputActivity;
import com.ellevio.mobilebanksina.listener.TabCallback;
import com.ellevio.mobilebanksina.model.VoiceCommandBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the speech recognizer of the current screen and turns what was heard into one of
 * the commands that screen offers, matched through CommandMatcher. The matched id goes to the
 * screen's onPageSelected; when nothing matches, the dialog listing the spoken commands is shown.
 */
public final class VoiceCommandManager implements RecognitionListener {

    private static VoiceCommandManager instance;

    private List<VoiceCommandBean> commands = new ArrayList<>();
    private TabCallback callback;
    private SpeechInputActivity activity;

    private VoiceCommandManager() {
    }

    public static synchronized VoiceCommandManager getInstance() {
        if (instance == null) {
            instance = new VoiceCommandManager();
        }
        return instance;
    }

    /**
     * The commands the current screen offers; their order decides between commands that share a
     * word.
     */
    public void setCommands(List<VoiceCommandBean> commands) {
        this.commands = commands;
    }

    public void setCallback(TabCallback callback) {
        this.callback = callback;
    }

    public void setActivity(SpeechInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResults(Bundle results) {
        List<String> heard = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (heard == null) {
            heard = new ArrayList<>();
        }

        int id = CommandMatcher.getInstance().matchCommandId(commands, heard);
        if (id != -1) {
            if (callback != null) {
                callback.onPageSelected(id);
            }
        } else if (activity != null && !activity.isFinishing()) {
            AppUtils.showVoiceCommandDialog(activity, commands);
        }
    }

    @Override
    public void onError(int error) {
        AppUtils.logDebug("speech recognizer error " + error);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
