/*
 * Binds a date header row in a RecyclerView gallery. The constructor looks up the title, checkbox
 * container and check image once. bind then fills them for each position and routes checkbox taps
 * to the shared OnItemClickListener, which decides how the selection changes.
 */
package ru.sytelix.geoeditor.ui.adapter.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.ui.callback.OnItemClickListener;
import ru.sytelix.geoeditor.utils.ApplicationUtils;

public class GalleryDateHolder extends RecyclerView.ViewHolder {

    private final @NonNull Context mContext;

    private final @NonNull OnItemClickListener mOnItemClickListener;

    private final @NonNull TextView mDate;
    private final @NonNull View mCheckBox;
    private final @NonNull ImageView mCheckBoxImage;

    public GalleryDateHolder(final @NonNull Context context, final @NonNull View itemView,
                             final @NonNull OnItemClickListener onItemClickListener) {
        super(itemView);
        mContext = context;
        mOnItemClickListener = onItemClickListener;

        mDate = itemView.findViewById(R.id.gallery_date_item_title);
        mCheckBox = itemView.findViewById(R.id.gallery_date_item_checkbox);
        mCheckBoxImage = itemView.findViewById(R.id.gallery_date_item_check_image);
    }

    /**
     * The checkbox is shown only while isChecking is true; when checked is false the image is
     * cleared to null rather than given an unchecked drawable.
     */
    public void bind(final long timestamp, final boolean checked, final boolean isChecking) {
        mCheckBox.setVisibility(isChecking ? View.VISIBLE : View.GONE);
        mCheckBoxImage.setImageDrawable(checked ?  ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_checked, null) : null);
        mDate.setText(ApplicationUtils.getMessagesFormattedDate(mContext, timestamp));
        // getAdapterPosition is read when the tap happens, not at bind time, so the listener gets
        // the row's current position.
        mCheckBox.setOnClickListener(view -> mOnItemClickListener.onItemClicked(getAdapterPosition()));
    }
}
