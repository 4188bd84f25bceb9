/*
 * Callbacks for add-photo taps, photo taps and long presses, confirmation and checking.
 */
package ru.sytelix.geoeditor.ui.callback;

public interface OnPhotoClickListener {

    void onPhotoAddClicked();
    void onPhotoAddLongClicked();

    void onPhotoClicked();
    void onPhotoLongClicked(int position);
    void onConfirmPhotoClicked(int pos);

    void onPhotoChecked();
}
