/*
 * Shows progress for a batch of items, using the total passed to newInstance. The caller pushes
 * counts through setProgressNumber, can switch to a permission request with askPermission, and
 * ends with cancel, which shows a result message and a confirm button. Back presses and button
 * taps go to the listener set by setListener. The view fields are assigned only in onCreateDialog,
 * so the other public methods must run after the dialog is created.
 */
package ru.sytelix.geoeditor.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.sytelix.geoeditor.R;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    public static final String EXTRA_TOTAL = "extra_total";

    /**
     * The item count from EXTRA_TOTAL, used as the bar maximum and as the percent divisor.
     */
    private int mTotal;

    @NonNull
    private ProgressBar mProgressBar;
    @NonNull
    private TextView mProgressRunning;
    @NonNull
    private TextView mProgressPercent;
    @NonNull
    private TextView mProgressNumber;
    @NonNull
    private View mSuccessButton;
    @NonNull
    private View mPermissionNotice;
    @NonNull
    private View mPermissionButton;

    /**
     * Chooses between the delete and location-saved messages in cancel; setActionDelete sets it
     * and nothing resets it.
     */
    private boolean mIsActionDelete = false;

    @Nullable
    private OnProgressDialogActionListener mListener;

    public static ProgressDialogFragment newInstance(final int total) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_TOTAL, total);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public @NonNull Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog, null);
        mTotal = getArguments().getInt(EXTRA_TOTAL);

        ((TextView)view.findViewById(R.id.progress_total)).setText(String.valueOf(mTotal));
        mProgressRunning = view.findViewById(R.id.progress_running);
        mPermissionNotice = view.findViewById(R.id.progress_permission_notice);
        mPermissionButton = view.findViewById(R.id.progress_permission_button);
        mSuccessButton = view.findViewById(R.id.progress_success);

        mProgressBar = view.findViewById(R.id.progress_bar);
        mProgressBar.setMax(mTotal);
        mProgressPercent = view.findViewById(R.id.progress_percent);
        mProgressNumber = view.findViewById(R.id.progress_number);
        setProgressNumber(0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Only the key-up of a back press is handled. With no listener, false is returned and
            // the dialog's default back handling applies; with a listener, the event is consumed
            // and the listener decides.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                Log.d(TAG, "onBackPressed");

                if(mListener != null) {
                    mListener.onBackPressed();
                    return true;
                }
            }
            return false;
        });

        return dialog;
    }

    public void setProgressNumber(final int number) {
        mProgressNumber.setText(String.valueOf(number));
        setProgressPercent(number);
        mProgressBar.setProgress(number);
    }

    public void setActionDelete() {
        mIsActionDelete = true;
    }

    /**
     * Toggles on the permission button's visibility. If the button is showing, the running text
     * returns and the notice and button hide; otherwise the notice and button replace the running
     * text.
     */
    public void askPermission() {
        if (mPermissionButton.getVisibility() == View.VISIBLE) {
            mProgressRunning.setVisibility(View.VISIBLE);
            mPermissionNotice.setVisibility(View.GONE);
            mPermissionButton.setVisibility(View.GONE);

        } else {
            mProgressRunning.setVisibility(View.GONE);
            mPermissionNotice.setVisibility(View.VISIBLE);
            mPermissionButton.setVisibility(View.VISIBLE);
            // mListener is read when the tap happens, so a listener set after this call is still
            // used.
            mPermissionButton.setOnClickListener(view -> {
                if(mListener != null) {
                    mListener.onGetPermissionPressed();
                }
            });
        }
    }

    private void setProgressPercent(final int number) {
        // Integer division runs before Math.round, so the percent is truncated: 3 of 8 gives 300 /
        // 8 = 37, not 38.
        final int percent = Math.round((number * 100) / mTotal);
        mProgressPercent.setText(percent + "%");
    }

    public void setListener(@NonNull final OnProgressDialogActionListener onProgressDialogActionListener) {
        mListener = onProgressDialogActionListener;
    }

    /**
     * The count of items handled is put into the result text, and the confirm button is shown.
     */
    public void cancel(final int handled) {
        // The message goes into the running text, so it is hidden if askPermission last left that
        // view gone.
        mProgressRunning.setText(getContext().getString(mIsActionDelete ? R.string.files_is_deleted_partially : R.string.location_is_saved_partially, handled));
        mSuccessButton.setVisibility(View.VISIBLE);
        mSuccessButton.setOnClickListener(view -> {
            if(mListener != null) {
                mListener.onSuccess();
            }
        });
    }

    public interface OnProgressDialogActionListener {

        void onGetPermissionPressed();
        void onBackPressed();
        void onSuccess();
    }
}
