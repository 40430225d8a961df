/*
 * Lets a user send a comment to the bank with name, mobile number, branch code and text, and later
 * fetch replies to comments sent from this device. A valid submit goes to BankService on a
 * high-priority background task; the returned string is shown in a dialog and stored, with the
 * mobile number and text, as a CommentRoom row. The comments dialog lists those rows, and a row
 * action asks the service for a reply using the row's mobile and code, saves the reply on the row
 * and opens the dialog again. The branch code can be typed in or filled from a branch picker that
 * is started for a result.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.SelectBranchOldActivity;
import com.ellevio.mobilebanksina.adapter.CommentAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.CommentCallback;
import com.ellevio.mobilebanksina.model.CommentBean;
import com.ellevio.mobilebanksina.model.CommentReplyBean;
import com.ellevio.mobilebanksina.model.room.CommentRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.List;

public final class CommentFragment extends BaseTabFragment implements CommentCallback
{
    private SinaButton submitButton;
    private SinaButton commentsButton;
    private SinaButton branchesButton;

    private SinaEditTextView nameField;
    private SinaEditTextView mobileField;
    private SinaEditTextView branchCodeField;
    private SinaEditTextView descField;

    /**
     * Reads all stored comments on the calling thread; both callers here run it on the main
     * thread. With no rows it shows an error and opens nothing. Otherwise each call builds a new
     * dialog and wraps the rows in a SlideExpandableListAdapter keyed on the toggle, expandable
     * and arrow ids, so tapping a row's toggle view slides its expandable part open and shut.
     */
    @SuppressWarnings("ConstantConditions")
    public void showCommentsDialog()
    {
        List<CommentRoom> comments = HamrahBankSinaApplication.getInstance().getDatabase().commentDao().select();
        if(comments.size() == 0)
        {
            AppUtils.showMessageRes(getActivity(), R.string.error_no_comments, Toast.LENGTH_LONG);
            return;
        }
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_comments, true);
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        CommentAdapter adapter = new CommentAdapter(getActivity(), R.layout.row_comment, comments, this);
        listView.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow));
    }

    @Override
    public void onCommentAction(final CommentRoom comment, int position)
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                // The request is built only from the row's stored mobile and code.
                final CommentReplyBean commentReplyBean = new CommentReplyBean(comment.getMobile(), comment.getCode());
                try
                {
                    final String reply = BankService.getInstance(getActivity()).getCommentReply(commentReplyBean);
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null reply leaves the row unchanged and opens no dialog.
                            if(reply != null)
                            {
                                comment.setReply(reply);
                                HamrahBankSinaApplication.getInstance().getDatabase().commentDao().update(comment);
                                // The row is updated before the dialog is rebuilt, so the new
                                // dialog reads the reply from the database.
                                showCommentsDialog();
                            }
                        }
                    });
                }
                catch(final ConnectionException e)
                {
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.logException(e);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            submitButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 matches the branch picker started below. Only an OK result whose extras hold a
        // "code" of exactly four characters fills the field; any other result leaves it as it was.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK)
        {
            if(data != null && data.getExtras() != null)
            {
                String code = data.getExtras().getString("code");
                if(code != null && code.length() == 4)
                    branchCodeField.setText(code);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        submitButton = (SinaButton) view.findViewById(R.id.button);
        commentsButton = (SinaButton) view.findViewById(R.id.comments_button);
        nameField = (SinaEditTextView) view.findViewById(R.id.name);
        mobileField = (SinaEditTextView) view.findViewById(R.id.mobile);
        branchCodeField = (SinaEditTextView) view.findViewById(R.id.branch_code);
        descField = (SinaEditTextView) view.findViewById(R.id.desc);
        branchesButton = (SinaButton) view.findViewById(R.id.branches);

        // name
        nameField.setIcon(R.drawable.current_username);
        nameField.applyIconStyle(getContext(), R.color.iconColor1);
        nameField.setHint(getString(R.string.name_family));

        // mobile
        mobileField.setIcon(R.drawable.phone);
        mobileField.applyIconStyle(getContext(), R.color.iconColor1);
        mobileField.setHint(getString(R.string.mobile_number));
        // The limit of 11, the digits-only input and the "09" prefill together mean only the
        // remaining nine digits need typing; the cursor is then put after the prefix.
        mobileField.setMax(11);
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileField.setText("09");
        mobileField.resetToMobilePrefix();
        mobileField.setSelection(mobileField.getText().length());

        // branch code
        branchCodeField.setIcon(R.drawable.shaba_payid);
        branchCodeField.applyIconStyle(getContext(), R.color.iconColor1);
        branchCodeField.setHint(getString(R.string.branch_code));
        // Four matches both the submit check and the length required of a picker result.
        branchCodeField.setMax(4);
        branchCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);

        // comment desc
        descField.setIcon(R.drawable.letter);
        descField.applyIconStyle(getContext(), R.color.iconColor1);
        descField.setHint(getString(R.string.comment_desc));
        descField.setSingleLine(false);

        // submit button
        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
        submitButton.setText(getString(R.string.send));
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ignores clicks while the button is disabled.
                if(!submitButton.isEnabled())
                    return;

                // name & family
                if(nameField.getText().length() <= 0)
                {
                    nameField.setError(getString(R.string.error_empty));
                    return;
                }
                if(nameField.getText().length() < 2 || nameField.getText().length() > 200)
                {
                    nameField.setError(getString(R.string.error_comment_name));
                    return;
                }


                // mobile
                final String mobile = mobileField.getText();
                // With the field capped at 11, passing this check and the prefix check means
                // exactly 11 digits starting with "09"; a 10-digit number fails here even if its
                // prefix is right.
                if(mobile.length() < 11)
                {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if(!mobile.startsWith("09"))
                {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }

                // branch code
                if(branchCodeField.getText().length() != 4)
                {
                    branchCodeField.setError(getString(R.string.error_invalid_branch_code));
                    return;
                }

                // The digits are converted before the checks, so the 30 to 1000 length limits
                // apply to the converted text, and this converted text is what is sent and stored.
                final String desc = AppUtils.englishToPersianDigits(descField.getText());
                if(desc.length() <= 0)
                {
                    descField.setError(getString(R.string.error_empty));
                    return;
                }
                if(desc.length() < 30 || desc.length() > 1000)
                {
                    descField.setError(getString(R.string.error_comment_desc));
                    return;
                }

                // The button shows loading until showIcon is called on either outcome. The field
                // values are read into finals here, so the background task does not read views.
                submitButton.showLoadingKeepText();
                final String name = nameField.getText();
                final String branchCode = branchCodeField.getText();
                Tasks.submitHigh(new PriorityTask()
                {
                    @Override
                    public void run()
                    {
                        // The bean takes the name, mobile and branch code as they were validated
                        // on submit, and the description from the converted text.
                        final CommentBean commentBean = new CommentBean(name, mobile, branchCode, desc);
                        try
                        {
                            final String reply = BankService.getInstance(getActivity()).sendComment(commentBean);
                            Tasks.runOnMainThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The success dialog reuses the general dialog layout under
                                    // its delete_title, delete_desc, yes and no ids; the "no" view
                                    // is hidden, so confirm, which dismisses the dialog through
                                    // AppUtils, is the only action.
                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                                    SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                                    title.setText(getActivity().getString(R.string.comment_sent));
                                    title.setTextColor(getActivity().getResources().getColor(R.color.color3));
                                    SinaTextView message = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                                    // The returned string is placed after a fixed label, with line
                                    // breaks before it.
                                    message.setText("\n" + String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", reply));

                                    SinaTextView confirm = (SinaTextView) dialog.findViewById(R.id.yes);
                                    confirm.setText(getActivity().getString(R.string.confirm));
                                    SinaTextView send = (SinaTextView) dialog.findViewById(R.id.no);
                                    send.setVisibility(View.GONE);

                                    confirm.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });

                                    submitButton.showIcon();
                                    // remove form
                                    nameField.setText("");
                                    mobileField.setText("09");
                                    branchCodeField.setText("");
                                    descField.setText("");
                                    // Saves the returned string, the mobile number, the converted
                                    // text and an empty fourth value; showCommentsDialog later
                                    // lists these rows. The insert runs on the main thread.
                                    HamrahBankSinaApplication.getInstance().getDatabase().commentDao().insert(new CommentRoom(reply, mobile, desc, ""));
                                }
                            });
                        }
                        catch(final ConnectionException e)
                        {
                            Tasks.runOnMainThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AppUtils.logException(e);
                                    // On failure the form keeps its values, so the user can send
                                    // again without retyping.
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    submitButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

        // branches button
        branchesButton.hideIconAndProgress();
        branchesButton.setText(getString(R.string.branches2));
        branchesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), SelectBranchOldActivity.class);
                // The request code 1000 ties the picker's result to the check in onActivityResult.
                startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // comments button
        commentsButton.setIcon(R.drawable.sms);
        commentsButton.tintIcon(getContext(), R.color.iconColorWhite);
        commentsButton.setText(getString(R.string.comment_reply));
        commentsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCommentsDialog();
            }
        });

        // Inside the login screen its menu buttons are hidden; on any other host the tab action
        // icons are hidden instead.
        if(getActivity() instanceof LoginActivity)
            ((LoginActivity) getActivity()).hideMenuButtons();
        else
            hideActionMenuIcons();

        return view;
    }
}
