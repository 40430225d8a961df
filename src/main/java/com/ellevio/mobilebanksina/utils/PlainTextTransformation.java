package com.ellevio.mobilebanksina.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * This class is used by EditText widget to
 * show the password as plain text.
 * It uses the dummy PlainSequence class
 * to implement CharSequence.
 */

public class PlainTextTransformation extends PasswordTransformationMethod {

    private static PlainTextTransformation instance;

    /**
     * Only reachable through getInstance, which hands out one shared instance created on first
     * use.
     */
    private PlainTextTransformation() {
    }

    public static PlainTextTransformation getInstance() {
        if (instance == null) {
            instance = new PlainTextTransformation();
        }
        return instance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Wraps the source without copying it, so later edits show through and every character is
        // shown as typed.
        return new PlainSequence(source);
    }

    /**
     * Dummy class to implement CharSequence to
     * return the text as it came.
     */
    private class PlainSequence implements CharSequence {

        private CharSequence source;

        public PlainSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return source.charAt(index);
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }
    }
}
