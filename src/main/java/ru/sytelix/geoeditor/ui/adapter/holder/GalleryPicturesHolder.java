/*
 * Binds one square photo cell in a gallery grid. The constructor fixes the cell size once. bind
 * sets the selection overlay, checkbox, location badge and thumbnail for each path. It also routes
 * taps and long presses to the OnItemClickListener with the holder's current adapter position, so
 * the adapter owns all selection logic.
 */
package ru.sytelix.geoeditor.ui.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.ui.callback.OnItemClickListener;
import ru.sytelix.geoeditor.utils.ImageUtils;

public class GalleryPicturesHolder extends RecyclerView.ViewHolder {

    private final @NonNull OnItemClickListener mOnItemClickListener;

    private final @NonNull View mContainer;
    private final @NonNull View mOpacity;
    private final @NonNull View mLocation;

    private @NonNull ImageView mPhotoView;
    private @NonNull ImageView mCheckBox;

    public GalleryPicturesHolder(@NonNull View itemView, int size, final OnItemClickListener clickListener) {
        super(itemView);
        mOnItemClickListener = clickListener;

        mContainer = itemView.findViewById(R.id.gallery_picture_item);
        // Width and height both take size, so the cell is square and replaces the container's
        // existing layout params.
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(size, size));

        mOpacity = itemView.findViewById(R.id.gallery_picture_item_opacity);
        mPhotoView = itemView.findViewById(R.id.gallery_picture_item_image);
        mCheckBox = itemView.findViewById(R.id.gallery_picture_item_check);
        mLocation = itemView.findViewById(R.id.gallery_picture_item_location);
    }

    public void bind(@NonNull final Context context,
                     @NonNull final String path,
                     final boolean hasLocation,
                     final boolean isChecked,
                     final boolean isChecking) {
        mCheckBox.setVisibility(isChecking ? View.VISIBLE : View.GONE);
        // A checked cell gets ic_checked tinted white. An unchecked cell gets ic_photo_unchecked
        // with a transparent color filter, which leaves that drawable's own colors unchanged.
        mCheckBox.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), isChecked ? R.drawable.ic_checked : R.drawable.ic_photo_unchecked, null));
        mCheckBox.setColorFilter(isChecked ? Color.WHITE : Color.TRANSPARENT);
        mLocation.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        // The overlay follows isChecked alone, so a checked cell stays dimmed even when isChecking
        // is false and the checkbox is hidden.
        mOpacity.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        ImageUtils.setSquareLocalImage(context, mPhotoView, new File(path), R.drawable.ic_photo_default);

        mContainer.setOnClickListener(view -> mOnItemClickListener.onItemClicked(getAdapterPosition()));
        // Returning true consumes the long press, so the click listener does not also fire for the
        // same gesture.
        mContainer.setOnLongClickListener(view -> {
            mOnItemClickListener.onItemLongClicked(getAdapterPosition());
            return true;
        });
    }
}
