/*
 * Shows a list of photo folders and lets the user select several of them. A tap either reports the
 * row's position to the listener or, once any folder is checked, toggles that folder; a long tap
 * starts selection only when nothing is checked. The checked folder paths come from the hosting
 * GalleryActivity and are edited in place here. Each change ends with a call back to the
 * activity's onAlbumChecked. Each row hides its checkbox by shifting it left by its own width, and
 * shows it by setting that margin to zero.
 */
package ru.sytelix.geoeditor.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.Folder;
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.callback.OnItemClickListener;
import ru.sytelix.geoeditor.utils.ImageUtils;

public class GalleryAlbumsAdapter extends RecyclerView.Adapter<GalleryAlbumsAdapter.AlbumsHolder> {
    public static final String TAG = "GalleryAlbumsAdapter";
    public static final long TIME_ANIMATION_DURATION = 300;

    @NonNull
    private final Context mContext;
    @NonNull
    private final LayoutInflater mLayoutInflater;
    @NonNull
    private final OnItemClickListener mOnItemClickListener;

    /**
     * Checked folder paths. A non-empty list means selection mode is on, and every bind and click
     * handler tests for that.
     */
    @NonNull
    private ArrayList<String> mCheckedPaths;
    @NonNull
    private List<Folder> mFolders;

    /**
     * The context must be a GalleryActivity: it is cast to one here and on every toolbar update,
     * so any other context throws ClassCastException.
     */
    public GalleryAlbumsAdapter(@NonNull Context context,
                                @NonNull OnItemClickListener onItemClickListener,
                                @NonNull List<Folder> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mOnItemClickListener = onItemClickListener;
        mFolders = data;
        mCheckedPaths = ((GalleryActivity) mContext).getCheckedAlbums();
    }

    /**
     * Replaces the folder list wholesale but keeps the checked paths, so paths of folders no
     * longer listed stay checked.
     */
    public void setData(@NonNull List<Folder> data) {
        mFolders = data;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public AlbumsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumsHolder(inflate(R.layout.folder_item, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsHolder holder, int position) {
        holder.bind(mFolders.get(position));
    }

    @NonNull
    public List<String> getCheckedPaths() {
        return mCheckedPaths;
    }

    /**
     * Empties the selection and informs the activity without rebinding rows, so visible rows keep
     * their check images until they are rebound.
     */
    public void unCheckAll() {
        mCheckedPaths.clear();
        setCheckedInToolbar();
    }

    /**
     * Works as a toggle decided by counts. If the number of checked paths equals the number of
     * folders, the list is just cleared; otherwise every folder path is added. For 5 folders with
     * 2 checked, all 5 become checked and false is returned. With 5 checked, the list ends empty
     * and true is returned, which tells the caller that selection mode ended. Only the select-all
     * branch rebinds the rows.
     */
    public boolean checkAll() {
        int oldChecked = mCheckedPaths.size();
        mCheckedPaths.clear();
        if (mFolders.size() != oldChecked) {
            for (int i = 0; i < mFolders.size(); i++)
                mCheckedPaths.add(mFolders.get(i).getFolderPath());
            notifyDataSetChanged();
        }
        setCheckedInToolbar();
        return mCheckedPaths.isEmpty();
    }

    private void setCheckedInToolbar() {
        ((GalleryActivity) mContext).onAlbumChecked(getItemCount());
    }

    @NonNull
    private View inflate(@LayoutRes int resource,
                         @NonNull ViewGroup root) {
        Log.d(TAG, "inflate");
        return mLayoutInflater.inflate(resource, root, false);
    }

    @Override
    public int getItemCount() {
        return mFolders.size();
    }

    public class AlbumsHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final View mContainer;
        @NonNull
        private final ImageView mFolderImage;
        @NonNull
        private final TextView mFolderNameView;
        @NonNull
        private final TextView mFolderPathView;
        @NonNull
        private final TextView mCountView;
        @NonNull
        private final View mCheckBox;
        @NonNull
        private final ImageView mCheckImage;

        /**
         * Checkbox width in pixels, truncated from the dimension value; its negative is the left
         * margin that slides the checkbox out of view.
         */
        private final int mCheckBoxWidth;

        AlbumsHolder(@NonNull View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.folder_item);
            mFolderImage = itemView.findViewById(R.id.folder_item_image);
            mFolderNameView = itemView.findViewById(R.id.folder_item_name);
            mFolderPathView = itemView.findViewById(R.id.folder_item_path);
            mCountView = itemView.findViewById(R.id.folder_item_count);
            mCheckBox = itemView.findViewById(R.id.folder_item_checkbox);
            mCheckImage = itemView.findViewById(R.id.folder_item_checkbox_image);

            mCheckBoxWidth = (int) itemView
                    .getContext()
                    .getResources()
                    .getDimension(R.dimen.folder_item_checkbox_width);
        }

        void bind(@NonNull final Folder folder) {
            // The click lambdas use this captured value, so they report the position the row had
            // at bind time.
            final int position = getAdapterPosition();

            // Rows bound while any folder is checked show the checkbox at once, without animation.
            setCheckBoxMargin(mCheckedPaths.size() > 0);

            mCheckImage.setImageDrawable(
                    mCheckedPaths.contains(folder.getFolderPath()) ?
                            ResourcesCompat.getDrawable(
                                    mContext.getResources(),
                                    R.drawable.ic_checked,
                                    null
                            ) : null
            );

            ImageUtils.setSquareLocalImage(
                    mContext,
                    mFolderImage,
                    new File(folder.getImagePath()),
                    R.drawable.ic_photo_default
            );

            mFolderNameView.setText(folder.getName());
            // Shows the parent directory: a folder path of /storage/DCIM/Camera prints
            // /storage/DCIM. The path must contain a slash, because lastIndexOf returns -1
            // otherwise and substring(0, -1) throws.
            mFolderPathView.setText(
                    folder.getFolderPath().substring(
                            0,
                            folder.getFolderPath().lastIndexOf("/")
                    )
            );
            mCountView.setText(String.valueOf(folder.getCount()));

            // In selection mode a tap toggles this folder and sends -1 instead of a position;
            // outside selection mode it reports the row position.
            mContainer.setOnClickListener(v -> {
                if (mCheckedPaths.size() > 0) {
                    markFolderChecked(folder.getFolderPath());
                    mOnItemClickListener.onItemClicked(-1);
                } else
                    mOnItemClickListener.onItemClicked(position);
            });

            // Returning false when a selection already exists leaves the long click unconsumed.
            mContainer.setOnLongClickListener(v -> {
                if (mCheckedPaths.size() == 0) {
                    markFolderChecked(folder.getFolderPath());
                    mOnItemClickListener.onItemLongClicked(position);
                    return true;
                }
                return false;
            });
        }

        /**
         * Toggles the path and swaps only this row's check image instead of rebinding it, then
         * notifies the activity.
         */
        private void markFolderChecked(@NonNull String path) {
            if (mCheckedPaths.contains(path)) {
                mCheckedPaths.remove(path);
                mCheckImage.setImageDrawable(null);
            } else {
                mCheckedPaths.add(path);
                mCheckImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                mContext.getResources(),
                                R.drawable.ic_checked,
                                null
                        )
                );
            }
            setCheckedInToolbar();
        }

        /**
         * Sets the margin instantly; calling setLayoutParams again makes the changed params take
         * effect in the next layout.
         */
        void setCheckBoxMargin(boolean show) {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) mCheckBox.getLayoutParams();
            mlp.leftMargin = show ? 0 : -mCheckBoxWidth;
            mCheckBox.setLayoutParams(mlp);
        }

        /**
         * Animates the left margin between -mCheckBoxWidth and 0 over TIME_ANIMATION_DURATION
         * milliseconds: showing runs from hidden to zero, hiding runs the reverse. Each frame
         * writes the margin back through setLayoutParams so the row lays out again.
         */
        public void animateCheckBox(boolean show) {
            ValueAnimator animator = ValueAnimator.ofInt(
                    show ? -mCheckBoxWidth : 0,
                    show ? 0 : -mCheckBoxWidth
            );

            animator.setDuration(TIME_ANIMATION_DURATION);
            animator.addUpdateListener(animation -> {
                ViewGroup.MarginLayoutParams mlp =
                        (ViewGroup.MarginLayoutParams) mCheckBox.getLayoutParams();
                mlp.leftMargin = (Integer) animation.getAnimatedValue();
                mCheckBox.setLayoutParams(mlp);
            });
            animator.start();
        }
    }
}
