/*
 * Base for the app's fragments. It adds no-op hooks that subclasses may override, and a snackbar
 * that sends the user to this app's system settings screen when a storage or location permission
 * is missing. The request code passed in picks the message texts and is also the request code of
 * the settings activity.
 */
package ru.sytelix.geoeditor.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import ru.sytelix.geoeditor.R;

public class BaseFragment extends Fragment {

    /**
     * Request codes passed to showPermissionTip. The same value comes back in onActivityResult
     * once the settings screen closes.
     */
    public static final int CODE_PERMISSION_STORAGE = 1002;
    public static final int CODE_PERMISSION_LOCATION = 1003;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onFragmentResume() {
        //to be overriden
    }

    public void onFragmentPause() {
        //to be overriden
    }

    public boolean onBackPressed() {
        //to be overriden
        return false;
    }

    /**
     * Needs the fragment's view, so call it only while the view exists. Snackbar.make cannot find
     * a parent for a null view.
     */
    public void showPermissionTip(final int requestCode) {
        Snackbar.make(getView(), getString(checkPermissionStorageRequestCode(requestCode) ? R.string.notice_storage_permissions : R.string.notice_location_permissions), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.settings), v -> {
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName())), requestCode);
                    Toast.makeText(getContext(), getString(checkPermissionStorageRequestCode(requestCode) ? R.string.tip_storage_permissions: R.string.tip_location_permissions), Toast.LENGTH_LONG).show();
                }).show();
    }

    /**
     * Only CODE_PERMISSION_STORAGE counts as storage. Every other code is treated as location.
     */
    public boolean checkPermissionStorageRequestCode(int requestCode) {
        return requestCode == CODE_PERMISSION_STORAGE;
    }

}
