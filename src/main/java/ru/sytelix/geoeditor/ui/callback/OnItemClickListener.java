/*
 * Callbacks for a tap or long press on a list item, by adapter position.
 */
package ru.sytelix.geoeditor.ui.callback;

public interface OnItemClickListener {

    void onItemClicked(final int position);

    void onItemLongClicked(final int position);
}
