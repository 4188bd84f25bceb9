/*
 * Shows a non-cancelable feedback prompt with three buttons, records the answer as Configuration's
 * feedback time, and then dismisses. The yes button opens app rating and then stores -1, just as
 * do-not-ask does. Ask-later stores the current time in milliseconds.
 */
package ru.sytelix.geoeditor.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import ru.sytelix.geoeditor.Configuration;
import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.utils.LaunchUtils;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "FeedbackDialogFragment";

    public static FeedbackDialogFragment newInstance() {
        return new FeedbackDialogFragment();
    }

    @Override
    public @NonNull Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_feedback, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        view.findViewById(R.id.feedback_yes).setOnClickListener(this);
        view.findViewById(R.id.feedback_ask_later).setOnClickListener(this);
        view.findViewById(R.id.feedback_do_not_ask).setOnClickListener(this);

        final Dialog dialog = builder.create();
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // taps cannot close it; only the buttons can.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.feedback_yes:
                // There is no break here: after launching rating, control falls into the next case
                // and also stores -1.
                LaunchUtils.openAppRating(getContext());
            case R.id.feedback_do_not_ask:
                Configuration.get().setFeedbackTime(-1);
                break;
            case R.id.feedback_ask_later:
                Configuration.get().setFeedbackTime(System.currentTimeMillis());
                break;
        }
        // Runs after every click, including one whose id matches no case.
        dismiss();
    }
}
