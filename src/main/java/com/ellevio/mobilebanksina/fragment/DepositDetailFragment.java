/*
 * Shows the details of one deposit, taken from the hosting DepositDetailTabActivity, as read-only
 * text fields. Tapping the account number or the shaba field copies its text. onCreateView binds
 * the views, fills them from the locally held DepositRoom and then calls refreshDeposit, so every
 * creation of the view also starts a background balance refresh. refreshDeposit runs the service
 * call on a high-priority task and posts the new balances and status back to the main thread,
 * reading them from the same deposit instance that onCreateView stored.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.DepositDetailTabActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.BranchRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DepositDetailFragment extends BaseTabFragment {
    /**
     * These views are assigned only in onCreateView, and refreshDeposit writes to three of them,
     * so a refresh can only run once the view exists.
     */
    private SinaTextView balanceReal, balanceCache, accountNo, accountName, depositType, depositCurrency;
    private SinaTextView depositBranch, depositDate, shaba, depositStatus;
    private CircularProgress progressBar;
    /**
     * Shared by both methods: refreshDeposit passes it to the service and then reads balance,
     * available balance and status back from it, so refreshed values appear only if they land on
     * this same object.
     */
    private DepositRoom deposit;

    /**
     * Requires onCreateView to have set progressBar and deposit. The spinner stays visible until
     * the success branch or the ConnectionException branch hides it on the main thread.
     */
    public void refreshDeposit() {
        progressBar.setVisibility(View.VISIBLE);
        PriorityTask task = new PriorityTask() {
            @Override
            public void run() {
                try {
                    // This runs on the task's thread, so the service call does not block the UI;
                    // views are touched only inside the runOnMainThread blocks.
                    BankService service = BankService.getInstance(getActivity());
                    service.refreshDepositBalance(deposit);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Uses the same normalizeSeparator-plus-suffix format as onCreateView,
                            // so a refresh replaces the text in place.
                            balanceReal.setText(AppUtils.normalizeSeparator(deposit.getBalance()) + " ریال");
                            balanceCache.setText(AppUtils.normalizeSeparator(deposit.getAvailableBalance()) + " ریال");
                            depositStatus.setText(deposit.getStatus().toString());
                            AppUtils.showMessageRes(getActivity(), R.string.currency_updated, Toast.LENGTH_SHORT);
                        }
                    });
                } catch (ConnectionException exception) {
                    // On a connection failure the cached values stay on screen; only the spinner
                    // is hidden and the exception message is shown as a long toast.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        };

        Tasks.submitHigh(task);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_detail, container, false);
        balanceReal = view.findViewById(R.id.balanceReal);
        balanceCache = view.findViewById(R.id.balanceCache);
        accountNo = view.findViewById(R.id.accountNo);
        accountName = view.findViewById(R.id.accountName);
        depositType = view.findViewById(R.id.depositType);
        depositCurrency = view.findViewById(R.id.depositCurrency);
        depositBranch = view.findViewById(R.id.depositBranch);
        depositDate = view.findViewById(R.id.depositDate);
        shaba = view.findViewById(R.id.shaba);
        depositStatus = view.findViewById(R.id.depositStatus);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        // The host must be a DepositDetailTabActivity, or this cast throws.
        deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();
        // A null or empty owner shows the unknown string resource instead.
        String depositName = deposit.getOwner() != null &&
                deposit.getOwner().length() > 0 ? deposit.getOwner()
                : getString(R.string.unknown);

        accountName.setText(depositName);
        accountName.setTextColor(getResources().getColor(android.R.color.black));

        balanceReal.setText(AppUtils.normalizeSeparator(deposit.getBalance()) + " ریال");
        balanceReal.setTextColor(getResources().getColor(android.R.color.black));

        balanceCache.setText(AppUtils.normalizeSeparator(deposit.getAvailableBalance()) + " ریال");
        balanceCache.setTextColor(getResources().getColor(android.R.color.black));

        accountNo.setText(deposit.getNumber());
        accountNo.setTextColor(getResources().getColor(android.R.color.black));

        depositType.setText(deposit.getType().toString());
        depositType.setTextColor(getResources().getColor(android.R.color.black));

        depositCurrency.setText(deposit.getCurrency().toString());
        depositCurrency.setTextColor(getResources().getColor(android.R.color.black));

        // Looks up the opening-branch code in the local database and prefixes the first match's
        // name, so a match named "Central" for code "123" shows "Central - 123", and no match
        // shows "123" alone.
        List<BranchRoom> branches = HamrahBankSinaApplication.getInstance().getDatabase().branchDao().selectById(deposit.openningBranch);
        if (branches.size() != 0)
            depositBranch.setText(branches.get(0).getName() + " - " + deposit.getOpenningBranch());
        else
            depositBranch.setText(deposit.getOpenningBranch());

        depositBranch.setTextColor(getResources().getColor(android.R.color.black));

        depositDate.setText(deposit.getOpenningDate());
        depositDate.setTextColor(getResources().getColor(android.R.color.black));

        // This value is computed from the account number by generateIban rather than read from the
        // deposit.
        shaba.setText(AppUtils.generateIban(deposit.getNumber()));
        shaba.setTextColor(getResources().getColor(android.R.color.black));

        depositStatus.setText(deposit.getStatus().toString());
        depositStatus.setTextColor(getResources().getColor(android.R.color.black));

        // Underlining marks the two tappable fields; each click copies the field's current text,
        // so the shaba field copies the generated value shown.
        AppUtils.underlineText(accountNo);

        accountNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(accountNo.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });

        AppUtils.underlineText(shaba);

        shaba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(shaba.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });
        // Called last so that every view and the deposit are set before the task's main-thread
        // callback uses them.
        refreshDeposit();
        return view;
    }
}
