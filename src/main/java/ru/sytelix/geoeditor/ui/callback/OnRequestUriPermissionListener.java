package ru.sytelix.geoeditor.ui.callback;

import java.util.List;

/**
 * The listener is told the paths of the files that were handled, together with a flag for a
 * delete.
 */
public interface OnRequestUriPermissionListener {

    void onRequestUriPermission();
    void onSuccessLocationSaved(List<String> paths, final boolean isDeleteAction);
}
