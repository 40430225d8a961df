package com.ellevio.mobilebanksina.exception;

import android.content.Context;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Keeps the lines of the asset file passes.csv in memory.
 */
public final class PassesLoader {

    /**
     * store instance of singleton
     */
    private static PassesLoader instance = null;
    /**
     * lines read from passes.csv
     */
    private ArrayList<String> passes = null;
    private Context context;

    /**
     * Reads every line up front. On an I/O failure the error is logged and the list keeps whatever
     * lines were read before it, possibly none.
     */
    private PassesLoader(Context context) {

        this.context = context;
        passes = new ArrayList<>();
        InputStream is = null;
        try {
            is = this.context.getResources().getAssets().open("passes.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    passes.add(line);
                }
            } finally {
                // Closing the reader also closes the stream beneath it. The outer finally still
                // closes the stream directly, covering the case where no reader was built.
                reader.close();
            }
        } catch (IOException e) {
            AppUtils.logException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppUtils.logException(e);
                }
            }
        }
    }

    /**
     * returns the singleton, creating it on first use
     *
     * @param context context used to open the assets
     * @return the shared PassesLoader
     */
    public static PassesLoader getInstance(Context context) {
        // Only the context passed on the first call is kept; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new PassesLoader(context);
        }
        return instance;
    }

    /**
     * Returns the live list, so changes made by a caller are seen by every user of the singleton.
     */
    public ArrayList<String> getPasses() {
        return passes;
    }

}
