/*
 * Builds the app's alert dialogs from an integer id carried in the fragment arguments. A caller
 * creates the fragment with one of the two newInstance factories, which store the id in a Bundle,
 * plus the message text for free-text errors. onCreateDialog later reads the id back and hands off
 * to one of the create methods. The OK buttons report back to the hosting activity by casting
 * getActivity() to the screen each dialog expects and calling its callback, so each dialog id
 * assumes a particular host activity. All state lives in the arguments, so the framework can
 * rebuild the dialog when it recreates the fragment.
 */
package com.minenia.MentalFitness.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.ui.SplashDownloadActivity;
import com.minenia.MentalFitness.ui.StoreLibraryActivity;

public class TEDialogFragment extends DialogFragment {

    /**
     * Dialog ids stored under the "id" argument key. onCreateDialog switches on these values, so
     * each must stay distinct.
     */
    public static final int ID_DIALOG_NO_CONNECTION_USE = 1;
    public static final int ID_DIALOG_NO_CONNECTION_DOWNLOAD = 2;
    public static final int ID_DIALOG_NO_FREE_ISSUES = 3;
    public static final int ID_DIALOG_NO_PDF_FILE = 4;
    public static final int ID_DIALOG_WITH_MESSAGE = 5;
    public static final int ID_IN_APP_BILLING_NO_SUPPORT = 6;

    // subscription
    public static final int ID_DIALOG_SIGN_IN = 7;
    public static final int ID_DIALOG_SIGN_OUT = 8;
    public static final int ID_DIALOG_SIGN_SUCCESS = 9;
    public static final int ID_DIALOG_SIGN_FAIL = 10;
    
 

    /**
     * Stores only the id and is used for every dialog whose text comes from resources or fixed
     * strings. Passing ID_DIALOG_WITH_MESSAGE here leaves the "message" argument unset, so that
     * dialog's message would be null.
     */
    public static TEDialogFragment newInstance(int dialogId) {

        TEDialogFragment dialogFragment = new TEDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("id", dialogId);
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    /**
     * Always pairs the text with ID_DIALOG_WITH_MESSAGE, the only case that reads the "message"
     * argument.
     */
    public static TEDialogFragment newInstance(String message) {

        TEDialogFragment dialogFragment = new TEDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("id", ID_DIALOG_WITH_MESSAGE);
        arguments.putString("message", message);
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is expected to be non-null here because instances come from the
        // newInstance factories, and both of them set the arguments.
        int id = getArguments().getInt("id");
        Dialog dialog = null;

        // An id with no matching case leaves dialog null, and that null is what gets returned.
        switch (id) {
            case ID_DIALOG_NO_CONNECTION_USE:
                dialog = createOkDialog(getActivity().getString(R.string.dialog_title_error),
                        getActivity().getString(R.string.dialog_message_need_connection_use));
                break;
            case ID_DIALOG_NO_CONNECTION_DOWNLOAD:
                dialog = createOkDialog(getActivity().getString(R.string.dialog_title_error),
                        getActivity().getString(R.string.dialog_message_need_connection_download));
                break;
            case ID_DIALOG_NO_FREE_ISSUES:
                dialog = createNoFreeIssuesDialog(getActivity().getString(R.string.dialog_title_error));
                break;
            case ID_DIALOG_NO_PDF_FILE:
                dialog = createOkDialog(getActivity().getString(R.string.dialog_title_error),
                        getActivity().getString(R.string.dialog_message_no_pdf));
                break;
            case ID_DIALOG_WITH_MESSAGE:
                dialog = createOkDialog(getActivity().getString(R.string.dialog_title_error),
                        getArguments().getString("message"));
                break;

            case ID_IN_APP_BILLING_NO_SUPPORT:
                dialog = createOkDialog(getActivity().getString(R.string.dialog_title_error),
                        "Unfortunately, in-app billing is not supported by your version of Google Play app.");
                break;
            case ID_DIALOG_SIGN_IN:
                dialog = createSignInDialog(getActivity().getString(R.string.dialog_subscriber_title));
                break;
            case ID_DIALOG_SIGN_OUT:
                dialog = createSignOutDialog(getActivity().getString(R.string.dialog_subscriber_title));
                break;
            case ID_DIALOG_SIGN_SUCCESS:
                dialog = createSignResultDialog(getActivity().getString(R.string.dialog_subscriber_title),
                        "The authentication was successful. Now you are free to download all issues");
                break;
            case ID_DIALOG_SIGN_FAIL:
                dialog = createSignResultDialog(getActivity().getString(R.string.dialog_subscriber_title),
                        "Failure of validation");
                break;

        }
        return dialog;
    }

    /**
     * The OK listener checks the host type at click time. A SplashDownloadActivity or
     * StoreLibraryActivity gets onNoConnectionDialogClick, and any other host just sees the dialog
     * close. Every error case shares this dialog, so that callback also fires after the no-PDF,
     * free-text and billing messages, not only after a missing connection.
     */
    protected Dialog createOkDialog(String title, String message) {

        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof SplashDownloadActivity) {
                            ((SplashDownloadActivity) getActivity()).onNoConnectionDialogClick();
                        } else if (getActivity() instanceof StoreLibraryActivity) {
                            ((StoreLibraryActivity) getActivity()).onNoConnectionDialogClick();
                        }
                        
                    }
                }).create();
    }

    /**
     * The message appends TEApplication.APP_ID to a fixed text. The click handler casts the host
     * without a type check, so this dialog must only be shown from a SplashDownloadActivity.
     */
    protected Dialog createNoFreeIssuesDialog(String title) {

        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage("Sorry, there are no free issues for APP ID \u201a\u00d1\u00f1" + TEApplication.APP_ID)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((SplashDownloadActivity) getActivity()).onNoFreeIssuesDialogClick();
                    }
                }).create();
    }

    /**
     * Inflates the subscriber layout into a login form. The two EditTexts are final so that the OK
     * listener reads their contents at click time, not at build time. OK passes the raw login and
     * password strings to StoreLibraryActivity.onSignInDialogClick, so the host must be that
     * activity.
     */
    protected Dialog createSignInDialog(String title) {        
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.subscriber_dialog, null);
        final EditText etLogin = (EditText) view.findViewById(R.id.etLogin);
        final EditText etPasswd = (EditText) view.findViewById(R.id.etPassword);
                
        TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
        // Shows the title field of the object returned by Magazine.newInstance() as the app name
        // label.
        tvAppName.setText(Magazine.newInstance().title);
        
        dialog.setView(view);        
        
        dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                String login = etLogin.getText().toString();
                String password = etPasswd.getText().toString();
                ((StoreLibraryActivity) getActivity()).onSignInDialogClick(login, password);
            }
        });

        // A null listener means Cancel only closes the dialog.
        dialog.setNegativeButton(android.R.string.cancel, null);

        return dialog.create();
    }

    /**
     * Confirmation step: OK calls StoreLibraryActivity.onSignOutDialogClick through an unchecked
     * cast, so the host must be that activity, while Cancel only dismisses.
     */
    protected Dialog createSignOutDialog(String title) {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage("Do you really want sign out?")
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((StoreLibraryActivity) getActivity()).onSignOutDialogClick();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Informational only: the OK button has no listener, so closing it triggers no host callback,
     * unlike createOkDialog.
     */
    protected Dialog createSignResultDialog(String title, String message) {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null).create();
    }
    
}
