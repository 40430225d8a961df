/*
 * Lists saved contacts, each with typed details (mobile, deposit, card, IBAN, loan), in a
 * slide-expandable list, and offers dialogs to add, edit and delete contacts and details. Every
 * write goes to BankService inside a task submitted with Tasks.submitHigh and is followed by
 * syncContacts. Then updateList rebuilds the in-memory contacts list from the local Room tables,
 * and UI changes from the task are posted back with Tasks.runOnMainThread. The dialog input fields
 * are fields of the fragment that are reassigned each time a dialog opens, so the text watchers
 * and onActivityResult act on the most recently opened dialog. Searching filters only on the
 * keyboard search action, and clearing the search box restores the full list.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.ContactDetailTypeAdapter;
import com.ellevio.mobilebanksina.adapter.ContactListAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.MessageDialogCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.ContactBeanRoom;
import com.ellevio.mobilebanksina.model.ContactDetailBeanRoom;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaDepositLoanEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The overridden add, edit and delete methods below are called back from outside this class.
 * updateList hands this fragment to each ContactListAdapter it builds, and onCreateView registers
 * it with setTabListener.
 */
public final class ContactsFragment extends BaseTabFragment implements MessageDialogCallback, PositionCallback {

    /**
     * Bound in onCreateView and given a fresh SlideExpandableListAdapter on every updateList call.
     */
    private ListView listView;
    /**
     * Shown instead of the list and search box when the database holds no contacts; tapping it
     * retries loadContacts.
     */
    private RelativeLayout noDataView;
    private FloatingActionButton addButton;
    /**
     * Visible while a load, sync or delete task runs; each task path, success or
     * ConnectionException, hides it again when it gets to post back.
     */
    private CircularProgress progressBar;
    /**
     * Its text is read by filterContacts, and its visibility follows whether any contacts exist.
     */
    private SinaEditTextView searchField;
    /**
     * nameField, familyField and emailField belong to the contact form dialog and are rebound by
     * each showContactForm call. The watchers and onActivityResult write to whatever they point
     * at, and they stay null until the form first opens, hence the null checks in the watchers.
     */
    private SinaEditTextView nameField;
    private SinaEditTextView familyField;
    private SinaEditTextView emailField;
    private SinaEditTextView titleField;
    private SinaEditTextView descField;
    /**
     * The four value fields, titleField and descField are rebound by each showContactDetailDialog
     * call; only the value field matching the selected type is shown and read on save.
     */
    private SinaMobileFavoriteEditTextView mobileField;
    private SinaDepositLoanEditTextView depositField;
    private SinaCardFavoriteEditTextView cardField;
    private SinaShabaFavoriteEditTextView ibanField;
    /**
     * Filled from the fragment's "contactDetail" argument. When arguments exist,
     * showContactDetailDialog prefills from it instead of looking up detailId.
     */
    private ContactDetailRoom contactDetail;

    /**
     * Full list rebuilt by updateList(false) from the contact and detail tables; filterContacts
     * searches it.
     */
    List<ContactBeanRoom> contacts = new ArrayList<>();
    /**
     * Subset chosen by filterContacts and shown by updateList(true); cleared at the start of every
     * filter pass.
     */
    List<ContactBeanRoom> filteredContacts = new ArrayList<>();

    /**
     * Runs only from the keyboard search action. Before matching, the query's digits are
     * normalised with AppUtils.persianToEnglishDigits. A contact is kept when its name, family,
     * phone or email contains the query, or when any detail's title, value or description does.
     * Matching is plain String.contains, so it is case-sensitive. Example: query "0912" keeps a
     * contact whose only match is a detail value "09121234567".
     */
    private void filterContacts() {
        filteredContacts.clear();
        boolean adapterChanged = false;
        String search = searchField.getText();
        // An empty query skips filtering and goes back to the full, freshly loaded list, leaving
        // filteredContacts empty.
        if (search.length() == 0) {
            updateList(false);
            return;
        }
        search = AppUtils.persianToEnglishDigits(search);
        // Reached only with a non-empty query, so the list is always redrawn in filter mode below.
        adapterChanged = true;
        for (ContactBeanRoom item : contacts) {
            if (item.getName().contains(search) || item.getFamily().contains(search) || item.getPhone().contains(search) || item.getEmail().contains(search)) {
                filteredContacts.add(item);
            } else {
                // Details are searched only when none of the contact's own fields matched. The
                // break after the first matching detail keeps a contact from being added twice.
                for (ContactDetailBeanRoom detail : item.getContactDetails()) {
                    if (detail.getTitle().contains(search) || detail.getValue().contains(search) || detail.getDescription().contains(search)) {
                        filteredContacts.add(item);
                        break;
                    }
                }
            }
        }
        if (adapterChanged) {
            updateList(true);
        }
    }

    /**
     * Checks the name input after each edit. When the whole text no longer matches
     * AppUtils.getValidationPattern(0), the final character is dropped and the cursor moved to the
     * end. Example: if a valid text becomes invalid after one more character is appended, it
     * returns to its previous value. If the failing character was typed mid-text, the final
     * character is still the one removed.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        private boolean matchesPattern(final CharSequence text) {

            // The pattern is fetched on every edit and matched against the whole text, not just
            // the new character.
            final Pattern p = AppUtils.getValidationPattern(0);
            final Matcher m = p.matcher(text);
            if (m.matches()) {
                return true;
            }
            return false;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (!matchesPattern(s)) {
                if (nameField != null) {
                    nameField.getText();
                    if (nameField.getText().length() > 0) {
                        final String newText = nameField.getText().substring(0, nameField.getText().length() - 1);
                        nameField.setText(newText);
                        // Resetting the selection to the text length keeps typing continuing at
                        // the end after the text is replaced.
                        nameField.setSelection(nameField.getText().length());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Same trim-on-mismatch rule as the name watcher, using validation pattern 1 on the family
     * field.
     */
    private TextWatcher familyWatcher = new TextWatcher() {
        private boolean matchesPattern(final CharSequence text) {

            final Pattern p = AppUtils.getValidationPattern(1);
            final Matcher m = p.matcher(text);
            if (m.matches()) {
                return true;
            }
            return false;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (!matchesPattern(s)) {
                if (familyField != null) {
                    familyField.getText();
                    if (familyField.getText().length() > 0) {
                        final String newText = familyField.getText().substring(0, familyField.getText().length() - 1);
                        familyField.setText(newText);
                        familyField.setSelection(familyField.getText().length());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Same rule with validation pattern 2 on the email field; AppUtils.isEmailValid is still
     * checked separately on save, since this watcher only checks the text while it is typed.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        private boolean matchesPattern(final CharSequence text) {

            final Pattern p = AppUtils.getValidationPattern(2);
            final Matcher m = p.matcher(text);
            if (m.matches()) {
                return true;
            }
            return false;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (!matchesPattern(s)) {
                if (emailField != null) {
                    emailField.getText();
                    if (emailField.getText().length() > 0) {
                        final String newText = emailField.getText().substring(0, emailField.getText().length() - 1);
                        emailField.setText(newText);
                        emailField.setSelection(emailField.getText().length());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Same rule for the detail title, using validation pattern 0 like the name field.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        private boolean matchesPattern(final CharSequence text) {

            final Pattern p = AppUtils.getValidationPattern(0);
            final Matcher m = p.matcher(text);
            if (m.matches()) {
                return true;
            }
            return false;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (!matchesPattern(s)) {
                if (titleField != null) {
                    titleField.getText();
                    if (titleField.getText().length() > 0) {
                        final String newText = titleField.getText().substring(0, titleField.getText().length() - 1);
                        titleField.setText(newText);
                        titleField.setSelection(titleField.getText().length());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Same rule for the detail description, using validation pattern 1 like the family field; the
     * null and length checks are merged into one condition here.
     */
    private TextWatcher descWatcher = new TextWatcher() {
        private boolean matchesPattern(final CharSequence text) {

            final Pattern p = AppUtils.getValidationPattern(1);
            final Matcher m = p.matcher(text);
            if (m.matches()) {
                return true;
            }
            return false;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (!matchesPattern(s)) {
                // The length check prevents substring(0, -1) on empty text, which would throw.
                if (descField != null && descField.getText().length() > 0) {
                    final String newText = descField.getText().substring(0, descField.getText().length() - 1);
                    descField.setText(newText);
                    descField.setSelection(descField.getText().length());
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Builds and wires the add/edit dialog for one contact detail. idContact names the owner.
     * detailId is null for a new detail, and a non-null value both prefills from the database and
     * skips the duplicate check on save. A save click validates the visible field for the selected
     * type, then BankService.addContactDetail runs in a submitted task. On success the dialog
     * closes and loadContacts refreshes the list.
     */
    private void showContactDetailDialog(String contactName, final String idContact, final String detailId) {

        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_contact_detail, true);

        SinaTextView titleView = (SinaTextView) dialog.findViewById(R.id.name);
        titleView.setTextColor(getResources().getColor(android.R.color.black));
        // The header is a fixed Persian prefix followed by the name passed in, which
        // showContactForm builds from name plus family.
        titleView.setText("اطلاعات " + contactName);

        final SinaSpinnerView typeSpinner = (SinaSpinnerView) dialog.findViewById(R.id.type);
        typeSpinner.setIcon(R.drawable.cheque_number);
        typeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        typeSpinner.setText(getString(R.string.contact_detail_type));
        // The order of this list sets the spinner positions used below: MOBILE 0, DEPOSIT 1, CARD
        // 2, IBAN 3, LOAN 4. The setSelection calls in the prefill branches rely on it, so
        // reordering means updating them too.
        List<ContactDetailRoom.ContactDetailType> types = new ArrayList<>();
        types.add(ContactDetailRoom.ContactDetailType.MOBILE);
        types.add(ContactDetailRoom.ContactDetailType.DEPOSIT);
        types.add(ContactDetailRoom.ContactDetailType.CARD);
        types.add(ContactDetailRoom.ContactDetailType.IBAN);
        types.add(ContactDetailRoom.ContactDetailType.LOAN);
        typeSpinner.setAdapter(new ContactDetailTypeAdapter(getActivity(), R.layout.row_spinner, types));
        // Selecting position 0 makes MOBILE the default type for a new detail.
        typeSpinner.setSelection(0);

        titleField = (SinaEditTextView) dialog.findViewById(R.id.title);
        titleField.setIcon(R.drawable.deposit_detail_number);
        titleField.applyIconStyle(getContext(), R.color.iconColor1);
        titleField.setHint(getString(R.string.title));
        titleField.setMax(20);
        titleField.getEditText().addTextChangedListener(titleWatcher);

        cardField = (SinaCardFavoriteEditTextView) dialog.findViewById(R.id.card);
        cardField.setIcon(R.drawable.shaba_payid);
        cardField.tintIcon(getContext(), R.color.iconColor1);
        cardField.setText(getString(R.string.number));
        cardField.clearText();
        // The card field starts GONE, while the type listener switches value fields between
        // VISIBLE and INVISIBLE, so once shown it keeps its layout space like the others.
        cardField.setVisibility(View.GONE);

        depositField = (SinaDepositLoanEditTextView) dialog.findViewById(R.id.deposit);
        depositField.setIcon(R.drawable.shaba_payid);
        depositField.applyIconTint(getContext(), R.color.iconColor1);
        depositField.setText(getString(R.string.number));
        depositField.clear();

        ibanField = (SinaShabaFavoriteEditTextView) dialog.findViewById(R.id.iban);
        ibanField.setIcon(R.drawable.deposit_detail_number);
        ibanField.applyIconStyle(getContext(), R.color.iconColor1);
        ibanField.setText(getString(R.string.number));
        ibanField.setupFavorites();

        mobileField = (SinaMobileFavoriteEditTextView) dialog.findViewById(R.id.phone);
        mobileField.setupFavorites();
        mobileField.setIcon(R.drawable.mobile);
        mobileField.applyIconStyle(getContext(), R.color.iconColor1);
        mobileField.setHint(getString(R.string.phone_mobile));
        // Mobile input is capped at 11 characters and starts as "09", matching the save check that
        // requires exactly 11 characters beginning with "09".
        mobileField.setMax(11);
        mobileField.setText("09");
        mobileField.setupFavorites();
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Shows only the value field for the chosen type. DEPOSIT and LOAN share depositField and
        // differ only in separator style: dash for deposit, dot for loan.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ContactDetailRoom.ContactDetailType type = (ContactDetailRoom.ContactDetailType) adapterView.getItemAtPosition(i);
                switch (type) {
                    case MOBILE:
                        mobileField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        break;
                    case CARD:
                        cardField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        mobileField.setVisibility(View.INVISIBLE);
                        break;
                    case IBAN:
                        ibanField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        cardField.setVisibility(View.INVISIBLE);
                        mobileField.setVisibility(View.INVISIBLE);
                        break;
                    case DEPOSIT:
                        depositField.setVisibility(View.VISIBLE);
                        depositField.useDashSeparator();
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        mobileField.setVisibility(View.INVISIBLE);
                        break;
                    case LOAN:
                        depositField.setVisibility(View.VISIBLE);
                        depositField.useDotSeparator();
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        mobileField.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        descField = (SinaEditTextView) dialog.findViewById(R.id.desc);
        descField.setIcon(R.drawable.note);
        descField.applyIconStyle(getContext(), R.color.iconColor1);
        descField.setHint(getString(R.string.desc));
        descField.setMax(20);
        descField.getEditText().addTextChangedListener(descWatcher);

        // When the fragment has arguments, the prefill comes from the parcelable "contactDetail",
        // and the detailId lookup in the else branch never runs. This branch sets the value field
        // and spinner position.
        if (getArguments() != null) {
            contactDetail = getArguments().getParcelable("contactDetail");
            if (contactDetail != null) {
                switch (contactDetail.getType()) {
                    case MOBILE:
                        ibanField.setVisibility(View.INVISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        cardField.setVisibility(View.INVISIBLE);
                        // Each case hides the other value fields, passes the stored value to the
                        // field's setSelection, and moves the spinner to the matching index from
                        // the types list.
                        mobileField.setSelection(contactDetail.getValue());
                        mobileField.setVisibility(View.VISIBLE);
                        typeSpinner.setSelection(0);
                        break;
                    case CARD:
                        cardField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        cardField.setSelection(contactDetail.getValue());
                        typeSpinner.setSelection(2);
                        break;
                    case IBAN:
                        ibanField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setSelection(contactDetail.getValue());
                        typeSpinner.setSelection(3);
                        break;
                    case DEPOSIT:
                        depositField.setVisibility(View.VISIBLE);
                        depositField.useDashSeparator();
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        depositField.setSelection(contactDetail.getValue());
                        typeSpinner.setSelection(1);
                        break;
                    case LOAN:
                        depositField.setVisibility(View.VISIBLE);
                        depositField.useDotSeparator();
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        depositField.setSelection(contactDetail.getValue());
                        typeSpinner.setSelection(4);
                        break;
                }
            }
        } else if (detailId != null) {
            // Looks up the detail by id and uses only the first row. An empty result leaves the
            // dialog as for a new detail, though save still treats it as an edit because detailId
            // is non-null.
            List<ContactDetailRoom> details = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectById(detailId);
            if (details.size() > 0) {
                ContactDetailRoom deatil = details.get(0);
                // Title and description are restored only on this path.
                titleField.setText(deatil.getTitle());
                descField.setText(deatil.getDescription());
                switch (deatil.getType()) {
                    case MOBILE:
                        ibanField.setVisibility(View.INVISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        cardField.setVisibility(View.INVISIBLE);
                        mobileField.setSelection(0);
                        mobileField.setVisibility(View.VISIBLE);
                        mobileField.setSelection(deatil.getValue());
                        typeSpinner.setSelection(0);
                        break;
                    case CARD:
                        cardField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        cardField.setSelection(deatil.getValue());
                        typeSpinner.setSelection(2);
                        break;
                    case IBAN:
                        ibanField.setVisibility(View.VISIBLE);
                        depositField.setVisibility(View.INVISIBLE);
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setSelection(deatil.getValue());
                        typeSpinner.setSelection(3);
                        break;
                    case DEPOSIT:
                        depositField.setVisibility(View.VISIBLE);
                        depositField.useDashSeparator();
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        depositField.setSelection(deatil.getValue());
                        typeSpinner.setSelection(1);
                        break;
                    case LOAN:
                        depositField.setVisibility(View.VISIBLE);
                        depositField.useDotSeparator();
                        cardField.setVisibility(View.INVISIBLE);
                        ibanField.setVisibility(View.INVISIBLE);
                        depositField.setSelection(deatil.getValue());
                        typeSpinner.setSelection(4);
                        break;
                }
            }
        }

        // The save checks run in order, and the first failure sets an error on its field and
        // returns: empty title, then the selected type's value, then, for new details only, a
        // duplicate value.
        final SinaButton saveButton = (SinaButton) dialog.findViewById(R.id.exitYes);
        saveButton.setText(getString(R.string.contact_detail_save));
        saveButton.setIcon(R.drawable.save);
        saveButton.tintIcon(getContext(), R.color.iconColorWhite);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is passed to BankService as the enum constant's name, e.g. "CARD".
                final String name = ((ContactDetailRoom.ContactDetailType) typeSpinner.getSelectedItem()).name();
                final String title = titleField.getText().toString();
                final String desc = descField.getText().toString();
                if (title.length() == 0) {
                    titleField.setError(getString(R.string.error_empty));
                    return;
                }
                String value = "";
                // Type rules: mobile needs exactly 11 characters starting with "09", e.g.
                // "09123456789". Card needs a 19-character value as the field returns it, plus a
                // passing Luhn check with spaces removed. IBAN needs 26 characters. Deposit and
                // loan need only a non-empty value.
                switch ((ContactDetailRoom.ContactDetailType) typeSpinner.getSelectedItem()) {
                    case MOBILE:
                        if (mobileField.getText().length() <= 0) {
                            mobileField.setError(getString(R.string.error_empty));
                            return;
                        } else if (mobileField.getText().length() != 11 || !mobileField.getText().startsWith("09")) {
                            mobileField.setError(getString(R.string.error_invalid_mobile));
                            return;
                        }
                        value = mobileField.getText().toString();
                        break;
                    case CARD:
                        if (cardField.getValue().length() <= 0) {
                            cardField.setError(getString(R.string.error_empty));
                            return;
                        } else if (cardField.getValue().length() != 19) {
                            cardField.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        // Spaces are removed before the Luhn test and before storing, so the saved
                        // card value holds no spaces while the length test above counts them.
                        if (!AppUtils.isLuhnValid(cardField.getValue().replaceAll(" ", ""))) {
                            cardField.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        value = cardField.getValue().replaceAll(" ", "");
                        break;
                    case IBAN:
                        if (ibanField.getValue().length() <= 0) {
                            ibanField.setError(getString(R.string.error_empty));
                            return;
                        } else if (ibanField.getValue().length() != 26) {
                            ibanField.setError(getString(R.string.error_invalid_sheba_number));
                            return;
                        }
                        value = ibanField.getValue();
                        break;
                    case DEPOSIT:
                    case LOAN:
                        if (depositField.getValue().length() <= 0) {
                            depositField.setError(getString(R.string.error_empty));
                            return;
                        }
                        value = depositField.getValue();
                        break;
                }
                // A value that stays empty here stops the save without showing any error.
                if (value.equals("")) {
                    return;
                }
                // The duplicate scan runs only when adding. It compares the new value with every
                // stored detail of every contact and ignores type, so a number already saved under
                // any contact or type blocks the save.
                if (detailId == null) {
                    // test for duplicate
                    boolean haveDuplicate = false;
                    List<ContactDetailRoom> details = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().select();
                    for (ContactDetailRoom item : details) {
                        if (item.getValue().equals(value)) {
                            switch ((ContactDetailRoom.ContactDetailType) typeSpinner.getSelectedItem()) {
                                case MOBILE:
                                    mobileField.setError(getString(R.string.error_duplicate_phone_number));
                                    break;
                                case CARD:
                                    cardField.setError(getString(R.string.error_duplicate_card));
                                    break;
                                case IBAN:
                                    ibanField.setError(getString(R.string.error_duplicate_iban));
                                    break;
                                case DEPOSIT:
                                    depositField.setError(getString(R.string.error_duplicate_deposit));
                                    break;
                                case LOAN:
                                    depositField.setError(getString(R.string.error_duplicate_loan));
                                    break;
                            }
                            haveDuplicate = true;
                            break;
                        }
                    }
                    if (haveDuplicate) {
                        return;
                    }
                }
                // Copied into a final local so the anonymous task below can capture it.
                final String finalValue = value;
                // The loading state on the button lasts until one of the two main-thread callbacks
                // below calls showText.
                saveButton.showLoading();
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                Tasks.submitHigh(new PriorityTask() {

                    @Override
                    public void run() {
                        try {
                            // A detached fragment returns null from getActivity, so the task quits
                            // without saving.
                            if (getActivity() == null) {
                                return;
                            }
                            AppUtils.logDebug("detail === " + detailId + "   --  " + idContact);
                            // "-1" is passed as the detail id when adding, so the service gets a
                            // non-null id in both cases.
                            BankService.getInstance(getActivity()).addContactDetail(idContact, detailId != null ? detailId : "-1", title, finalValue, name, desc);
                            // On success the dialog closes, and loadContacts resyncs and redraws
                            // the list, replacing any filtered view with the full list.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    saveButton.showText();
                                    AppUtils.dismissDialog(getActivity());
                                    AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                                    loadContacts();
                                }
                            });// run on ui thread
                        } catch (final ConnectionException ex) {
                            // A ConnectionException keeps the dialog open with its inputs, shows
                            // the message and restores the button text, so the user can retry.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                    saveButton.showText();
                                }
                            });// run on ui thread
                        }
                    }
                });// submit on high priority
            }
        });

    }

    /**
     * Builds the add/edit dialog for a contact; a null idContact means add. On save it validates,
     * checks duplicates for new contacts, then calls BankService.addContact and syncContacts in a
     * submitted task. After a new contact is saved, the detail dialog opens straight away for the
     * id that addContact returned.
     */
    private void showContactForm(final String idContact) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_contact, true);

        SinaTextView titleView = (SinaTextView) dialog.findViewById(R.id.title);
        titleView.setTextColor(getResources().getColor(android.R.color.black));
        // The header text chooses between the add and edit strings by whether idContact is null.
        titleView.setText(getString(idContact == null ? R.string.add_contact : R.string.edit_contact));

        SinaTextView contactsView = (SinaTextView) dialog.findViewById(R.id.from_contacts);
        contactsView.setTextColor(getResources().getColor(R.color.color30));
        contactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the text and the icon start the phone contact picker with request code
                // 1000, which onActivityResult checks. When resolveActivity finds no picker, the
                // tap does nothing.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        });

        ((ImageView) dialog.findViewById(R.id.from_contacts_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        });

        // nameField, familyField and emailField are rebound here so the watchers and
        // onActivityResult write into this dialog.
        nameField = (SinaEditTextView) dialog.findViewById(R.id.name);
        nameField.setIcon(R.drawable.current_username);
        nameField.applyIconStyle(getContext(), R.color.iconColor1);
        nameField.setHint(getString(R.string.name));
        nameField.setMax(30);

        familyField = (SinaEditTextView) dialog.findViewById(R.id.family);
        familyField.setIcon(R.drawable.current_username);
        familyField.applyIconStyle(getContext(), R.color.iconColor1);
        familyField.setHint(getString(R.string.family));
        familyField.setMax(30);

        emailField = (SinaEditTextView) dialog.findViewById(R.id.email);
        emailField.setIcon(R.drawable.email);
        emailField.applyIconStyle(getContext(), R.color.iconColor1);
        emailField.setHint(getString(R.string.email));
        emailField.setMax(30);
        emailField.setLeftToRight();
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The watchers are attached to the inner EditText of each field, not to the wrapper view.
        nameField.getEditText().addTextChangedListener(nameWatcher);
        familyField.getEditText().addTextChangedListener(familyWatcher);
        emailField.getEditText().addTextChangedListener(emailWatcher);

        // Edit mode fills the three fields from the first stored row with this id; a missing row
        // leaves them blank.
        if (idContact != null) {
            List<ContactRoom> contacts = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().selectById(idContact);
            if (contacts.size() > 0) {
                ContactRoom contact = contacts.get(0);
                nameField.setText(contact.getName());
                familyField.setText(contact.getFamily());
                emailField.setText(contact.getEmail());
            }
        }

        final SinaButton saveButton = (SinaButton) dialog.findViewById(R.id.exitYes);
        saveButton.setText(getString(R.string.contact_save));
        saveButton.setIcon(R.drawable.save);
        saveButton.tintIcon(getContext(), R.color.iconColorWhite);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = nameField.getText().toString();
                final String family = familyField.getText().toString();
                final String email = emailField.getText().toString();
                // Name and family are required. Email is optional, but when present it must pass
                // AppUtils.isEmailValid.
                if (name.length() == 0) {
                    nameField.setError(getString(R.string.error_empty));
                    return;
                }
                if (family.length() == 0) {
                    familyField.setError(getString(R.string.error_empty));
                    return;
                }
                if (email.length() > 0 && !AppUtils.isEmailValid(email)) {
                    emailField.setError(getString(R.string.error_email_invalid));
                    return;
                }
                // Only new contacts are checked for duplicates. A duplicate means the exact same
                // name and family strings, and the error goes on the family field.
                if (idContact == null) {
                    // test for duplicate
                    boolean haveDuplicate = false;
                    List<ContactRoom> contacts = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().select();
                    for (ContactRoom item : contacts) {
                        if (item.getName().equals(name) && item.getFamily().equals(family)) {
                            familyField.setError(getString(R.string.error_duplicate_contacts));
                            haveDuplicate = true;
                            break;
                        }
                    }
                    if (haveDuplicate) {
                        return;
                    }
                }
                saveButton.showLoading();
                Tasks.submitHigh(new PriorityTask() {

                    @Override
                    public void run() {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            // The phone argument is always passed empty, and "-1" is passed as the
                            // id when adding. The returned id is used below to open the detail
                            // dialog.
                            final String id = BankService.getInstance(getActivity()).addContact(name, family, email, "", idContact != null ? idContact : "-1");
                            BankService.getInstance(getActivity()).syncContacts();
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    saveButton.showText();
                                    AppUtils.dismissDialog(getActivity());
                                    // updateList is called directly because syncContacts already
                                    // ran in this task, unlike the detail dialog, which calls
                                    // loadContacts.
                                    updateList(false);
                                    // For a new contact the flow continues straight into adding
                                    // its first detail, with the header built from name and
                                    // family.
                                    if (idContact == null) {
                                        showContactDetailDialog(name + " " + family, id, null);
                                    }
                                }
                            });// run on ui thread
                        } catch (final ConnectionException ex) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                    saveButton.showText();
                                }
                            });// run on ui thread
                        }
                    }
                });// submit on high priority
            }
        });

    }

    /**
     * Shows the progress bar, runs BankService.syncContacts in a high-priority task, then rebuilds
     * the list from the database on the main thread. On ConnectionException the list is not
     * rebuilt, so it keeps what it showed before, and the message is shown. Needs onCreateView to
     * have bound progressBar and, through updateList, the list views.
     */
    public void loadContacts() {
        // load contacts
        progressBar.setVisibility(View.VISIBLE);

        Tasks.submitHigh(new PriorityTask() {

            @Override
            public void run() {
                // A detached fragment has no activity to sync with or post back to, so the task
                // ends here.
                if (getActivity() == null) {
                    return;
                }
                try {
                    BankService.getInstance(getActivity()).syncContacts();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {

                        @Override
                        public void run() {
                            updateList(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });// run on ui thread
                } catch (final ConnectionException ex) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });// run on ui thread
                }
            }
        });//submit on high priority

    }

    /**
     * Asks for confirmation before deleting a whole contact. The yes handler closes the dialog,
     * shows progress, and in a task deletes, syncs and rebuilds the list.
     */
    @Override
    public void confirmDeleteContact(final String contact_id) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.contact_delete));

        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.contact_delete_desc));

        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));
        SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
        // The dialog is dismissed before the task starts, so progress shows on the list rather
        // than inside the dialog.
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
                progressBar.setVisibility(View.VISIBLE);
                Tasks.submitHigh(new PriorityTask() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Delete and sync run in this order before updateList reads the
                            // tables; a ConnectionException from either skips the rebuild.
                            BankService.getInstance(getActivity()).deleteContact(contact_id);
                            BankService.getInstance(getActivity()).syncContacts();
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    updateList(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });// run on ui thread
                        } catch (final ConnectionException ex) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                }
                            });// run on ui thread
                        }
                    }
                });//submit on high priority
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Opens the detail dialog for an existing detail. The 20-detail limit in addContactDetail is
     * not applied on this path.
     */
    @Override
    public void editContactDetail(String title, final String contactId, final String detailId) {
        showContactDetailDialog(title, contactId, detailId);
    }

    /**
     * Enforces a limit of 20 details per contact, counted from the local detail table, before
     * opening the detail dialog in add mode.
     */
    @Override
    public void addContactDetail(final String name, final String idContact) {
        // Check for max contact detail
        if (HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByIdContact(idContact).size() >= 20) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_max_number_of_contacts_Details), Toast.LENGTH_LONG);
            return;
        }
        showContactDetailDialog(name, idContact, null);
    }

    /**
     * Rebuilds the visible list. With filter false it reloads both tables, joins each detail to
     * its contact where contactId equals the contact's uid, and toggles the list, search box and
     * empty view by whether any contact exists. With filter true it only shows filteredContacts,
     * leaving the search box and empty view as they are. Every call builds a new adapter pair.
     */
    public void updateList(boolean filter) {
        if (!filter) {
            List<ContactRoom> contactsData = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().select();
            List<ContactDetailRoom> details = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().select();
            contacts.clear();
            for (ContactRoom item : contactsData) {
                List<ContactDetailBeanRoom> subItems = new ArrayList<>();
                for (ContactDetailRoom detail : details) {
                    // The join scans all details once per contact, so the cost grows with the
                    // number of contacts times the number of details.
                    if (detail.getContactId().equals(item.getUid())) {
                        subItems.add(new ContactDetailBeanRoom(detail.getContactId(), detail.getUid(), detail.getType(), detail.getValue(), detail.getTitle(), detail.getDescription()));
                    }
                }
                contacts.add(new ContactBeanRoom(item.getUid(), item.getName(), item.getFamily(), item.getEmail(), item.getPhone(), subItems));
            }
            // The search box is hidden together with the list when there are no contacts, so an
            // empty list offers nothing to search.
            if (contacts.size() > 0) {
                AppUtils.logDebug("size = " + contacts.size());
                final ContactListAdapter adapter = new ContactListAdapter(getActivity(), contacts, this);

                // Wraps the adapter so that tapping a row's toggle view expands that row's view
                // with id expandable.
                final SlideExpandableListAdapter animationAdapter = new SlideExpandableListAdapter(
                        adapter, R.id.toggle, R.id.expandable, null);

                listView.setAdapter(animationAdapter);
                listView.setVisibility(View.VISIBLE);
                searchField.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.INVISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                searchField.setVisibility(View.INVISIBLE);
            }
        } else {
            // On filter mode
            if (filteredContacts.size() > 0) {
                AppUtils.logDebug("size = " + filteredContacts.size());
                final ContactListAdapter adapter = new ContactListAdapter(getActivity(), filteredContacts, this);

                final SlideExpandableListAdapter animationAdapter = new SlideExpandableListAdapter(
                        adapter, R.id.toggle, R.id.expandable, null);

                listView.setAdapter(animationAdapter);
                listView.setVisibility(View.VISIBLE);
            } else {
                // An empty filter result hides the list but leaves the empty view hidden, so the
                // screen shows just the search box.
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reopens the contact form in edit mode for this id.
     */
    @Override
    public void editContact(final String contactId) {
        showContactForm(contactId);
    }

    /**
     * Same confirm-then-task flow as confirmDeleteContact, but for one detail; the dialog text
     * reuses the contact delete strings.
     */
    @Override
    public void confirmDeleteContactDetail(final String contactId, final String detailId) {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.contact_delete));

        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.contact_delete_desc));

        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));
        SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
                progressBar.setVisibility(View.VISIBLE);
                Tasks.submitHigh(new PriorityTask() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // The service takes both ids; the sync runs after the delete and
                            // before the list is rebuilt.
                            BankService.getInstance(getActivity()).deleteContactDetail(contactId, detailId);
                            BankService.getInstance(getActivity()).syncContacts();
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    updateList(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });// run on ui thread
                        } catch (final ConnectionException ex) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                }
                            });// run on ui thread
                        }
                    }
                });//submit on high priority
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }


    /**
     * Tab callback registered in onCreateView. Position 0 triggers a fresh sync and reload; other
     * positions do nothing.
     */
    @Override
    public void onPositionChanged(int position) {
        if (position == 0) {
            loadContacts();
        }
    }

    /**
     * Handles the phone contact picker started from the contact form. Only request code 1000 with
     * RESULT_OK and a data Uri is handled, and the first row of the query fills the form fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri contactData = data.getData();
                // Projection columns are read below by name through getColumnIndex.
                String[] FILTER = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.NUMBER};

                Cursor cursor = getActivity().getContentResolver().query(contactData, FILTER, null, null, null);
                if (cursor != null) {
                    try {
                    if (cursor.moveToFirst()) {
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        number = number.replaceAll("[^\\d]", "");
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        nameField.setText(name);
                        // The family field receives the phone entry's LABEL column, and the email
                        // field is cleared.
                        String family = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        familyField.setText(family);
                        String email = "";
                        emailField.setText(email);
                    }
                    } finally {
                        // The finally block closes the cursor even when reading a column throws.
                        cursor.close();
                    }
                }

            }
        }
    }

    /**
     * Inflates the layout, binds and configures every view, registers the tab listener and starts
     * the first load. loadContacts must stay after the bindings, since it touches progressBar and,
     * through updateList, listView, searchField and noDataView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragment = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = (ListView) fragment.findViewById(R.id.listview);

        searchField = (SinaEditTextView) fragment.findViewById(R.id.search_edittext);
        searchField = (SinaEditTextView) fragment.findViewById(R.id.search_edittext);
        searchField.setHint(getString(R.string.search));
        searchField.setIcon(R.drawable.log_search);
        searchField.applyIconStyle(getContext(), R.color.iconColor1);
        // The keyboard's action key is set to search, which the listener below turns into a
        // filterContacts call.
        searchField.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the search action filters and hides the keyboard. Returning true consumes
                // it; other actions fall through to default handling.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    filterContacts();
                    AppUtils.hideKeyboard(fragment);
                    return true;
                }
                return false;
            }
        });

        // Typing does not filter; this watcher only restores the full list once the box is
        // emptied.
        searchField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (searchField.getEditText().length() <= 0) {
                    updateList(false);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });

        noDataView = (RelativeLayout) fragment.findViewById(R.id.no_data);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadContacts();
            }
        });

        progressBar = (CircularProgress) fragment.findViewById(R.id.progressbar);
        // Starts GONE, and loadContacts makes it visible at the end of this method.
        progressBar.setVisibility(View.GONE);

        addButton = (FloatingActionButton) fragment.findViewById(R.id.fab);
        // Opening the form for a new contact is refused once the contact table holds 1000 or more
        // rows.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check for max contact
                if (HamrahBankSinaApplication.getInstance().getDatabase().contactDao().select().size() >= 1000) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_max_number_of_contacts), Toast.LENGTH_LONG);
                    return;
                }
                showContactForm(null);
            }
        });


        // Hides the add button while scrolling down and shows it while scrolling up, comparing the
        // first visible row with the last value seen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0, the first visible row of an unscrolled list.
            private int previousFirstVisibleItem = 0;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (previousFirstVisibleItem < firstVisibleItem) {

                    // Scroll Down
                    if (addButton.isShown()) {
                        addButton.hide();
                    }
                }

                if (previousFirstVisibleItem > firstVisibleItem) {

                    // Scroll Up
                    if (!addButton.isShown()) {
                        addButton.show();
                    }
                }


                // Stored after both checks so the next callback compares against this position; an
                // unchanged position changes nothing.
                previousFirstVisibleItem = firstVisibleItem;
            }

        });
        showOnlyMenuIcon(R.drawable.ic_refresh);
        // Registers this fragment for onPositionChanged.
        setTabListener(this);
        loadContacts();
        // showContactDetailDialog also rereads this argument before using it.
        if (getArguments() != null) {
            contactDetail = getArguments().getParcelable("contactDetail");
        }
        return fragment;
    }

}
