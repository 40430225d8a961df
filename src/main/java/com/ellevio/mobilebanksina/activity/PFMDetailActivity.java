/*
 * Reads the PFM from the "pfm" extra and shows its deposit number under the title. On each resume,
 * it loads all stored categories and the deposit's transactions from the database, buckets the
 * transactions by category id and sums their amounts. A tapped transaction opens in
 * PushNotificationDialogActivity with a one-item PFMNotification, and the next resume regroups the
 * list.
 */
package com.ellevio.mobilebanksina.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.PfmTransactionGroupAdapter;
import com.ellevio.mobilebanksina.listener.TransactionCallback;
import com.ellevio.mobilebanksina.model.PFM;
import com.ellevio.mobilebanksina.model.PFMNotification;
import com.ellevio.mobilebanksina.model.PFMTransaction;
import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored transactions of the deposit of the "pfm" extra, grouped by their PFM category with
 * each group's total. Tapping a transaction's category mark opens it to choose another category.
 */
public final class PFMDetailActivity extends SpeechInputActivity implements TransactionCallback {

    private PFM pfm;
    private ListView listView;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfm_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Read without a null check; the deposit number below comes from it.
        pfm = getIntent().getParcelableExtra("pfm");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.pfm));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        ((SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle)).setText(pfm.getDeposit_number());
        actionBar.setCustomView(actionBarView);
        actionBarView.findViewById(R.id.actionbar_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
    }

    /**
     * Groups are built again on every resume, so a category chosen meanwhile shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is set each time, so the list shows the current groups.
        listView.setAdapter(new PfmTransactionGroupAdapter(this, R.layout.row_pfmtransaction, groupTransactions(), this));
    }

    /**
     * One group per category that has transactions, in the stored category order. A transaction
     * with no category (pfm_id 0) or an unknown one goes to the UNKNOWN category.
     */
    private List<PFMTransaction> groupTransactions() {
        // Every category gets an empty group first, so lookups by id find one before any
        // transaction is added.
        List<PFMCategoryRoom> categories = HamrahBankSinaApplication.getInstance().getDatabase().pfmCategoryDao().select();
        // Groups are keyed by category id.
        SparseArray<PFMTransaction> groups = new SparseArray<>();
        PFMCategoryRoom unknown = null;
        for (PFMCategoryRoom category : categories) {
            PFMTransaction group = new PFMTransaction();
            group.setCategory(category);
            group.setTransactions(new ArrayList<TransactionRoom>());
            groups.put(category.getId(), group);
            // The first category of type UNKNOWN is the one used for unmatched transactions.
            if (unknown == null && category.getType() == PFMCategoryRoom.Type.UNKNOWN) {
                unknown = category;
            }
        }

        for (TransactionRoom transaction : HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().selectForPfm(pfm.getDeposit_number())) {
            // The unknown category's group is the default, so a pfm_id of 0, or an id not among
            // the categories, lands there.
            PFMTransaction group = groups.get(transaction.pfm_id, groups.get(unknown.getId()));
            group.getTransactions().add(transaction);
            try {
                // The amount goes through stripNonDigits, is parsed as a long and added as an
                // absolute value; if parsing throws, the transaction stays in its group but is
                // left out of the total.
                group.setTotal_amount(group.getTotal_amount() + Math.abs(Long.parseLong(AppUtils.stripNonDigits(transaction.getAmount()))));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        // The result follows the stored category order and drops groups with no transactions.
        List<PFMTransaction> result = new ArrayList<>();
        for (PFMCategoryRoom category : categories) {
            if (groups.get(category.getId()).getTransactions().size() > 0) {
                result.add(groups.get(category.getId()));
            }
        }
        return result;
    }

    /**
     * Opens the transaction on its own page, where a category is chosen for it.
     */
    @Override
    public void onTransactionSelected(TransactionRoom transactionRoom) {
        // The notification takes a list, so the single transaction is wrapped in one.
        ArrayList<TransactionRoom> transactions = new ArrayList<>();
        transactions.add(transactionRoom);
        Intent intent = new Intent(this, PushNotificationDialogActivity.class);
        // The notification carries this screen as its callback, the PFM title and the prompt to
        // choose a category.
        intent.putExtra("push", new PFMNotification(transactions, getString(R.string.pfm), getString(R.string.pfm_choose_category), this));
        startActivity(intent);
    }

    @Override
    public void onTransactionCategorized(TransactionRoom transactionRoom, PFMCategoryRoom category) {
        // Handled like a selection: the transaction's page opens again.
        onTransactionSelected(transactionRoom);
    }

    /**
     * Only the removable category rows report this; the grouped rows shown here have none.
     */
    @Override
    public void onCategorySelected(PFMCategoryRoom category) {
    }
}
