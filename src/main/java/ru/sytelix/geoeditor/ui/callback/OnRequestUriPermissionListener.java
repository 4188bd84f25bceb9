package ru.sytelix.geoeditor.ui.callback;

import java.util.List;

/**
 * The listener is told about failures by path, together with a flag for partial success.
 */
public interface OnRequestUriPermissionListener {

    void onRequestUriPermission();
    void onSuccessLocationSaved(List<String> failedPaths, final boolean isPartial);
}
