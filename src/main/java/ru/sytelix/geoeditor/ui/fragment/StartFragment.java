/*
 * Runs the start screen. The privacy button opens its activity directly, while the gallery and
 * folder buttons first request the storage write permission through PermissionHelper. The id of
 * the clicked button is remembered, so that when the permission result arrives, openOnClickItem
 * starts GalleryActivity on the matching tab. A grant that arrives while the fragment is not
 * resumed is parked in a flag and acted on in onResume. A denial shows a permission tip instead.
 */
package ru.sytelix.geoeditor.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.activity.PrivacyActivity;
import ru.sytelix.geoeditor.ui.adapter.GalleryTabsPagerAdapter;
import ru.sytelix.geoeditor.utils.PermissionHelper;

public class StartFragment extends BaseFragment implements
        View.OnClickListener, PermissionHelper.OnPermissionsRequestResultListener {

    public static final String TAG = "StartFragment";

    @NonNull
    private PermissionHelper mPermissionHelper;
    /**
     * Id of the last clicked button. openOnClickItem reads it later, after the asynchronous
     * permission result.
     */
    private int mOnClickViewId;

    /**
     * Set when a grant arrives while the fragment is not resumed. onResume consumes it once.
     */
    private boolean mIsPermissionStorageGranted;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The helper is built with this fragment as its result listener, so its outcome comes back
        // through onPermissionsRequestResult.
        mPermissionHelper = new PermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);

        view.findViewById(R.id.start_privacy).setOnClickListener(this);
        view.findViewById(R.id.start_gallery).setOnClickListener(this);
        view.findViewById(R.id.start_folder).setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View view) {
        // The id is stored before the request, because the result that needs it arrives later.
        mOnClickViewId = view.getId();

        if (mOnClickViewId != R.id.start_privacy) {
            mPermissionHelper.requestPermissions(this);
        } else {
            startActivity(new Intent(getContext(), PrivacyActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Raw system results are forwarded to the helper, which reports through
        // onPermissionsRequestResult.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openOnClickItem() {
        Intent intent = new Intent(getContext(), GalleryActivity.class);

        // Folder opens the album tab and gallery the image tab. Any other id starts the activity
        // without a tab id extra.
        switch (mOnClickViewId) {
            case R.id.start_folder: {
                intent.putExtra(GalleryActivity.EXTRA_TAB_ID, GalleryTabsPagerAdapter.TAB_ALBUMS);
                break;
            }

            case R.id.start_gallery: {
                intent.putExtra(GalleryActivity.EXTRA_TAB_ID, GalleryTabsPagerAdapter.TAB_IMAGES);
                break;
            }
        }

        startActivity(intent);
    }

    @Override
    public void onPermissionsRequestResult(boolean isGranted) {
        if (isGranted) {
            // When the fragment is not resumed at this moment, starting the activity is deferred
            // to onResume instead.
            if (isResumed()) {
                openOnClickItem();
            } else {
                mIsPermissionStorageGranted = true;
            }
        } else {
            showPermissionTip(CODE_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsPermissionStorageGranted) {
            // The flag is cleared before opening, so a later resume, such as returning from the
            // gallery, does not open it again.
            mIsPermissionStorageGranted = false;
            openOnClickItem();
        }
    }
}
