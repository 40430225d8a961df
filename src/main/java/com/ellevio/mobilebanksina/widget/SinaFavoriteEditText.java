/*
 * An auto-complete input that styles itself, reads its text aloud through CGataTTS when it gains
 * focus, swaps its background on focus changes and opens its suggestion list on every touch.
 * setType chooses a suggestion source by integer code and submits a PriorityTask with
 * Tasks.submitHigh. The task queries the application's Room database, builds a
 * ContactDetailSearchAdapter or FavoriteAdapter, and then posts to Tasks.runOnMainThread, where
 * the adapter and an item-click listener are installed. A click passes the chosen value and the
 * same type code to the CodeCallback from setFavoriteSelectionListener. That callback is called
 * without a null check, so it must be set before the user can pick an item.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.ContactDetailSearchAdapter;
import com.ellevio.mobilebanksina.adapter.FavoriteAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.CodeCallback;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.ErrorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Final subclass of the support-library auto-complete view; the styling and listeners applied in
 * initialize are shared by all three constructors.
 */
public final class SinaFavoriteEditText extends AppCompatAutoCompleteTextView {

    /**
     * Kept so the database tasks can build adapters and post back to the main thread; each task
     * returns early if it is null.
     */
    private Context context;
    /**
     * adapter is assigned only by type 1 and depositAndLoanAdapter only by type 0; for every other
     * type both fields keep their earlier value, which may be null.
     */
    private ContactDetailSearchAdapter adapter, depositAndLoanAdapter;


    /**
     * Receives (value, type) on every item click in each branch of setType; every click handler
     * dereferences it directly.
     */
    private CodeCallback favoriteSelectionListener;

    public SinaFavoriteEditText(Context context) {
        super(context);
        initialize(context);

    }

    public SinaFavoriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SinaFavoriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Called by all three constructors, so a view created in code and one inflated from XML get
     * the same colour, typeface, background, listeners and drop-down width.
     */
    private void initialize(Context context) {
        this.context = context;
        setTextColor(getResources().getColor(R.color.color4));
        setTypeface(AppUtils.getSansTypeface(context));
        setBackgroundResource(R.drawable.edittext_unfocused_background);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Speaks the current text on gaining focus; with empty text it speaks an empty
                // string.
                if (hasFocus) {
                    CGataTTS.getInstance().speak(getText().toString());
                    SinaFavoriteEditText.this.setBackgroundResource(R.drawable.edittext_focused_background);
                } else {
                    // Calls the framework's setError(CharSequence) on purpose: a plain
                    // setError(null) would resolve to the String overload below, which would wrap
                    // null in font tags and request focus again.
                    SinaFavoriteEditText.super.setError(null);
                    SinaFavoriteEditText.this.setBackgroundResource(R.drawable.edittext_unfocused_background);
                }
            }
        });
        // Opens the suggestion list on every touch event, including moves and ups.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDropDown();
                // Returning false leaves the touch unconsumed, so normal cursor placement and
                // focus handling still run after the list opens.
                return false;
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Tests the actionId argument delivered by the editor. Returning
                // true consumes the action, so default handling is skipped.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });
        // Drop-down is 90% of the screen width, truncated to int; for a 1080-pixel width this
        // gives 972.
        setDropDownWidth((int) ((AppUtils.getScreenSize().width * 0.9)));
        // Replacing the filters with an empty array removes every InputFilter, including a length
        // limit set from layout XML, so no length cap applies.
        setFilters(new InputFilter[]{});
    }

    /**
     * Overrides AutoCompleteTextView.getAdapter but returns only the type-1 field, not the adapter
     * currently bound; after setType(4) it still returns the earlier card adapter or null.
     */
    @Override
    public ContactDetailSearchAdapter getAdapter() {
        return adapter;
    }

    public ContactDetailSearchAdapter getDepositAndLoanAdapter() {
        return depositAndLoanAdapter;
    }

    /**
     * Overload for String messages. The text is wrapped in a red font tag, parsed by
     * Html.fromHtml, and covered end to end with an ErrorSpan before it is passed to the framework
     * error display.
     */
    public void setError(String errorMessage) {
        errorMessage = "<font color='red'>" + errorMessage + "</font>";
        SpannableString spannableString = new SpannableString(Html.fromHtml(errorMessage));
        spannableString.setSpan(new ErrorSpan(false), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setError(spannableString);
        // Taking focus keeps the error visible; the focus listener clears the error as soon as
        // focus leaves.
        SinaFavoriteEditText.this.requestFocus();
    }

    public void setFavoriteSelectionListener(CodeCallback favoriteSelectionListener) {
        this.favoriteSelectionListener = favoriteSelectionListener;
    }

    /**
     * Takes a String only and forwards it to the framework setText.
     */
    public void setText(String text) {
        super.setText(text);
    }

    /**
     * Negative codes collapse the list, codes 0 to 8 pick a data source, and any other code
     * changes nothing. Each call submits a new task and replaces the adapter and click listener
     * when it finishes. If two calls overlap, the task that finishes last decides what is shown.
     */
    public void setType(final int type) {
        // Skipped in the layout editor preview, where the application instance and its database
        // are not available.
        if (isInEditMode()) return;
        if (type < 0) {
            // A drop-down height of 0 hides the suggestions but leaves any earlier adapter bound.
            setDropDownHeight(0);
            return;
        }
        // Each type loads its suggestions in the background and binds them on the main thread
        PriorityTask MyPriorityTask = null;
        // Type 0 lists DEPOSIT contact details; its adapter is stored in depositAndLoanAdapter so
        // getDepositAndLoanAdapter can expose it.
        if (type == 0) {
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {


                    final List<ContactDetailRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByType(ContactDetailRoom.ContactDetailType.DEPOSIT.name());
                    if (context == null) return;
                    // Unlike the other contact-detail adapters, this one is built with an extra
                    // true argument.
                    depositAndLoanAdapter = new ContactDetailSearchAdapter(context, R.layout.row_spinner3, list, true);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            SinaFavoriteEditText.this.setAdapter(depositAndLoanAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                                    AppUtils.logDebug("selected pos = " + position);
                                    AppUtils.logDebug("selected pos number = " + list.get(position).getValue());
                                    // The value comes from the adapter's getRoom at the clicked
                                    // position rather than from the unfiltered list.
                                    String number = depositAndLoanAdapter.getRoom(position).getValue();
                                    favoriteSelectionListener.onCodeEntered(number, type);
                                }
                            });
                        }
                    });
                }
            };
        } else if (type == 6) {
            // Type 6 lists LOAN contact details, the source used by the loan number view.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    final List<ContactDetailRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByType(ContactDetailRoom.ContactDetailType.LOAN.name());
                    if (context == null) return;
                    final ContactDetailSearchAdapter contactAdapter = new ContactDetailSearchAdapter(context, R.layout.row_spinner3, list);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {

                            SinaFavoriteEditText.this.setAdapter(contactAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    // Positions at or beyond the loaded list size are ignored, so
                                    // such a click calls no callback.
                                    if (pos < list.size()) {
                                        String number = contactAdapter.getRoom(pos).getValue();
                                        favoriteSelectionListener.onCodeEntered(number, type);
                                    }
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 7) {
            // Type 7 lists MOBILE contact details and then appends every favorite mobile, with no
            // duplicate check.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    final List<ContactDetailRoom> contactDetailRooms = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByType(ContactDetailRoom.ContactDetailType.MOBILE.name());
                    if (context == null) return;
                    final List<FavoriteRoom> mobilelist = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectMobiles();
                    if (mobilelist.size() > 0)
                        for (FavoriteRoom room : mobilelist) {
                            // Each favorite becomes a MOBILE ContactDetailRoom carrying the
                            // favorite's number and name, using the same "-1" first argument as
                            // the card rows.
                            contactDetailRooms.add(new ContactDetailRoom("-1", "", ContactDetailRoom.ContactDetailType.MOBILE.name(), room.getNumber(), room.getName(), ""));
                        }
                    final ContactDetailSearchAdapter contactAdapter = new ContactDetailSearchAdapter(context, R.layout.row_spinner3, contactDetailRooms);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {

                            SinaFavoriteEditText.this.setAdapter(contactAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    // Reads the row from the adapter view, so the value matches
                                    // the item that was clicked even when the list is filtered.
                                    ContactDetailRoom room = (ContactDetailRoom) parent.getItemAtPosition(pos);
                                    favoriteSelectionListener.onCodeEntered(room.getValue(), type);
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 2) {
            // Type 2 lists IBAN contact details and reports the row's stored value unchanged.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    final List<ContactDetailRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByType(ContactDetailRoom.ContactDetailType.IBAN.name());
                    if (context == null) return;
                    final ContactDetailSearchAdapter contactAdapter = new ContactDetailSearchAdapter(context, R.layout.row_spinner3, list);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            SinaFavoriteEditText.this.setAdapter(contactAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                                    AppUtils.logDebug("selected pos = " + position);
                                    AppUtils.logDebug("selected pos number = " + list.get(position).getValue());
                                    String number = contactAdapter.getRoom(position).getValue();
                                    favoriteSelectionListener.onCodeEntered(number, type);
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 1) {
            // Type 1 merges CARD contact details with favorite cards and with card-service cards
            // whose isSrc is false. A favorite is added only if its digits match no row already in
            // the list.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    List<ContactDetailRoom> contactDetailRooms = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByType(ContactDetailRoom.ContactDetailType.CARD.name());
                    if (context == null) return;
                    List<FavoriteRoom> cardlist = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCards();
                    List<FavoriteRoom> finalList = new ArrayList<FavoriteRoom>(cardlist);
                    List<FavoriteRoom> cardservicecards = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCards();
                    // Only non-source card-service cards are added here; source cards are listed
                    // by type 3.
                    for (FavoriteRoom room : cardservicecards) {
                        if (!room.isSrc()) finalList.add(room);
                    }
                    for(FavoriteRoom room:finalList) {
                        boolean exist=false;
                        for (ContactDetailRoom roomdetail:contactDetailRooms) {
                            // Compares digits only, so "6037 9911 2345 6789" and
                            // "6037-9911-2345-6789" count as the same card. Rows added earlier in
                            // this loop are also checked, so a card present in both favorite lists
                            // is added once. Each inner loop ends before the add, so the list is
                            // never modified while it is being iterated.
                            if (AppUtils.stripNonDigits(roomdetail.getValue()).equals(AppUtils.stripNonDigits(room.getNumber()))){
                                exist=true;
                                break;
                            }
                        }
                        // Rows added from favorites get id "-1" and their number formatted by
                        // spaceEvery4.
                        if (exist==false) contactDetailRooms.add(new ContactDetailRoom("-1", "", ContactDetailRoom.ContactDetailType.CARD.name(), AppUtils.spaceEvery4(room.getNumber()), room.getName(), ""));
                    }
                    // Stored in the adapter field so getAdapter returns the card list.
                    adapter = new ContactDetailSearchAdapter(context, R.layout.row_spinner3, contactDetailRooms);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            // Suggestions start filtering after one typed character instead of the
                            // framework default of two.
                            SinaFavoriteEditText.this.setThreshold(1);
                            SinaFavoriteEditText.this.setAdapter(adapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    // Removes the spaces added by spaceEvery4, so "6037 9911 2345
                                    // 6789" is reported as "6037991123456789".
                                    String number = adapter.getRoom(pos).getValue().replaceAll(" ", "");
                                    favoriteSelectionListener.onCodeEntered(number, type);
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 3) {
            // Type 3 lists card-service cards whose isSrc is true and reports each number
            // formatted with spaceEvery4, unlike type 1, which strips spaces.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCards();
                    List<FavoriteRoom> srcCardList = new ArrayList<FavoriteRoom>();
                    for (FavoriteRoom room : list) {
                        // The source filter runs before the context check, so the database work is
                        // done even when it then returns early.
                        if (room.isSrc()) srcCardList.add(room);
                    }
                    if (context == null) return;
                    final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(context, R.layout.row_spinner3, srcCardList);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            SinaFavoriteEditText.this.setAdapter(favoriteAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    FavoriteRoom room = (FavoriteRoom) parent.getItemAtPosition(pos);
                                    favoriteSelectionListener.onCodeEntered(AppUtils.spaceEvery4(room.getNumber()), type);
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 4) {
            // Type 4 lists every favorite bill and reports its number unchanged.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                    if (context == null) return;
                    final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(context, R.layout.row_spinner3, list);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            SinaFavoriteEditText.this.setAdapter(favoriteAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    FavoriteRoom room = (FavoriteRoom) parent.getItemAtPosition(pos);
                                    AppUtils.logDebug("billll = " + room.getNumber());
                                    favoriteSelectionListener.onCodeEntered(room.getNumber(), type);
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 5) {
            // Type 5 merges favorite cards and non-source card-service cards like type 1, but
            // without contact details or duplicate removal, and reports numbers with spaces added.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    List<FavoriteRoom> cardlist = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCards();
                    List<FavoriteRoom> finalList = new ArrayList<FavoriteRoom>(cardlist);
                    List<FavoriteRoom> cardservicecards = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCards();
                    for (FavoriteRoom room : cardservicecards) {
                        if (!room.isSrc()) finalList.add(room);
                    }
                    if (context == null) return;
                    final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(context, R.layout.row_spinner3, finalList);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            SinaFavoriteEditText.this.setAdapter(favoriteAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    FavoriteRoom room = (FavoriteRoom) parent.getItemAtPosition(pos);
                                    favoriteSelectionListener.onCodeEntered(AppUtils.spaceEvery4(room.getNumber()), type);
                                }
                            });

                        }
                    });
                }
            };
        } else if (type == 8) {
            // Type 8 keeps only the favorite bills for which AppUtils.isBillOfType9 returns true
            // and reports their raw numbers.
            MyPriorityTask = new PriorityTask() {
                @Override
                public void run() {
                    List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                    List<FavoriteRoom> newlist = new ArrayList<FavoriteRoom>();
                    for (FavoriteRoom room : list) {
                        if (AppUtils.isBillOfType9(room.getNumber(), context)) newlist.add(room);
                    }
                    if (context == null) return;
                    final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(context, R.layout.row_spinner3, newlist);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            SinaFavoriteEditText.this.setAdapter(favoriteAdapter);
                            SinaFavoriteEditText.this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                                    FavoriteRoom room = (FavoriteRoom) parent.getItemAtPosition(pos);
                                    favoriteSelectionListener.onCodeEntered(room.getNumber(), type);
                                }
                            });

                        }
                    });
                }
            };
        }
        // Non-negative codes outside 0 to 8 leave MyPriorityTask null, so nothing is submitted and
        // the current adapter stays.
        if (MyPriorityTask == null) return;
        // Queued with high priority; the adapter is swapped only when the task runs its
        // main-thread step.
        Tasks.submitHigh(MyPriorityTask);
    }


}
