/*
 * Checks a fixed permission list and reports one combined answer to a listener. requestPermissions
 * answers true at once when nothing is missing; otherwise it asks through the fragment, which must
 * then pass its onRequestPermissionsResult on to this object.
 */
package ru.sytelix.geoeditor.utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks a fragment's user for a set of permissions and answers the listener once: true only when
 * every one of them is granted.
 */
public class PermissionHelper {

    /**
     * Results under any other code are ignored, so a fragment can forward all of its results here.
     */
    private static final int REQUEST_CODE = 1001;

    @NonNull
    private final String[] mPermissions;
    @NonNull
    private final OnPermissionsRequestResultListener mListener;

    public PermissionHelper(@NonNull String permission, @NonNull OnPermissionsRequestResultListener listener) {
        this(new String[]{permission}, listener);
    }

    public PermissionHelper(@NonNull String[] permissions, @NonNull OnPermissionsRequestResultListener listener) {
        mPermissions = permissions;
        mListener = listener;
    }

    public void requestPermissions(@NonNull Fragment fragment) {
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole list is asked for, including permissions already granted, and the
                // answer arrives later through onRequestPermissionsResult.
                fragment.requestPermissions(mPermissions, REQUEST_CODE);
                return;
            }
        }
        mListener.onPermissionsRequestResult(true);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result array, as from an interrupted request, counts as denied; otherwise one
        // denial makes the answer false, so {GRANTED, DENIED} gives false.
        boolean isGranted = grantResults.length > 0;
        for (int result : grantResults) {
            isGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        mListener.onPermissionsRequestResult(isGranted);
    }

    public interface OnPermissionsRequestResultListener {

        void onPermissionsRequestResult(boolean isGranted);
    }
}
