/*
 * Icon-only button that inflates its edit-button layout into itself in onFinishInflate and lets
 * callers change the icon. It reports enabled through its own flag, which starts true and is never
 * changed in this class, so isEnabled here returns true whatever setEnabled was given.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;

public class SinaButtonEdit extends RelativeLayout {


    private Context context;
    private RelativeLayout background;
    private ImageView icon;
    private boolean enabled=true;

    public SinaButtonEdit(Context context) {
        super(context);
        this.context = context;
    }


    public SinaButtonEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaButtonEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_edit_button, this, true);
        icon = view.findViewById(R.id.image);
        background = view.findViewById(R.id.background);
    }


    public void setIcon(int drawable) {
        // Setting an icon also makes the image visible, even if it was hidden before.
        icon.setImageResource(drawable);
        icon.setVisibility(VISIBLE);
    }


}
