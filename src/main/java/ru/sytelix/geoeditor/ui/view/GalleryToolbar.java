/*
 * Builds the gallery screen's toolbar by inflating a layout with back, check, map and more
 * buttons, a folder label with a count, and a title. Every button click goes to a single
 * OnToolbarClickListener, and the check button flips its own state before notifying. setCount
 * switches between a selection count as the title and a default title. The default title is picked
 * by the stored tab id and hidden while the folder label is visible. So setCurrentTabId and
 * setFolder or hideFolder should be called before setDefaultTitle or setCount(0) for the right
 * title to show.
 */
package ru.sytelix.geoeditor.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.ui.adapter.GalleryTabsPagerAdapter;

public class GalleryToolbar extends RelativeLayout implements View.OnClickListener {

    @NonNull
    private View mBackButton;
    @NonNull
    private ImageView mCheckBoxImage;
    @NonNull
    private View mCheckBox;
    /**
     * Check state drawn by mCheckBoxImage. It is flipped on each checkbox click.
     */
    private boolean mIsChecked;

    @NonNull
    private View mFolderContainer;
    @NonNull
    private TextView mFolderTitle;
    @NonNull
    private TextView mFolderCount;

    @NonNull
    private TextView mTitle;

    @NonNull
    private View mMapButton;

    @NonNull
    private View mMoreButton;

    /**
     * Called without a null check on every click, so it must be set before the user can tap the
     * toolbar.
     */
    @NonNull
    private OnToolbarClickListener mOnToolbarClickListener;

    /**
     * TAB_ALBUMS selects the albums title in setDefaultTitle. Any other value selects the images title.
     */
    private int mCurrentTabId;

    public GalleryToolbar(@NonNull Context context) {
        super(context);
        init(null, 0);
    }

    public GalleryToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GalleryToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * All three constructors end here. It inflates the layout into this view and caches the
     * children, and this view handles clicks for all four buttons.
     */
    private void init(@Nullable AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.gallery_toolbar, this);

        mBackButton = findViewById(R.id.toolbar_back);
        mBackButton.setOnClickListener(this);

        mCheckBoxImage = findViewById(R.id.toolbar_checkbox_image);
        mCheckBox = findViewById(R.id.toolbar_checkbox);
        mCheckBox.setOnClickListener(this);

        mFolderContainer = findViewById(R.id.toolbar_folder);
        mFolderTitle = findViewById(R.id.toolbar_folder_title);
        mFolderCount = findViewById(R.id.toolbar_folder_count);

        mTitle = findViewById(R.id.toolbar_title);

        mMapButton = findViewById(R.id.toolbar_map);
        mMapButton.setOnClickListener(this);

        mMoreButton = findViewById(R.id.toolbar_more);
        mMoreButton.setOnClickListener(this);
    }

    public void setOnToolbarClickListener(@Nullable OnToolbarClickListener listener) {
        mOnToolbarClickListener = listener;
    }

    /**
     * Shows the folder label without hiding the title. setDefaultTitle is what hides the title
     * while the label is visible.
     */
    public void setFolder(@NonNull String folder, int count) {
        mFolderContainer.setVisibility(VISIBLE);
        mFolderTitle.setText(folder);
        mFolderCount.setText(String.valueOf(count));
    }

    /**
     * Folder mode has no flag of its own and is read from the label's visibility.
     */
    public boolean isFolder() {
        return mFolderContainer.getVisibility() == VISIBLE;
    }

    /**
     * Leaving folder mode also brings the title back.
     */
    public void hideFolder() {
        mFolderContainer.setVisibility(GONE);
        mTitle.setVisibility(VISIBLE);
    }

    /**
     * For example, a count of 3 shows "3" with the checkbox and more button. A count of 0 shows
     * the default title and hides both.
     */
    public void setCount(int count) {
        if (count > 0) {
            mTitle.setVisibility(VISIBLE);
            setTitle(String.valueOf(count));
        } else {
            setDefaultTitle();
        }

        mCheckBox.setVisibility(count > 0 ? VISIBLE : GONE);
        mMoreButton.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setDefaultTitle() {
        // In folder mode the folder label replaces the title, so the title is hidden.
        mTitle.setVisibility(isFolder() ? GONE : VISIBLE);
        mTitle.setText(getContext().getString(
                mCurrentTabId == GalleryTabsPagerAdapter.TAB_ALBUMS ?
                        R.string.activity_gallery_title_albums :
                        R.string.activity_gallery_title_images));
    }

    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    /**
     * Unchecked clears the image instead of drawing an empty box. The listener is not notified
     * here.
     */
    public void setCheck(boolean isChecked) {
        mIsChecked = isChecked;
        mCheckBoxImage.setImageDrawable(isChecked ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checked, null) :
                null);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.toolbar_back: {
                mOnToolbarClickListener.onToolbarBackClicked();
                break;
            }

            case R.id.toolbar_checkbox: {
                // The state flips first, so the checkbox image is already updated when the
                // listener runs.
                setCheck(!mIsChecked);
                mOnToolbarClickListener.onToolbarCheckChanged();
                break;
            }

            case R.id.toolbar_map: {
                mOnToolbarClickListener.onToolbarMapClicked();
                break;
            }

            case R.id.toolbar_more: {
                mOnToolbarClickListener.onToolbarMoreClicked();
                break;
            }
        }
    }

    public void setCurrentTabId(int id) {
        mCurrentTabId = id;
    }

    public interface OnToolbarClickListener {

        void onToolbarBackClicked();

        void onToolbarCheckChanged();

        void onToolbarMapClicked();

        void onToolbarMoreClicked();

    }
}
