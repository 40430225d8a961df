/*
 * Lists voice commands one per row, showing the command's id, a dash and the command text in black
 * in textView1. The given layout is inflated through the activity only when no recycled row is
 * supplied.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.VoiceCommandBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class VoiceCommandAdapter extends ArrayAdapter<VoiceCommandBean> {
    int layoutResource;
    List<VoiceCommandBean> items = null;

    /**
     * Provides the layout inflater and the color resources for each row.
     */
    Activity activity;

    public VoiceCommandAdapter(Activity a, int layoutResource, List<VoiceCommandBean> objects) {
        super(a, layoutResource, objects);
        this.layoutResource = layoutResource;
        activity = a;
        this.items = objects;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        if (conView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            conView = layoutInflater.inflate(layoutResource, parent, false);
        }

        final VoiceCommandBean cmd = items.get(position);

        final SinaTextView commandView = (SinaTextView) conView.findViewById(R.id.textView1);
        // For example, a command with id 3 and text "balance" is shown as "3- balance".
        commandView.setText(cmd.getId() + "- " + cmd.getCommand());
        commandView.setTextColor(activity.getResources().getColor(android.R.color.black));
        commandView.markInitialized();

        return conView;
    }
}
