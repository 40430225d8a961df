/*
 * Lets the user look up a Sayyad cheque by its 16-digit id, either typed or scanned, review its
 * details and holders, choose accept or reject with a comment, and pass it all to
 * ChequePreviewFragment. The inquiry button checks the id and calls inquireCheque, which runs the
 * BankService lookup on a high-priority background task. The result is posted back to the main
 * thread, where bindCheque fills the views, copies fields into the string fields and wires the
 * preview button. The preview receives only the values gathered by bindCheque and the form, as
 * Bundle extras whose keys ChequePreviewFragment reads back. Camera permission and scanning go
 * through AcceptRejectPermissions, openScanner and onActivityResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.SayyadChequeAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.model.AcceptReject;
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public class AcceptRejectFragment extends BaseTabFragment
{
    private SinaEditTextView chequeIdInput;
    private SinaEditTextView commentInput;
    private SinaTextView amountText;
    private SinaSpinnerView acceptRejectSpinner;
    private SinaTextView dateText;
    private SinaTextView descriptionText;
    private SinaButton inquiryButton;
    private SinaButton addDestinationButton;
    private RecyclerView holderList;
    private SayyadChequeAdapter holderAdapter;
    private RelativeLayout dataLayout;
    private SinaTextView serialText;
    private SinaTextView seriesText;
    private SinaTextView statusText;
    private SinaTextView typeText;
    private SinaTextView personalTypeText;
    private SinaTextView shebaText;
    /**
     * Empty list behind the adapter created in onCreateView. The holders shown after an inquiry
     * come from the cheque itself, through the adapter that bindCheque builds.
     */
    List<SayyadChequeHolder> holders = new ArrayList<>();
    /**
     * Plain copies of the shown cheque fields, forwarded to the preview. Status, type and
     * personality type are cleared when a later cheque returns null for them.
     */
    private String serialNumber = "";
    private String seriesNumber = "";
    private String statusValue = "";
    private String typeValue = "";
    private String personalTypeValue = "";
    private String shebaValue = "";
    /**
     * Set only when an inquiry succeeds, just before bindCheque runs. The preview therefore gets
     * the id whose data is on screen, even if the input is edited afterwards.
     */
    private String inquiredChequeId = "";
    private ImageView cameraButton;

    /**
     * Runs on the main thread after a successful inquiry. Shows the data area and takes the
     * inquiry button out of its loading state. Writes each cheque field to its view and also into
     * a string field, so the preview can receive it.
     */
    private void bindCheque(SayyadCheque cheque)
    {
        dataLayout.setVisibility(View.VISIBLE);
        inquiryButton.showIcon();

        // The amount is formatted by AppUtils and followed by a fixed suffix. The preview is given
        // this displayed text, suffix included, rather than the raw amount.
        amountText.setText(AppUtils.formatAmount(cheque.getAmount()) + " \u0631\u06cc\u0627\u0644 ");
        // The due date is passed to AppUtils.formatDate as separate year, month and day parts.
        dateText.setText(AppUtils.formatDate(cheque.getDueDate().getYear(),
                cheque.getDueDate().getMonth(), cheque.getDueDate().getDay()));
        descriptionText.setText(cheque.getDescription());
        serialText.setText(cheque.getSerialNumber());
        serialNumber = cheque.getSerialNumber();
        seriesText.setText(cheque.getSeriesNumber());
        seriesNumber = cheque.getSeriesNumber();
        // Checked before calling toString on it. Type and personality type below follow the same
        // pattern.
        if (cheque.getChequeStatus() != null) {
            statusText.setText(cheque.getChequeStatus().toString());
            statusValue = cheque.getChequeStatus().toString();
        } else {
            statusText.setText("");
            statusValue = "";
        }
        if (cheque.getChequeType() != null) {

            typeText.setText(cheque.getChequeType().toString());
            typeValue = cheque.getChequeType().toString();
        } else {
            typeText.setText("");
            typeValue = "";
        }
        if (cheque.getPersonalityType() != null) {
            personalTypeText.setText(cheque.getPersonalityType().toString());
            personalTypeValue = cheque.getPersonalityType().toString();
        } else {
            personalTypeText.setText("");
            personalTypeValue = "";
        }
        shebaText.setText(cheque.getSourceIban());
        shebaValue = cheque.getSourceIban();
        // Each inquiry replaces the adapter with one built over the cheque's own holder list. Its
        // delete callback has an empty body, so deleting a row through it changes nothing.
        holderAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, cheque.getHolders(), false,
                new DeleteCallback()
                {
                    @Override
                    public void onDelete(int position)
                    {

                    }
                });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // setStackFromEnd anchors the rows to the bottom of the RecyclerView.
        llm.setStackFromEnd(true);

        holderList.setLayoutManager(llm);
        holderList.setAdapter(holderAdapter);

        // The preview listener is set here, after data is bound. Each later inquiry sets it again,
        // and setOnClickListener replaces the earlier listener.
        addDestinationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in order. An empty comment gets the empty error, one to four
                // characters get the minimum-length error, and an empty holder list leaves the
                // screen unchanged; only after all three pass is the preview opened. For example,
                // a three-character comment stops at the second check.
                if (commentInput.getText().length() == 0)
                    commentInput.setError(getString(R.string.error_empty));
                else if (commentInput.getText().length() < 5) {
                    commentInput.setError(getString(R.string.error_min_lengh_five));
                } else if (holderAdapter.getHolders().size() == 0) {
                } else {
                    // These Bundle keys must match the ones ChequePreviewFragment reads.
                    // AcceptOrReject carries the spinner position: 0 for accept and 1 for reject,
                    // following the order the spinner list is filled in onCreateView.
                    ChequePreviewFragment fragment = new ChequePreviewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SayyadId", inquiredChequeId);
                    bundle.putString("Amount", amountText.getText().toString());
                    bundle.putString("Date", dateText.getText().toString());
                    bundle.putString("Description", descriptionText.getText().toString());
                    bundle.putInt("AcceptOrReject", acceptRejectSpinner.getSelectedItemPosition());
                    bundle.putString("Description2", commentInput.getText());
                    bundle.putString("chequeSerialText", serialNumber);
                    bundle.putString("chequeSeriesText", seriesNumber);
                    bundle.putString("chequeStatusText", statusValue);
                    bundle.putString("chequeTypeText", typeValue);
                    bundle.putString("personalTypeText", personalTypeValue);
                    bundle.putString("chequeShebaText", shebaValue);
                    // Cast to ArrayList because putParcelableArrayList only accepts an ArrayList.
                    ArrayList<SayyadChequeHolder> holderslist = (ArrayList<SayyadChequeHolder>) holderAdapter.getHolders();
                    bundle.putParcelableArrayList("List", holderslist);
                    fragment.setArguments(bundle);
                    showFragment(fragment, getString(R.string.accept_or_reject_preview));
                }
            }
        });

    }

    /**
     * Matches the whole comment against validation pattern 11 from AppUtils. The comment field's
     * TextWatcher calls it after every edit.
     */
    private boolean isValidComment(final CharSequence comment)
    {
        return AppUtils.getValidationPattern(11).matcher(comment)
                .matches();
    }

    /**
     * Called by the inquiry button once the id has passed the length check and the button shows
     * its loading state. The network call runs off the main thread, and both outcomes return to
     * the main thread before touching views. Success restores the button through bindCheque;
     * failure restores it directly.
     */
    private void inquireCheque(String chequeId)
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                try
                {
                    final SayyadCheque cheque = BankService.getInstance(
                            getActivity()).inquireSayyadCheque(chequeId);

                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            inquiredChequeId = chequeId;
                            bindCheque(cheque);
                        }
                    });
                } catch (final ConnectionException ex)
                {
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On failure the data area stays hidden, because the click handler hid
                            // it before the request. The exception message is shown as a long
                            // toast.
                            AppUtils.logException(ex);
                            AppUtils.showMessage(getActivity(),
                                    ex.getMessage(), Toast.LENGTH_LONG);
                            inquiryButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the views, configures the inputs and installs the listeners. The data area starts
     * hidden and is shown only when an inquiry succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_sayyad_cheque_accept_or_reject, container, false);

        chequeIdInput = (SinaEditTextView) v.findViewById(R.id.cheque_id);
        commentInput = (SinaEditTextView) v.findViewById(R.id.edt_comment);
        amountText = (SinaTextView) v.findViewById(R.id.amount);
        acceptRejectSpinner = (SinaSpinnerView) v.findViewById(R.id.accept_or_reject);
        dateText = (SinaTextView) v.findViewById(R.id.date);
        descriptionText = (SinaTextView) v.findViewById(R.id.comment);
        inquiryButton = (SinaButton) v.findViewById(R.id.inquiry_cheque);
        addDestinationButton = (SinaButton) v.findViewById(R.id.btn_add_destination);
        holderList = (RecyclerView) v.findViewById(R.id.holder_list);
        dataLayout = (RelativeLayout) v.findViewById(R.id.data_layout);
        serialText = (SinaTextView) v.findViewById(R.id.serial_id);
        seriesText = (SinaTextView) v.findViewById(R.id.series_number_id);
        statusText = (SinaTextView) v.findViewById(R.id.status);
        typeText = (SinaTextView) v.findViewById(R.id.type);
        personalTypeText = (SinaTextView) v.findViewById(R.id.personal_type);
        shebaText = (SinaTextView) v.findViewById(R.id.sheba);

        cameraButton = (ImageView) v.findViewById(R.id.camera);

        chequeIdInput.setIcon(R.drawable.billid);
        chequeIdInput.setHint(getString(R.string.sayyad_cheque_id));
        chequeIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The id field accepts digits only and at most 16 characters, the same length the inquiry
        // button requires.
        chequeIdInput.setMax(16);

        acceptRejectSpinner.setText(getString(R.string.cheque_submit_status));
        acceptRejectSpinner.setIcon(R.drawable.pfm_name);

        commentInput.setIcon(R.drawable.letter);
        commentInput.setHint(getString(R.string.comment2));
        // The comment is capped at 150 characters. The watcher below also filters what can be
        // typed, and the preview button requires at least 5 characters.
        commentInput.setMax(150);
        commentInput.getEditText().addTextChangedListener(new TextWatcher()
        {
            // These fields keep the range from the latest onTextChanged, so afterTextChanged can
            // undo exactly that insertion. For example, pasting three characters at index 4 gives
            // start 4 and count 3; if the result is invalid, delete(4, 7) removes those three
            // characters.
            private int insertStart;
            private int insertCount;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                insertStart = start;
                insertCount = count;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // drop the just inserted text when the comment no longer matches the allowed pattern
                if (!isValidComment(s))
                {
                    // Guard keeps delete from running when nothing was inserted.
                    if (commentInput.getEditText() != null && insertCount > 0)
                    {

                        // Only the inserted text is removed, wherever it was typed or pasted.
                        int end = insertStart + insertCount;
                        // This delete triggers the watcher again with a count of 0, so the nested
                        // pass does not delete anything further.
                        s.delete(insertStart, end);
                        // Puts the cursor back where the insertion began.
                        commentInput.getEditText().setSelection(insertStart);
                    }
                }
            }
        });
        inquiryButton.setText(getString(R.string.inquity_cheque));
        addDestinationButton.setText(getString(R.string.preview_show));


        dataLayout.setVisibility(View.GONE);

        // A one-element array lets the anonymous listener store the choice. Position 0 maps to
        // accept because accept is added to the list first.
        final AcceptReject[] selection = new AcceptReject[1];
        ArrayList<String> list = new ArrayList<>();
        list.add(AcceptReject.accept.toString());
        list.add(AcceptReject.reject.toString());

        StringSpinnerAdapter stringSpinnerAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, list);
        acceptRejectSpinner.setAdapter(stringSpinnerAdapter);
        acceptRejectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == 0) {
                    selection[0] = AcceptReject.accept;
                } else {
                    selection[0] = AcceptReject.reject;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Returns early while the button is disabled, then requires exactly 16 characters. For
        // example, a 15-digit id shows the invalid-id error and no request is sent.
        inquiryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!inquiryButton.isEnabled())
                    return;

                if (chequeIdInput.getText().length() != 16)
                {
                    chequeIdInput.setError(getString(
                            R.string.invalid_sayyad_cheque_id));
                    return;
                }

                // Hides the previous results and shows the loading state before the request, so
                // old data is not visible while waiting.
                dataLayout.setVisibility(View.GONE);
                inquiryButton.showLoadingKeepText();

                inquireCheque(chequeIdInput.getText());
            }
        });

        // First adapter, built over the empty holders field; its delete callback removes the row
        // and refreshes the list. bindCheque replaces this adapter after each successful inquiry.
        holderAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, holders, false,
                new DeleteCallback()
                {
                    @Override
                    public void onDelete(int position)
                    {
                        holderAdapter.getHolders().remove(position);
                        holderAdapter.notifyDataSetChanged();
                    }
                });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setStackFromEnd(true);

        holderList.setLayoutManager(llm);
        holderList.setAdapter(holderAdapter);

        // Back navigation opens the Sayyad cheque menu.
        registerScreen(new BackCallback()
        {
            @Override
            public void doBack()
            {
                openSayyadChequeMenu();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Camera permission is handled by AcceptRejectPermissions, which receives this
                // fragment. The permission result comes back through onRequestPermissionsResult.
                AcceptRejectPermissions.requestCamera(AcceptRejectFragment.this);
            }
        });

        return v;
    }

    private void openSayyadChequeMenu()
    {
        SayyadChequeMenuFragment fragment = new SayyadChequeMenuFragment();
        showFragment(fragment, getString(R.string.card_services_tab22));
    }

    /**
     * Starts the scanner activity with request code 0; the scanned value arrives in
     * onActivityResult.
     */
    public void openScanner()
    {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * These two methods and openScanner are public, so code outside the fragment can call them.
     */
    public void showPermissionNeeded()
    {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed,
                Toast.LENGTH_LONG);
    }

    public void showPermissionSettingsHint()
    {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. On RESULT_OK, AppUtils.extractIdCode reduces the
        // SCAN_RESULT extra to the id, which is placed in the id field; the user must still press
        // the inquiry button.
        if (resultCode == Activity.RESULT_OK)
        {
            String qrCode = AppUtils.extractIdCode(data.getStringExtra("SCAN_RESULT"));
            chequeIdInput.setText(qrCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results and this fragment to AcceptRejectPermissions.
        AcceptRejectPermissions.handlePermissionResult(this, requestCode,
                grantResults);
    }
}
