/*
 * Closes the tapped notification, then fills a title, a description and one or two buttons
 * according to the runtime type of the "push" extra. Both buttons start as a plain close action,
 * and each branch changes only what its type needs. A bill gets a pay button and a visible cancel
 * button, a PFM message reveals the transaction pager, and a plain handler message only sets the
 * two texts.
 */
package com.ellevio.mobilebanksina.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.TransactionPagerAdapter;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.PFMNotification;
import com.ellevio.mobilebanksina.service.PushNotificationHandler;
import com.ellevio.mobilebanksina.widget.SinaTextView;

/**
 * Shows the message of a tapped notification, given in the "push" extra as AppUtils posted it. A
 * bill can be paid from here (through the login screen), and the new transactions of a PFM
 * notification are shown one a page to put each in a category.
 */
public final class PushNotificationDialogActivity extends SpeechInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited activity field already points at this
        // screen while the superclass's onCreate runs.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_dialog);
        // If the "notif_id" extra is missing, the id falls back to 0, so notification id 0 is
        // cancelled instead.
        HamrahBankSinaApplication.getInstance().getNotificationManager().cancel(getIntent().getIntExtra("notif_id", 0));

        SinaTextView titleView = (SinaTextView) findViewById(R.id.title);
        SinaTextView descView = (SinaTextView) findViewById(R.id.desc);
        SinaTextView yes = (SinaTextView) findViewById(R.id.yes);
        SinaTextView no = (SinaTextView) findViewById(R.id.no);
        yes.setText(getString(R.string.confirm));
        no.setText(getString(R.string.cancel));
        // By default the dialog has a single confirm button; only the bill branch shows cancel
        // again.
        no.setVisibility(View.GONE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        yes.setOnClickListener(close);
        no.setOnClickListener(close);

        // A null extra, or any type that matches no branch, leaves the layout's own texts and the
        // lone confirm button that closes the dialog.
        Parcelable push = getIntent().getParcelableExtra("push");
        if (push instanceof BillNotification) {
            final BillNotification bill = (BillNotification) push;
            titleView.setText(bill.getTitle());
            descView.setText(bill.getDesc());
            // LoginActivity opens the bill once the user has logged in.
            yes.setText(getString(R.string.pay));
            no.setVisibility(View.VISIBLE);
            // Only yes gets a new listener; no keeps the close listener and just dismisses the
            // dialog.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PushNotificationDialogActivity.this, LoginActivity.class);
                    intent.putExtra("bill", bill);
                    startActivity(intent);
                    // Finishing here keeps this dialog out of the back stack behind the login
                    // screen.
                    finish();
                }
            });
        } else if (push instanceof PFMNotification) {
            PFMNotification pfm = (PFMNotification) push;
            titleView.setText(pfm.getTitle());
            descView.setText(pfm.getDesc());
            ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
            // The pager stays hidden for every other message type.
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(new TransactionPagerAdapter(getSupportFragmentManager(), this, pfm.getTransactions()));
        } else if (push instanceof PushNotificationHandler) {
            PushNotificationHandler message = (PushNotificationHandler) push;
            titleView.setText(message.getTitle());
            descView.setText(message.getMessage());
        }
    }
}
