/*
 * Shows the details of one cheque book taken from the hosting activity, which must be a
 * ChequeDetailTabActivity because onCreateView casts to it. onCreateView fills nine text views
 * from that book. It then calls reloadChequeInfo, which looks the book up again by its number in
 * the local Room database and, if a row exists, replaces the held book and repaints the same nine
 * views. syncChequeBook asks BankService to update cheque pages on a high-priority background
 * task. Back on the main thread it hides the progress bar and reruns reloadChequeInfo.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ChequeBookDetailFragment extends BaseTabFragment {

    /**
     * The book being shown. It is set from the activity in onCreateView and replaced by the first
     * database match in reloadChequeInfo, which uses its number as the lookup key.
     */
    private ChequeBookRoom chequeBook;
    /**
     * View names don't match what the views show. realBalanceText shows the book number,
     * cacheBalanceText the deposit number, accountNoText the page count, and so on down to
     * shabaText, which shows the unused count. onCreateView and reloadChequeInfo must keep the
     * same field-to-view pairing.
     */
    private SinaTextView realBalanceText, cacheBalanceText, accountNoText, accountNameText,
            depositTypeText, depositCurrencyText, depositBranchText, depositDateText, shabaText;
    private CircularProgress progressBar;
    private QuitCallback listener;


    public void syncChequeBook() {
        // Made visible before the network call and set INVISIBLE again in both the success branch
        // and the ConnectionException branch, each run on the main thread.
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {

                // The task runs later than it was submitted, so the fragment may have lost its
                // activity by then; in that case nothing is fetched.
                if (getActivity() == null)
                    return;

                try {
                    BankService.getInstance(getActivity()).updateChequePages();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            reloadChequeInfo();
                            AppUtils.showMessageRes(getActivity(), R.string.cheque_book_pages_updated, 0
                            );
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1
                            );
                        }
                    });
                }
            }
        });
    }

    public void setListener(QuitCallback listener) {
        this.listener = listener;
    }

    public void reloadChequeInfo() {
        AppUtils.logDebug("reloadchequeinfo 1");
        try {
            // The query runs on the caller's thread. It is called directly from onCreateView and
            // from the main-thread runnable in syncChequeBook.
            List<ChequeBookRoom> chequeBooks = HamrahBankSinaApplication.getInstance().getDatabase()
                    .chequeBookDao().selectByNumber(chequeBook.getNumber());
            // With no matching row, the activity's book stays and the views keep their current
            // text. With several rows, only the first is used.
            if (chequeBooks.size() > 0) {
                AppUtils.logDebug("reloadchequeinfo 2");
                chequeBook = chequeBooks.get(0);
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("reloadchequeinfo 3");
                        realBalanceText.setText(chequeBook.getNumber());
                        cacheBalanceText.setText(chequeBook.getDeposite_number());
                        accountNoText.setText(chequeBook.getPage_count());
                        accountNameText.setText(chequeBook.getIssue_date());
                        depositTypeText.setText(chequeBook.getPass_cheque());
                        depositCurrencyText.setText(chequeBook.getPermanent_blocked());
                        depositBranchText.setText(chequeBook.getReject_cheque());
                        depositDateText.setText(chequeBook.getTemporary_block());
                        shabaText.setText(chequeBook.getUnused());
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in the lookup or repaint scheduling is reported as a generic runtime
            // error rather than thrown to the caller.
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, 1
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_cheque_detail, container, false);

        realBalanceText = (SinaTextView) view.findViewById(R.id.balanceReal);
        cacheBalanceText = (SinaTextView) view.findViewById(R.id.balanceCache);
        accountNoText = (SinaTextView) view.findViewById(R.id.accountNo);
        accountNameText = (SinaTextView) view.findViewById(R.id.accountName);
        depositTypeText = (SinaTextView) view.findViewById(R.id.depositType);
        depositCurrencyText = (SinaTextView) view.findViewById(R.id.depositCurrency);
        depositBranchText = (SinaTextView) view.findViewById(R.id.depositBranch);
        depositDateText = (SinaTextView) view.findViewById(R.id.depositDate);
        shabaText = (SinaTextView) view.findViewById(R.id.shaba);


        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);


        // The activity's book supplies both the first paint and the number that reloadChequeInfo
        // searches for.
        chequeBook = ((ChequeDetailTabActivity) getActivity()).getChequeBook();


        realBalanceText.setText(chequeBook.getNumber());
        realBalanceText.setTextColor(getResources().getColor(android.R.color.black));
        AppUtils.underlineText(realBalanceText);
        // Only the first two values, the book number and the deposit number, are underlined and
        // copy their shown text to the clipboard on tap.
        realBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(realBalanceText.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, 0);
            }
        });


        cacheBalanceText.setText(chequeBook.getDeposite_number());
        cacheBalanceText.setTextColor(getResources().getColor(android.R.color.black));
        AppUtils.underlineText(cacheBalanceText);
        cacheBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(cacheBalanceText.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, 0);
            }
        });

        accountNoText.setText(chequeBook.getPage_count());
        accountNoText.setTextColor(getResources().getColor(android.R.color.black));


        accountNameText.setText(chequeBook.getIssue_date());
        accountNameText.setTextColor(getResources().getColor(android.R.color.black));

        depositTypeText.setText(chequeBook.getPass_cheque());
        depositTypeText.setTextColor(getResources().getColor(android.R.color.black));

        depositCurrencyText.setText(chequeBook.getPermanent_blocked());
        depositCurrencyText.setTextColor(getResources().getColor(android.R.color.black));

        depositBranchText.setText(chequeBook.getReject_cheque());
        depositBranchText.setTextColor(getResources().getColor(android.R.color.black));

        depositDateText.setText(chequeBook.getTemporary_block());
        depositDateText.setTextColor(getResources().getColor(android.R.color.black));

        shabaText.setText(chequeBook.getUnused());
        shabaText.setTextColor(getResources().getColor(android.R.color.black));

        // Refreshes from the database right after the first paint, so stored data replaces the
        // activity's copy whenever a row with this number exists.
        reloadChequeInfo();


        return view;
    }


}
