/*
 * Lists transaction log entries as label and value pairs, where the label is the entry type's text
 * plus a colon. Each bind first resets the value view to plain black, non-underlined,
 * non-clickable text, so recycled rows carry no styling from earlier positions. If a list of
 * highlighted types was given, values of a matching type are then styled as underlined links that
 * copy the value when tapped. For FRM and TO entries, a bank name is looked up from the value and
 * that bank's icon is shown when one exists; otherwise the logo stays hidden.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class TransactionLogBeanAdapter extends ArrayAdapter<TransactionLogBean> {
    private int layoutResource;
    private List<TransactionLogBean> items = null;

    /**
     * Set only by the five-argument constructor; the copy click uses it to show the confirmation
     * toast.
     */
    private Activity activity;
    /**
     * Used for inflation and colors; must be an Activity because getView casts it.
     */
    private Context context;

    /**
     * Types whose values become copyable; null with the three-argument constructor, which turns
     * highlighting off.
     */
    private List<TransactionLogType> types = null;

    public TransactionLogBeanAdapter(Context c, int layoutResource, List<TransactionLogBean> objects) {
        super(c, layoutResource, objects);
        this.layoutResource = layoutResource;
        context = c;
        this.items = objects;
    }

    public TransactionLogBeanAdapter(Context c, int layoutResource, List<TransactionLogBean> objects, List<TransactionLogType> types, Activity a) {
        super(c, layoutResource, objects);
        this.layoutResource = layoutResource;
        context = c;
        this.items = objects;
        this.types = types;
        this.activity = a;
    }

    /**
     * Refills the held list in place instead of swapping the reference; the argument must be a
     * different list object, since clear runs before addAll reads it.
     */
    public void replaceItems(List<TransactionLogBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        if (conView == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            conView = layoutInflater.inflate(layoutResource, parent, false);
        }

        final TransactionLogBean item = items.get(position);

        SinaTextView text1Tv = (SinaTextView) conView.findViewById(R.id.text2);
        final SinaTextView text2Tv = (SinaTextView) conView.findViewById(R.id.text1);

        final ImageView bankLogo = (ImageView) conView.findViewById(R.id.logo);
        // Hidden on every bind and shown again below only for FRM or TO entries that have a known
        // bank icon.
        bankLogo.setVisibility(View.GONE);

        text1Tv.setText(item.type.toString() + ":");
        text2Tv.setText(item.value);
        text2Tv.setTextColor(context.getResources().getColor(android.R.color.black));
        // Clears the underline bit by ANDing the paint flags with its complement, undoing an
        // AppUtils.underlineText call from an earlier binding of this recycled view.
        text2Tv.setPaintFlags(text2Tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        text2Tv.setOnClickListener(null);
        text2Tv.setClickable(false);

        // Values of the given types are highlighted and can be copied with a tap
        if (types != null) {
            for (TransactionLogType type : types) {
                try {
                    // Round-trips the entry type through its name, so a matching type compares
                    // equal by identity; any exception is logged and the loop moves on to the next
                    // type.
                    if (TransactionLogType.valueOf(item.type.name()) == type) {
                        text2Tv.setTextColor(text2Tv.getResources().getColor(R.color.color5));
                        AppUtils.underlineText(text2Tv);

                        text2Tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Copies the value text currently shown, then shows the copied
                                // message as a short toast on the activity.
                                AppUtils.copyToClipboard(text2Tv.getText().toString());
                                AppUtils.showMessageRes(activity, R.string.copied, Toast.LENGTH_SHORT);
                            }
                        });

                        // Stops at the first match, so the listener and styling are applied once.
                        break;
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }

        if (item.type == TransactionLogType.FRM || item.type == TransactionLogType.TO) {
            String bankName = AppUtils.getBankNameFromCard(item.value);

            // Both a null bank name and a 0 icon id leave the logo hidden.
            if (bankName != null && AppUtils.getBankIcon(bankName) != 0) {
                bankLogo.setImageResource(AppUtils.getBankIcon(bankName));
                // Removes any background and padding from the logo view before it is made visible.
                bankLogo.setBackgroundResource(0);
                bankLogo.setPadding(0, 0, 0, 0);
                bankLogo.setVisibility(View.VISIBLE);
            }
        }

        return conView;
    }
}
