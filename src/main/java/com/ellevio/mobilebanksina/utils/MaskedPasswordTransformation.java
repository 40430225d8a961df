package com.ellevio.mobilebanksina.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * This class is used by EditText widget to
 * show the password in the masked format.
 * It uses the dummy MaskedSequence class
 * to implement CharSequence.
 */

public final class MaskedPasswordTransformation extends PasswordTransformationMethod {

    /**
     * One shared instance, created on first use through getInstance.
     */
    private static MaskedPasswordTransformation instance;

    private MaskedPasswordTransformation() {
    }

    public static MaskedPasswordTransformation getInstance() {
        if (instance == null) {
            instance = new MaskedPasswordTransformation();
        }
        return instance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedSequence(source);
    }

    /**
     * Dummy class to implement CharSequence that
     * shows every character as '*'.
     */
    private class MaskedSequence implements CharSequence {

        private CharSequence source;

        public MaskedSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            // Every position reads '*' while length() matches the source, so cursor and selection
            // positions still line up with the real text.
            return '*';
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Returns the requested range masked the same way, every character reading '*'.
            return new MaskedSequence(source.subSequence(start, end));
        }
    }
}
