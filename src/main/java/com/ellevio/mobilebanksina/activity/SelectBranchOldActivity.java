/*
 * Builds a custom action bar with the app name and a branches subtitle, then reads every stored
 * branch from the local database and lists them. A tap sets the result and finishes. The finish
 * override plays the enter and exit animations on every way out, including the up button.
 */
package com.ellevio.mobilebanksina.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.BranchRoomAdapter;
import com.ellevio.mobilebanksina.model.room.BranchRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the branches stored on the device; tapping one returns its code in the "code" extra with
 * RESULT_OK to the form that asked for a branch.
 */
public final class SelectBranchOldActivity extends SpeechInputActivity {

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition uses these animations instead of the
        // default ones.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_branch_old);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A blank title keeps the toolbar's own text from showing beside the custom view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The custom view set below would not be shown unless custom display is enabled here.
        actionBar.setDisplayShowCustomEnabled(true);
        ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        ((SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle)).setText(getString(R.string.branches));
        actionBar.setCustomView(actionBarView);
        actionBarView.findViewById(R.id.actionbar_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Copied into a final list so the click listener indexes the same entries the adapter
        // shows. The query runs synchronously inside onCreate.
        final ArrayList<BranchRoom> branches = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().branchDao().select());
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new BranchRoomAdapter(this, branches, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Zero-padded to four digits with Locale.US so the digits stay ASCII. For example,
                // code 42 becomes "0042", and codes of five or more digits keep all of them.
                result.putExtra("code", String.format(Locale.US, "%04d", branches.get(position).getCode()));
                // Set before finish so the caller receives it. The up button sets no result, so
                // the caller gets RESULT_CANCELED.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
