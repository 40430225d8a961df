/*
 * Displays a chat-bot conversation in a RecyclerView, with one bubble per message, all from a
 * single row layout. Binding styles each bubble by its sender. Questions get the question
 * background and sit on the right with a wide left margin, while answers get the answer background
 * and sit on the left with a wide right margin. Layout parameters are rebuilt on every bind, so a
 * recycled row does not keep the other side's alignment rule.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.ChatBot;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.List;

public class ChatBotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Activity activity;
	private List<ChatBot> items;

	public ChatBotAdapter(Activity activity, List<ChatBot> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return (items.size());
	}

	/**
	 * The view type is ignored because every message uses row_chatbot.
	 */
	public ChatBotHolder createChatBotHolder(ViewGroup viewGroup, int type) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_chatbot, viewGroup, false);
		return new ChatBotHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because onCreateViewHolder only creates ChatBotHolder instances.
		bindChatBot((ChatBotHolder) viewHolder, position);
	}

	public void bindChatBot(ChatBotHolder holder, int pos) {

		ChatBot item = items.get(pos);

		holder.textView.setText(item.getMessage());

		// A fresh parameters object is used on each bind, so alignment rules from the row's
		// previous message are not carried over.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// isQuestion returns a number, and only the value 1 counts as a question; any other value
		// is drawn as an answer.
		if (item.isQuestion() == 1) {
			holder.textView.setBackgroundResource(R.drawable.background_chatbot_question);
			// setMargins takes left, top, right and bottom, so a question gets 40 dp on the left
			// and 5 dp on the right, each converted to pixels for the activity's density.
			lp.setMargins( AppUtils.dpToPx(activity, 40.0F),0,  AppUtils.dpToPx(activity, 5.0F), 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			holder.textView.setBackgroundResource(R.drawable.background_chatbot_answer);
			lp.setMargins( AppUtils.dpToPx(activity, 5.0F), 0,  AppUtils.dpToPx(activity, 40.0F), 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		holder.textView.setLayoutParams(lp);
	}

	public class ChatBotHolder extends RecyclerView.ViewHolder {

		private TextView textView;

		public ChatBotHolder(View v) {
			super(v);
			textView = v.findViewById(R.id.textView1);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return (createChatBotHolder(arg0, arg1));
	}

	public List<ChatBot> getItems() {
		return (items);
	}
}
