/*
 * Turns a list of saved favorites (deposits, loans, IBANs, mobile numbers, cards and bills) into
 * list rows, using one of three row layouts chosen by the layout resource passed to the
 * constructor. getView inflates or reuses a row and takes the favorite at the given position. It
 * then fills the row's texts and icon according to the layout and the favorite's type, with
 * AppUtils deriving bank names, bank, bill and operator icons, and grouped card numbers. In the
 * two removable layouts, a remove button opens a confirmation dialog whose yes handler deletes the
 * entry from the Room database, removes it from the list the adapter shares with its superclass,
 * and refreshes the rows. A layout other than the three handled ones is inflated but never filled.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

/**
 * Adapter over FavoriteRoom entries. ArrayAdapter keeps the list handed to its constructor as its
 * backing data, and this class keeps the same reference, so removing an item through favorites
 * also lowers the count the superclass reports to the list view.
 */
public final class FavoriteAdapter extends ArrayAdapter<FavoriteRoom> {

    /**
     * Used both as the layout to inflate and as the selector in getView's switch. Rows are only
     * filled when it equals row_spinner3, row_favorite_bill or row_favourite.
     */
    private int layoutResource;
    /**
     * Used for the inflater, colors, strings and the confirmation dialogs. AppUtils.createDialog
     * and AppUtils.dismissDialog both receive this context, not a view.
     */
    private Context context;
    /**
     * The same list object given to super, not a copy, so the caller's list also loses entries
     * when a favorite is deleted from a row.
     */
    private List<FavoriteRoom> favorites;

    /**
     * Stores the arguments as given. The list must stay the one passed to super, because the
     * delete handlers remove from favorites and then rely on notifyDataSetChanged to make the
     * superclass count shrink.
     */
    public FavoriteAdapter(Context _context, int _layoutResource, List<FavoriteRoom> _favorites) {
        super(_context, _layoutResource, _favorites);
        this.layoutResource = _layoutResource;
        this.context = _context;
        this.favorites = _favorites;
    }

    /**
     * Builds one row. The outer switch picks the filling code by layout, and inside the richer
     * layouts a second switch picks texts and icon by the favorite's type. Every path returns the
     * same convertView, whether it was inflated here or reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused row keeps whatever the previous binding set on it, such as texts, icon,
        // padding, visibility and listeners. Any field a branch below does not write therefore
        // shows the earlier position's value.
        if (convertView == null) {
            // The inflater comes from the stored context rather than from the parent view.
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing parent with attachToRoot false lets the row's layout params resolve against
            // the list, while leaving it to the list view to add the row.
            convertView = layoutInflater.inflate(layoutResource, parent, false);
        }
        // Position indexes the shared list, so it must be below favorites.size(). That holds
        // because the superclass count comes from the same list. Declared final so the click
        // listeners below can capture it.
        final FavoriteRoom favorite = favorites.get(position);

        switch (layoutResource) {

            // Compact row with no remove button: text1 holds the number, text2 the name or title
            // with an optional bank name, and logo the icon.
            case R.layout.row_spinner3:

                SinaTextView textView1 = (SinaTextView) convertView.findViewById(R.id.text1);
                // Black is forced on every bind, so a reused row never keeps another text color.
                textView1.setTextColor(context.getResources().getColor(android.R.color.black));
                SinaTextView textView4 = (SinaTextView) convertView.findViewById(R.id.text2);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.logo);

                // Raw number first. The two card types overwrite it with a grouped form, and BILL
                // writes the same value again.
                textView1.setText(favorite.getNumber());

                // Switches on the enum type. A null type would throw NullPointerException here. A
                // type without a case leaves text2 and logo as they were before this bind.
                switch (favorite.getType()) {
                    case DEPOSIT:
                    case LOAN:
                        // Deposits and loans get a fixed suffix and the app logo. Background and
                        // padding are left untouched here, unlike the branches that show a bank
                        // icon.
                        textView4.setText(favorite.getName() + " - سینا");
                        imageView.setImageResource(R.drawable.logo);
                        break;
                    case IBAN:
                        String iban = favorite.getNumber();
                        // The bank name is derived from the IBAN text. Null means no bank was
                        // recognized, so only the name is shown and the fallback icon is used.
                        String ibanBank = AppUtils.getBankNameFromIban(iban);
                        if (ibanBank != null)
                            textView4.setText(favorite.getName() + " - " + ibanBank);
                        else
                            textView4.setText(favorite.getName());
                        // A result of 0 from getBankIcon means there is no icon for that bank.
                        // When an icon exists, the background and padding are cleared so the bank
                        // logo fills the view. For example, a recognized bank with a nonzero icon
                        // takes the first branch, and an unknown IBAN gives null and falls to
                        // deposit_detail_shaba.
                        if (ibanBank != null && AppUtils.getBankIcon(ibanBank) != 0) {
                            imageView.setImageResource(AppUtils.getBankIcon(ibanBank));
                            imageView.setBackgroundResource(0);
                            imageView.setPadding(0, 0, 0, 0);
                        } else {
                            imageView.setImageResource(R.drawable.deposit_detail_shaba);
                        }
                        break;
                    // This layout shows the generic mobile icon and does no operator lookup,
                    // unlike the row_favourite layout below.
                    case MOBILE:
                        textView4.setText(favorite.getName());
                        imageView.setImageResource(R.drawable.mobile);

                        break;
                    case CARD:
                    case CARDSERVICE_CARD:
                        // The grouped number from spaceEvery4 replaces the raw number set above.
                        // The ungrouped number is still the one passed to getBankNameFromCard.
                        textView1.setText(AppUtils.spaceEvery4(favorite.getNumber()));
                        // Card and card-service favorites share this path. The bank name and icon
                        // follow the same null and zero rules as the IBAN case, with card_detail
                        // as the fallback.
                        String bankName = AppUtils.getBankNameFromCard(favorite.getNumber());
                        if (bankName != null)
                            textView4.setText(favorite.getName() + " - " + bankName);
                        else
                            textView4.setText(favorite.getName());
                        if (bankName != null && AppUtils.getBankIcon(bankName) != 0) {
                            imageView.setImageResource(AppUtils.getBankIcon(bankName));
                            imageView.setBackgroundResource(0);
                            imageView.setPadding(0, 0, 0, 0);
                        } else {
                            imageView.setImageResource(R.drawable.card_detail);
                        }
                        break;
                    // Bills show their title in text2, not their name, and the icon is chosen from
                    // the bill number with the context.
                    case BILL:
                        String bill = favorite.getNumber();
                        // The null check comes first, so getBillIcon is never called with a null
                        // number.
                        if (bill != null && AppUtils.getBillIcon(bill, context) != 0) {
                            imageView.setImageResource(AppUtils.getBillIcon(bill, context));
                            imageView.setBackgroundResource(0);
                            imageView.setPadding(0, 0, 0, 0);
                        } else {
                            imageView.setImageResource(R.drawable.billid2);
                        }
                        textView1.setText(favorite.getNumber());
                        textView4.setText(favorite.getTitle());
                        break;

                }
                // Called after the type switch, so it runs for every type in this layout,
                // including types that had no case.
                textView1.markInitialized();
                textView4.markInitialized();
                break;
            // Bill row: title, description and number each get their own text view, and the remove
            // button always opens the delete dialog.
            case R.layout.row_favorite_bill:
                SinaTextView textView3 = (SinaTextView) convertView.findViewById(R.id.textView1);
                // As in the compact layout, the first text is forced black on every bind.
                textView3.setTextColor(context.getResources().getColor(android.R.color.black));
                SinaTextView text2 = (SinaTextView) convertView.findViewById(R.id.textView3);
                SinaTextView textView5 = (SinaTextView) convertView.findViewById(R.id.textView4);
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView);
                ImageView removeBTN = (ImageView) convertView.findViewById(R.id.removeButton);
                // The number goes to a separate view from the title and description. None of them
                // is checked for null before being set.
                textView5.setText(favorite.getNumber());
                textView3.setText(favorite.getTitle());
                text2.setText(favorite.getDescription());


                // Same icon rule as bills elsewhere: a null number or a 0 from getBillIcon falls
                // back to billid2. Otherwise the background and padding are cleared.
                if (favorite.getNumber() != null && AppUtils.getBillIcon(favorite.getNumber(), context) != 0) {
                    imageView2.setImageResource(AppUtils.getBillIcon(favorite.getNumber(), context));
                    imageView2.setBackgroundResource(0);
                    imageView2.setPadding(0, 0, 0, 0);
                } else {
                    imageView2.setImageResource(R.drawable.billid2);
                }


                // setOnClickListener replaces any listener left from an earlier bind, so on a
                // reused row the button acts on the favorite captured on this bind, not on the old
                // one.
                removeBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new dialog is built on each click from dialog_general. The title comes
                        // from a string resource, and the body is filled below.
                        Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                        SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                        dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                        SinaTextView body = info.findViewById(R.id.delete_desc);
                        body.setText("آیا می\u200cخواهید قبض\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                        SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                        // Only the confirm button is recolored. The cancel button keeps its layout
                        // styling.
                        yes.setTextColor(context.getResources().getColor(R.color.color8));
                        SinaTextView no = info.findViewById(R.id.no);

                        // Confirm runs four steps in order: delete the row from the database,
                        // remove the object from the shared list, tell the adapter the data
                        // changed, then close the dialog. Without the list removal and the notify,
                        // the row would stay on screen until the list is reloaded.
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The DAO delete is called directly inside the click handler, and
                                // the next steps run only after it returns.
                                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                // List.remove(Object) drops the first element equal to this
                                // favorite. The superclass count shrinks with it because the list
                                // is shared.
                                favorites.remove(favorite);
                                notifyDataSetChanged();
                                // The dialog is closed through AppUtils with the context, not by
                                // calling dismiss on info.
                                AppUtils.dismissDialog(context);
                            }
                        });
                        // Cancel only closes the dialog and leaves the database and the list
                        // untouched.
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(context);
                            }
                        });
                    }
                });
                break;
            // Favorite row with a remove button. Each type case sets its own text, icon and delete
            // listener, and the dialog body names the item kind.
            case R.layout.row_favourite:
                SinaTextView textView2 = (SinaTextView) convertView.findViewById(R.id.textView1);
                textView2.setTextColor(context.getResources().getColor(android.R.color.black));
                SinaTextView text = (SinaTextView) convertView.findViewById(R.id.textView3);
                ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView);
                ImageView removeButton = (ImageView) convertView.findViewById(R.id.removeButton);
                // The visibility is reset on every bind because the CARD case hides the button.
                // Without this reset, a reused row that last showed a card would keep the button
                // hidden for other types.
                removeButton.setVisibility(View.VISIBLE);
                // Raw number by default. The two card cases overwrite it with the grouped form.
                textView2.setText(favorite.getNumber());

                // Unlike the compact layout, every type here also sets its own remove listener. A
                // type without a case keeps the listener and icon from the row's previous bind.
                switch (favorite.getType()) {
                    case DEPOSIT:
                        // Deposits show the name with a fixed suffix and the app logo, with the
                        // background and padding cleared.
                        text.setText(favorite.getName() + " - " + "سینا");
                        imageView1.setImageResource(R.drawable.logo);
                        imageView1.setBackgroundResource(0);
                        imageView1.setPadding(0, 0, 0, 0);


                        // The listener captures this bind's favorite. The confirm handler deletes
                        // it from the database and the shared list, then refreshes the rows.
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                // The dialog body places the deposit number between the fixed
                                // question phrases, each on its own line.
                                body.setText("آیا میخواهید سپرده\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });
                        break;
                    case BILL:
                        // In this layout the bill row shows the name, whereas the compact and bill
                        // layouts show the title.
                        text.setText(favorite.getName());

                        // The number is checked for null before getBillIcon is called. A result of
                        // 0 falls back to billid2.
                        if (favorite.getNumber() != null && AppUtils.getBillIcon(favorite.getNumber(), context) != 0) {
                            imageView1.setImageResource(AppUtils.getBillIcon(favorite.getNumber(), context));
                            imageView1.setBackgroundResource(0);
                            imageView1.setPadding(0, 0, 0, 0);
                        } else {
                            imageView1.setImageResource(R.drawable.billid2);
                        }

                        // Same delete flow as the other types. Only the wording of the dialog body
                        // changes with the kind of item.
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                body.setText("آیا می\u200cخواهید قبض\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });
                        break;
                    case LOAN:
                        // Loans are drawn like deposits, with the fixed suffix and the app logo.
                        // The delete dialog uses a loan-specific phrase.
                        text.setText(favorite.getName() + " - " + "سینا");
                        imageView1.setImageResource(R.drawable.logo);
                        imageView1.setBackgroundResource(0);
                        imageView1.setPadding(0, 0, 0, 0);

                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                body.setText("آیا می\u200cخواهید تسهیلات\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });
                        break;
                    case MOBILE:
                        // The operator icon is looked up from the number alone, without the
                        // context the bill lookup needs.
                        text.setText(favorite.getName());
                        // getOperatorIcon returning 0 means no operator logo; the generic mobile
                        // icon is shown instead.
                        if (favorite.getNumber() != null && AppUtils.getOperatorIcon(favorite.getNumber()) != 0) {
                            imageView1.setImageResource(AppUtils.getOperatorIcon(favorite.getNumber()));
                            imageView1.setBackgroundResource(0);
                            imageView1.setPadding(0, 0, 0, 0);
                        } else {
                            imageView1.setImageResource(R.drawable.mobile);
                        }
                        // Delete flow for mobile favorites. The body shows the stored number as
                        // is.
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                body.setText("آیا می\u200cخواهید موبایل\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });
                        break;
                    case CARDSERVICE_CARD:
                        // The card-service type groups its number and derives the bank from the
                        // ungrouped number. Unlike CARD, it keeps the remove button visible.
                        textView2.setText(AppUtils.spaceEvery4(favorite.getNumber()));
                        String cardNumber = favorite.getNumber();
                        String bankName = AppUtils.getBankNameFromCard(cardNumber);
                        if (bankName != null)
                            text.setText(favorite.getName() + " - " + bankName);
                        else
                            text.setText(favorite.getName());
                        // The same null and zero checks as the other bank icons apply, with
                        // card_detail as the fallback.
                        if (bankName != null && AppUtils.getBankIcon(bankName) != 0) {
                            imageView1.setImageResource(AppUtils.getBankIcon(bankName));
                            imageView1.setBackgroundResource(0);
                            imageView1.setPadding(0, 0, 0, 0);
                        } else {
                            imageView1.setImageResource(R.drawable.card_detail);
                        }
                        // Delete listener for card-service favorites. The body uses the card
                        // phrase followed by a space before the line break.
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                body.setText("آیا میخواهید کارت" + " " + "\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });
                        break;
                    case CARD:
                        // Grouped display, bank name and icon are computed exactly as in the
                        // card-service case.
                        textView2.setText(AppUtils.spaceEvery4(favorite.getNumber()));
                        String cardNUmber = favorite.getNumber();
                        String bankName1 = AppUtils.getBankNameFromCard(cardNUmber);
                        if (bankName1 != null)
                            text.setText(favorite.getName() + " - " + bankName1);
                        else
                            text.setText(favorite.getName());
                        if (bankName1 != null && AppUtils.getBankIcon(bankName1) != 0) {
                            imageView1.setImageResource(AppUtils.getBankIcon(bankName1));
                            imageView1.setBackgroundResource(0);
                            imageView1.setPadding(0, 0, 0, 0);
                        } else {
                            imageView1.setImageResource(R.drawable.card_detail);
                        }
                        // This is the only case that hides the button. The reset to VISIBLE at the
                        // top of this layout undoes it when the row is reused for another type.
                        removeButton.setVisibility(View.GONE);
                        // the button is hidden but still gets the delete listener
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                body.setText("آیا میخواهید کارت" + " " + "\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });

                        break;
                    case IBAN:
                        String iban = favorite.getNumber();
                        // The bank name is derived from the IBAN. A null result shows the name
                        // alone, and a missing icon falls back to shaba, a different drawable from
                        // the compact layout's deposit_detail_shaba.
                        String ibanBank = AppUtils.getBankNameFromIban(iban);
                        if (ibanBank != null)
                            text.setText(favorite.getName() + " - " + ibanBank);
                        else
                            text.setText(favorite.getName());

                        if (ibanBank != null && AppUtils.getBankIcon(ibanBank) != 0) {
                            imageView1.setImageResource(AppUtils.getBankIcon(ibanBank));
                            imageView1.setBackgroundResource(0);
                            imageView1.setPadding(0, 0, 0, 0);
                        } else {
                            imageView1.setImageResource(R.drawable.shaba);
                        }
                        // Delete listener for IBAN favorites. It follows the same database, list,
                        // notify and dismiss order as the other cases.
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog info = AppUtils.createDialog(context, R.layout.dialog_general, true);
                                SinaTextView dialogTitle = (SinaTextView) info.findViewById(R.id.delete_title);
                                dialogTitle.setText(context.getString(R.string.delete_deposit_title));

                                SinaTextView body = info.findViewById(R.id.delete_desc);
                                body.setText("آیا می\u200cخواهید شبای\n" + favorite.getNumber() + "\n" + "حذف گردد؟");

                                SinaTextView yes = (SinaTextView) info.findViewById(R.id.yes);
                                yes.setTextColor(context.getResources().getColor(R.color.color8));
                                SinaTextView no = info.findViewById(R.id.no);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                        favorites.remove(favorite);
                                        notifyDataSetChanged();
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(context);
                                    }
                                });
                            }
                        });
                        break;

                }

                // Leaves the outer layout switch. Types with no case in row_favourite reach here
                // with the row partly carried over from its previous bind.
                break;
        }

        // The row is returned in every case. For a layout none of the cases match, it is the
        // freshly inflated or reused view with nothing bound.
        return convertView;
    }

}
