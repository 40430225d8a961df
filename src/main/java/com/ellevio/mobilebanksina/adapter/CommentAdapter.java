/*
 * Shows each CommentRoom as a row holding its code, comment text and reply. A tap on the row's
 * type view is handed back to a CommentCallback together with the row's position. Rows are
 * inflated through the Context, which must be an Activity, and every getView call rebinds a
 * recycled row in full.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.CommentCallback;
import com.ellevio.mobilebanksina.model.room.CommentRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CommentAdapter extends ArrayAdapter<CommentRoom> {
    List<CommentRoom> comments = null;
    Context context;
    int layoutResource;
    CommentCallback listener;

    public CommentAdapter(Context context, int layoutResource, List<CommentRoom> comments, CommentCallback listener) {

        super(context, layoutResource, comments);

        this.layoutResource = layoutResource;
        this.context = context;
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {


        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
        }

        final CommentRoom comment = comments.get(position);

        final SinaTextView date = (SinaTextView) view.findViewById(R.id.date);
        // The view with id date is given the comment's code, not a date value.
        date.setText(comment.getCode());
        date.setTextColor(context.getResources().getColor(android.R.color.black));

        final SinaTextView textView2 = (SinaTextView) view.findViewById(R.id.comment);
        // A fixed label and a line break precede the comment body, and the reply below is built
        // the same way.
        textView2.setText("متن نظر:\n" + comment.getText());
        textView2.setTextColor(context.getResources().getColor(android.R.color.black));

        final SinaTextView reply = (SinaTextView) view.findViewById(R.id.reply);
        reply.setText("متن پاسخ:\n" + comment.getReply());
        reply.setTextColor(context.getResources().getColor(android.R.color.black));

        final SinaTextView type = (SinaTextView) view.findViewById(R.id.type);
        // A new listener is set on each call, so a recycled row reports the comment and position
        // it shows now rather than an earlier one. The callback given to the constructor must be
        // non-null by the time of a tap.
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentAction(comment, position);
            }
        });
        type.setTextColor(context.getResources().getColor(android.R.color.white));

        return view;
    }
}
