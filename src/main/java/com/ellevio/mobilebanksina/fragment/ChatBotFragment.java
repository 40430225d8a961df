/*
 * Runs a chat screen with a bot. Each non-empty input is appended to a RecyclerView as a user
 * bubble and sent with a session id through BankService.sendMessage on a high-priority task. The
 * first message in the reply is then appended as a bot bubble. The "main" argument picks both the
 * session id source and the exit route: finishing the activity, or showing CardServicesFragment.
 * Sending a message sets the listening flag, so a later back press first opens a rating dialog,
 * which either submits a rating or cancels before leaving. Both the chat input and the rating
 * comment drop trailing characters until the text matches a validation pattern.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.ChatBotAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.ChatBot;
import com.ellevio.mobilebanksina.model.ChatBotRatingRequestBean;
import com.ellevio.mobilebanksina.model.ChatBotRequestBean;
import com.ellevio.mobilebanksina.model.GetChatBotResponseBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatBotFragment extends BaseFragment {

    private ListView suggestionList;
    private RecyclerView messageList;
    private ImageView sendButton;
    private EditText inputField;

    /**
     * sessionId stays null when there are no arguments or the lookup throws; the send handler
     * tries the lookup again before each message.
     */
    private int counter = 0;
    private CircularProgress progressBar;
    private String sessionId;
    /**
     * Comes from the "main" argument and defaults to false when it is absent.
     */
    private boolean fromMain;

    /**
     * Shown on back press only after the user has sent at least one message in this screen.
     */
    private void showRatingDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_rating_chatbot, false);

        SinaTextView title = dialog.findViewById(R.id.cleardataTitle);
        title.setTextColor(getResources().getColor(android.R.color.black));

        final RatingBar bar = dialog.findViewById(R.id.rating);
        bar.setNumStars(5);
        final SinaEditTextView commentField = dialog.findViewById(R.id.mobile);
        commentField.setIcon(R.drawable.letter);
        commentField.applyIconStyle(getContext(), R.color.iconColor1);
        commentField.setHint(getString(R.string.comment_text));
        commentField.setSingleLine(false);
        // The comment is multi-line and limited to 500 characters.
        commentField.setMax(500);

        // After every change, if the whole comment does not match validation pattern 0, its last
        // character is removed, whichever character broke the match.
        final TextWatcher chatTextWatcher = new TextWatcher() {
            private boolean isValid(CharSequence input) {
                final Pattern pattern = AppUtils.getValidationPattern(0);
                final Matcher matcher = pattern.matcher(input);

                return matcher.matches();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isValid(s) &&
                        commentField.getText().toString() != null && commentField.getText().toString().length() > 0) {
                    commentField.setText(commentField.getText().toString()
                            .substring(0, commentField.getText().toString().length() - 1));

                }
            }
        };

        commentField.getEditText().addTextChangedListener(chatTextWatcher);

        // A one-element array, so the anonymous listener can write the rating and the submit
        // handler can read it; it stays 0 if the bar is never touched.
        final float ratingHolder[] = new float[1];
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingHolder[0] = rating;
                // A rating below one star is raised to 1, and that setRating call reports again to
                // this listener. Sliding to 0 therefore stores 0 and then 1.
                if (rating < 1.0f) {
                    ratingBar.setRating(1);
                }
            }
        });

        final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
        returnButton.setBackground(R.drawable.background_rect11);
        returnButton.setText(getString(R.string.cancel));
        // Cancel clears the listening flag and leaves without sending any rating.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
                setListening(false);
                if (fromMain)
                    getActivity().finish();
                else
                    showFragment(new CardServicesFragment(), getString(R.string.card_services));

            }
        });


        final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
        submitButton.setText(getString(R.string.confirm));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!submitButton.isEnabled())
                    return;
                // Listening is cleared before the send, so leaving this screen does not depend on
                // the request finishing.
                setListening(false);
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The rating is sent as the float's string form, so four stars becomes
                            // "4.0", together with the session id and the comment text.
                            BankService.getInstance(getActivity()).sendRating(new ChatBotRatingRequestBean(
                                    String.valueOf(ratingHolder[0]), sessionId, commentField.getText()
                            ));

                        } catch (ConnectionException e) {
                            AppUtils.logException(e);

                        }
                    }
                });


                // Navigation happens right after the task is submitted, without waiting for the
                // rating request.
                if (fromMain)
                    getActivity().finish();
                else
                    showFragment(new CardServicesFragment(), getString(R.string.card_services));
                AppUtils.dismissDialog(getActivity());
            }
        });


    }

    /**
     * The Handler is bound to the looper of the calling thread (the main thread when called from
     * onCreateView), and the message is shown 100 ms later.
     */
    private void sendDelayed(final String message) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chatbot, container, false);

        // Queues the greeting bubble before the views are bound; it fires only after the 100 ms
        // delay.
        sendDelayed(getString(R.string.card_services_tab20));
        messageList = (RecyclerView) rootView.findViewById(R.id.listview);
        suggestionList = (ListView) rootView.findViewById(R.id.suggestionList);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        sendButton = (ImageView) rootView.findViewById(R.id.send);
        inputField = (EditText) rootView.findViewById(R.id.input);
        inputField.setTypeface(AppUtils.getSansTypeface((Context) getActivity()));
        suggestionList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        final ChatBotAdapter adapter = new ChatBotAdapter(getActivity(), new ArrayList<ChatBot>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);

        inputField.addTextChangedListener(inputWatcher);

        try {
            // Without arguments no back handler is installed and sessionId stays null; the retry
            // in the send handler also needs arguments, so it stays null there too.
            if (getArguments() != null) {
                Bundle args = getArguments();
                fromMain = args.getBoolean("main");
                if (args.containsKey("main") && args.getBoolean("main")) {
                    hideMenuButtons();
                    setScreenListener(new BackCallback() {
                        @Override
                        public void doBack() {
                            if (isListening())
                                showRatingDialog();
                            else
                                getActivity().finish();
                        }
                    });
                    // A ConnectionException from either lookup is caught below and only logged,
                    // which leaves sessionId null until the next send.
                    sessionId = BankService.getInstance(getActivity()).getMainSessionId();
                } else {
                    hideMenuButtons();
                    setScreenListener(new BackCallback() {
                        @Override
                        public void doBack() {
                            if (isListening())
                                showRatingDialog();
                            else
                                showFragment(new CardServicesFragment(), getString(R.string.card_services));

                        }
                    });
                    sessionId = BankService.getInstance(getActivity()).getSessionId();
                }


            }
        } catch (ConnectionException e) {
            AppUtils.logException(e);

        }
        sendButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Any open suggestion list is hidden on every tap, even when the input turns out
                // to be empty.
                suggestionList.setVisibility(View.GONE);
                final String message = inputField.getText().toString();
                if (message.length() == 0)
                    return;
                // From now on a back press opens the rating dialog instead of leaving directly.
                setListening(true);
                inputField.setText("");
                AppUtils.hideKeyboard((View) inputField);
                // Type 1 marks a user bubble and type 0 (below) a bot bubble. The user bubble is
                // added before the request, so it stays even if the request fails.
                adapter.getItems().add(new ChatBot(message, 1));
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        try {
                            // Retries the session lookup when the earlier one left sessionId null,
                            // using the same source that fromMain selected.
                            if (sessionId == null && getArguments() != null)
                                sessionId = fromMain ? BankService.getInstance(getActivity()).getMainSessionId()
                                        : BankService.getInstance(getActivity()).getSessionId();
                            final GetChatBotResponseBean response = BankService.getInstance(getActivity())
                                    .sendMessage(new ChatBotRequestBean(message, sessionId));
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    assert response != null;
                                    // Only the data of the first message in the reply body is
                                    // shown; any further messages are ignored.
                                    adapter.getItems().add(new ChatBot(response.getBody().getMsg()[0].getData(), 0));
                                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                }
                            });


                        } catch (ConnectionException e) {
                            // A failed request is only logged: no bot bubble is added and the user
                            // is not told.
                            AppUtils.logException(e);
                        }
                    }
                });

            }
        });

        return rootView;
    }

    /**
     * Created with the fragment instance and attached to the input in onCreateView. The input is
     * trimmed from the end, one character per pass, until it matches validation pattern 6 or is
     * empty. Each setText fires this watcher again, so text that fails the pattern because of a
     * character in the middle loses characters from its end until the remainder matches or nothing
     * is left.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        private boolean isValid(CharSequence input) {
            final Pattern pattern = AppUtils.getValidationPattern(6);
            final Matcher matcher = pattern.matcher(input);

            return matcher.matches();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isValid(s) &&
                    inputField.getText().toString() != null && inputField.getText().toString().length() > 0) {
                inputField.setText(inputField.getText().toString()
                        .substring(0, inputField.getText().toString().length() - 1));
                // setText moves the cursor to the start, so it is put back at the end of the
                // trimmed text.
                inputField.setSelection(inputField.getText().length());
            }
        }
    };


}
