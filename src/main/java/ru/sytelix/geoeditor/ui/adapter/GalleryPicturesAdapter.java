/*
 * Backs the gallery grid with a flat list in which a date header comes before each run of photos
 * taken on the same calendar day. A header counts as checked when every photo under it is checked,
 * and tapping it checks or unchecks that whole run. The checked paths come from the hosting
 * GalleryActivity, and a non-empty list means selection mode. In selection mode taps toggle items;
 * outside it, taps open a PhotoViewerFragment over the photos of the tapped day. Each selection
 * change made by a tap, long tap or checkAll ends with a call to the activity's onImageChecked.
 */
package ru.sytelix.geoeditor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.MediaStoreImage;
import ru.sytelix.geoeditor.content.Photo;
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.adapter.holder.GalleryDateHolder;
import ru.sytelix.geoeditor.ui.adapter.holder.GalleryPicturesHolder;
import ru.sytelix.geoeditor.ui.callback.OnItemClickListener;
import ru.sytelix.geoeditor.ui.fragment.PhotoViewerFragment;

public class GalleryPicturesAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder>
        implements OnItemClickListener {

    public static final int TYPE_IMAGE_ITEM = 0;
    public static final int TYPE_DATE_ITEM = 1;

    /**
     * Width handed to every picture holder when it is created.
     */
    private int mItemWidth;
    /**
     * Count of image items, excluding headers; checkAll compares it with the number of checked
     * paths.
     */
    private int mTotalImages;

    /**
     * Headers and images in display order, indexed by adapter position.
     */
    @NonNull
    private List<Item> mItems;
    @NonNull
    private ArrayList<String> mCheckedPaths;

    public GalleryPicturesAdapter(@NonNull Context context,
                                  int width,
                                  @NonNull List<MediaStoreImage> images) {
        super(context);

        mItemWidth = width;
        setData(images);
    }

    /**
     * Rebuilds the item list from scratch and fetches the activity's checked list again. A header
     * is inserted whenever an image's day differs from the previous image's, so dates 3 May, 3
     * May, 2 May give header, image, image, header, image. A day that comes back after a different
     * one gets a second header. Header check flags are then derived from the checked paths.
     */
    public void setData(@NonNull List<MediaStoreImage> images) {
        mTotalImages = 0;
        mCheckedPaths = ((GalleryActivity) getContext()).getCheckedImages();
        mItems = new ArrayList<>();

        MediaStoreImage image;
        for (int i = 0, size = images.size(); i < size; i++) {
            image = images.get(i);

            if (isDateChanged(i, images))
                mItems.add(new Item(image.getDate()));
            mItems.add(new Item(image.getPath(), image.getLatLng()));

            mTotalImages++;
        }
        setCheckedDates();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the image type gets a date holder. Both holders get this
        // adapter as their click listener.
        return viewType != TYPE_IMAGE_ITEM ?
                new GalleryDateHolder(
                        getContext(),
                        inflate(R.layout.gallery_date_item, parent),
                        this
                ) :
                new GalleryPicturesHolder(
                        inflate(R.layout.gallery_picture_item, parent),
                        mItemWidth,
                        this
                );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        Item item = mItems.get(position);

        // The last argument tells each holder whether selection mode is on, meaning at least one
        // path is checked.
        if (type != TYPE_IMAGE_ITEM)
            ((GalleryDateHolder) holder).bind(
                    item.getDate(),
                    item.isChecked(),
                    !mCheckedPaths.isEmpty()
            );
        else
            ((GalleryPicturesHolder) holder).bind(
                    getContext(),
                    item.getPath(),
                    item.getLocation() != null,
                    mCheckedPaths.contains(item.getPath()),
                    !mCheckedPaths.isEmpty()
            );
    }

    @Override
    public int getItemViewType(int position) {
        // Only two types exist, so anything that is not a date item is treated as an image.
        return mItems.get(position).getType() == TYPE_DATE_ITEM ?
                TYPE_DATE_ITEM : TYPE_IMAGE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    public ArrayList<String> getCheckedPaths() {
        return mCheckedPaths;
    }

    /**
     * The first image always starts a new day; each later image compares day, month and year with
     * the image before it.
     */
    private boolean isDateChanged(int position, @NonNull List<MediaStoreImage> images) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(images.get(position).getDate());

        if (position > 0) {
            Calendar previousCalendar = Calendar.getInstance();
            previousCalendar.setTimeInMillis(images.get(position - 1).getDate());
            return !getDateString(currentCalendar).equals(getDateString(previousCalendar));
        } else
            return true;
    }

    @NonNull
    private String getDateString(@NonNull Calendar calendar) {
        // Used only for equality checks, so Calendar's zero-based month does no harm.
        return calendar.get(Calendar.DAY_OF_MONTH) + "-" +
                calendar.get(Calendar.MONTH) + "-" +
                calendar.get(Calendar.YEAR);
    }

    /**
     * Called by both holder types. With a selection active, an image toggles its own path and then
     * has its header recomputed. A header applies to every image up to the next header: if the
     * header was checked they are all removed, otherwise any missing ones are added, and then its
     * flag flips. If the toggle empties the selection, every row is rebound so none shows a
     * checkbox. Without a selection, the tap opens the viewer.
     */
    @Override
    public void onItemClicked(int position) {
        Item item = mItems.get(position);

        if (mCheckedPaths.size() > 0) {
            if (item.getType() != TYPE_DATE_ITEM) {
                String path = mItems.get(position).getPath();
                if (mCheckedPaths.contains(path))
                    mCheckedPaths.remove(path);
                else
                    mCheckedPaths.add(mItems.get(position).getPath());

                notifyItemChanged(position);
                setCheckedDate(position);
            } else {
                for (int i = position + 1;
                     i < mItems.size() && mItems.get(i).getType() != TYPE_DATE_ITEM;
                     i++) {
                    // The header's flag is read before it is flipped below, so it decides the
                    // direction for the whole run.
                    if (mItems.get(position).isChecked()) {
                        if (mCheckedPaths.contains(mItems.get(i).getPath())) {
                            mCheckedPaths.remove(mItems.get(i).getPath());
                            notifyItemChanged(i);
                        }
                    } else {
                        if (!mCheckedPaths.contains(mItems.get(i).getPath())) {
                            mCheckedPaths.add(mItems.get(i).getPath());
                            notifyItemChanged(i);
                        }
                    }
                }
                // Update date checked value
                mItems.get(position).setChecked(!mItems.get(position).isChecked());
                notifyItemChanged(position);
            }
            if (mCheckedPaths.isEmpty())
                notifyDataSetChanged();
            updateToolbar();
        } else
            openPhotoViewer(position);
    }

    /**
     * Does nothing if a fragment already occupies content_container, so repeated taps cannot stack
     * viewers.
     */
    private void openPhotoViewer(int position) {
        FragmentManager fm = ((GalleryActivity) getContext()).getSupportFragmentManager();

        if (fm.findFragmentById(R.id.content_container) == null) {
            // The viewer gets only the photos of the tapped day: the loop starts after that day's
            // header and stops at the next non-image item. For items header, A, B, C and a tap on
            // B at position 2, the photos are A, B, C with index 1. A tap on a header gives the
            // same list with index 0.
            int datePosition = getDateItemPosition(position);

            if (datePosition > -1) {
                int index = 0;
                ArrayList<Photo> photos = new ArrayList<>();

                for (int i = datePosition + 1;
                     i < mItems.size() &&
                             mItems.get(i).getType() == GalleryPicturesAdapter.TYPE_IMAGE_ITEM;
                     i++) {
                    Photo photo = new Photo(mItems.get(i).getPath());
                    photo.setLocation(mItems.get(i).getLocation());
                    photo.setChecked(mCheckedPaths.contains(mItems.get(i).getPath()));

                    photos.add(photo);

                    if (position == i)
                        index = photos.size() - 1;
                }

                if (photos.size() > 0) {
                    Fragment fragment = PhotoViewerFragment.newInstance(
                            photos, index, true);
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(
                            R.id.content_container,
                            fragment,
                            PhotoViewerFragment.TAG
                    );
                    // Putting the transaction on the back stack means Back removes the viewer and
                    // returns to the grid.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public void onItemLongClicked(int position) {
        if (mCheckedPaths.size() > 0)
            openPhotoViewer(position);
        else {
            mCheckedPaths.add(mItems.get(position).getPath());
            setCheckedDate(position);
            notifyDataSetChanged();
            updateToolbar();
        }
    }

    /**
     * Applies a check from outside the grid to the first image with that path. It toggles the
     * image if a selection exists and starts a new selection otherwise.
     */
    public void externalCheckPath(@NonNull String path) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getType() == TYPE_IMAGE_ITEM) {
                if (mItems.get(i).getPath().equals(path)) {
                    if (mCheckedPaths.size() > 0)
                        onItemClicked(i);
                    else
                        onItemLongClicked(i);
                    break;
                }
            }
        }
    }

    /**
     * Replaces each image item whose path is in the given list with a fresh item carrying that
     * image's current location; items whose path is absent are kept. Headers and order are
     * untouched, so this handles changes to existing paths, not additions or removals.
     */
    public void externalUpdatePaths(@NonNull List<MediaStoreImage> images) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++)
            paths.add(images.get(i).getPath());

        int index;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getType() == TYPE_IMAGE_ITEM) {
                index = paths.indexOf(mItems.get(i).getPath());
                if (index > -1) {
                    mItems.set(i, new Item(
                            images.get(index).getPath(),
                            images.get(index).getLatLng()
                    ));
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Toggles by count: when every image is already checked the selection is cleared, otherwise
     * every image path is checked. With 10 images and 7 checked, all 10 become checked; with 10
     * checked, none remain. Header flags are set to the same value, so no recomputation is needed.
     */
    public void checkAll() {
        boolean shouldCheck = mTotalImages != mCheckedPaths.size();
        mCheckedPaths.clear();

        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getType() != TYPE_DATE_ITEM) {
                if (shouldCheck)
                    mCheckedPaths.add(mItems.get(i).getPath());
            } else
                mItems.get(i).setChecked(shouldCheck);
        }

        notifyDataSetChanged();
        updateToolbar();
    }

    private void updateToolbar() {
        ((GalleryActivity) getContext()).onImageChecked(mTotalImages);
    }

    /**
     * Single pass that tracks the latest header while all images after it are checked. Reaching
     * the next header or the end of the list marks that header checked. An unchecked image marks
     * it unchecked and stops tracking until the next header. Headers start unchecked, so only
     * fully checked runs end up true.
     */
    private void setCheckedDates() {
        int expectedPosition = -1;

        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getType() == TYPE_DATE_ITEM) {
                if (expectedPosition > -1)
                    mItems.get(expectedPosition).setChecked(true);

                expectedPosition = i;
            } else {
                if (!mCheckedPaths.contains(mItems.get(i).getPath())) {
                    if (expectedPosition > -1)
                        mItems.get(expectedPosition).setChecked(false);

                    expectedPosition = -1;
                }
            }
        }

        if (expectedPosition > -1)
            mItems.get(expectedPosition).setChecked(true);
    }

    private void setCheckedDate(int position) {
        int datePosition = getDateItemPosition(position);

        if (datePosition > -1) {
            mItems.get(datePosition).setChecked(isAllCheckedByDate(datePosition));
            notifyItemChanged(datePosition);
        }
    }

    /**
     * Walks back to the nearest header at or before the position; -1 means none was found. setData
     * starts every non-empty list with a header, so each image has one.
     */
    private int getDateItemPosition(int position) {
        while (position >= 0) {
            if (mItems.get(position).getType() == TYPE_DATE_ITEM)
                return position;

            position--;
        }
        return -1;
    }

    /**
     * A header with no images after it counts as fully checked.
     */
    private boolean isAllCheckedByDate(int position) {
        for (int i = position + 1;
             i < mItems.size() && mItems.get(i).getType() != TYPE_DATE_ITEM;
             i++) {
            if (!mCheckedPaths.contains(mItems.get(i).getPath()))
                return false;
        }
        return true;
    }

    /**
     * One list row: a header uses date and isChecked, while an image uses path and location.
     */
    public class Item {
        String path;
        LatLng location;
        long date;

        boolean isChecked;
        int type;

        Item(String path, LatLng location) {
            this.path = path;
            this.location = location;

            type = TYPE_IMAGE_ITEM;
        }

        Item(long date) {
            type = TYPE_DATE_ITEM;

            this.date = date;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        @NonNull
        public String getPath() {
            // Headers have no path, so they report an empty string instead of null.
            return path != null ? path : "";
        }

        public long getDate() {
            return date;
        }

        public int getType() {
            return type;
        }

        /**
         * Null when the image has no coordinates; the picture holder receives only whether it is
         * non-null.
         */
        @Nullable
        public LatLng getLocation() {
            return location;
        }
    }
}
