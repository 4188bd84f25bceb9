/*
 * Shows the host GalleryActivity's images in a grid: those of its selected folder, or all of them
 * when none is selected. The column count comes from the screen width, and date items span a full
 * row while images take one cell. The full list is captured once in onViewCreated and reused to
 * restore the default view. While the fragment is resumed, a bus subscription swaps or updates the
 * adapter's data from Event items for the image tab and from PathsContainer items.
 */
package ru.sytelix.geoeditor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.Event;
import ru.sytelix.geoeditor.content.Folder;
import ru.sytelix.geoeditor.content.MediaStoreImage;
import ru.sytelix.geoeditor.content.PathsContainer;
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.adapter.GalleryPicturesAdapter;
import ru.sytelix.geoeditor.ui.adapter.GalleryTabsPagerAdapter;
import ru.sytelix.geoeditor.utils.ApplicationUtils;
import ru.sytelix.geoeditor.utils.RxBus;

/**
 * Grid of images for the selected folder, or for all images when none is selected. While resumed,
 * it reacts to RxBus events addressed to the image tab.
 */
public class GalleryPicturesFragment extends BaseFragment {

    /**
     * Target cell width in dp. The real cell width is stretched so that whole columns fill the
     * screen.
     */
    private static final int PREFERRED_COLUMN_WIDTH = 90;
    @NonNull
    private GalleryPicturesAdapter mAdapter;
    @NonNull
    private List<MediaStoreImage> mAllImages;

    @NonNull
    private Disposable mSubscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_pictures, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int screenWidth = ApplicationUtils.getScreenWidth(getActivity());
        // Example: on a 1000 px screen where 90 dp is 270 px, this gives 3 columns and a cell
        // width of 333 px, leaving 1 px unused. A screen narrower than one preferred cell gives 0
        // columns.
        final int column = (int) Math.floor(screenWidth / ApplicationUtils.convertDpToPixels(getActivity(), PREFERRED_COLUMN_WIDTH));
        int cellWidth = screenWidth / column;
        // Kept for TYPE_BY_DEFAULT, which puts this list back after a folder or another list was
        // shown.
        mAllImages = ((GalleryActivity) getActivity()).getImages();
        RecyclerView recyclerView = view.findViewById(R.id.pictures_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), column);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        Folder folder = ((GalleryActivity) getActivity()).getFolder();
        // With no selected folder, the grid starts with every image.
        List<MediaStoreImage> images = folder == null ? mAllImages : ((GalleryActivity) getActivity()).getImagesByFolder(folder);
        mAdapter = new GalleryPicturesAdapter(getContext(), cellWidth, images);
        recyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Uses the same column count as the layout manager, so a date item fills exactly one row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == GalleryPicturesAdapter.TYPE_DATE_ITEM ? column : 1;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // TYPE_BY_DEFAULT restores the full list captured in onViewCreated. TYPE_SHOW_ALBUM
        // reloads the current folder and refreshes its count in the toolbar. TYPE_CHECK_ITEM checks
        // one path and TYPE_UPDATE_ITEM updates several. An empty PathsContainer is ignored, so
        // the current list stays shown.
        mSubscription = RxBus.get().getEvents().subscribe(item -> {
            if (item instanceof Event) {
                Event event = (Event) item;
                if (event.getTabId() == GalleryTabsPagerAdapter.TAB_IMAGES) {
                    switch (event.getType()) {
                        case Event.TYPE_CHECK_ALL:
                            mAdapter.checkAll();
                            break;
                        case Event.TYPE_UNCHECK_ALL:
                            // Only rebinds the rows, using whatever check state the adapter holds.
                            mAdapter.notifyDataSetChanged();
                            break;
                        case Event.TYPE_BY_DEFAULT:
                            mAdapter.setData(mAllImages);
                            break;
                        case Event.TYPE_SHOW_ALBUM:
                            // getActivity returns null once the fragment is detached, and the
                            // event is dropped then.
                            GalleryActivity activity = (GalleryActivity) getActivity();
                            if (activity != null) {
                                Folder folder = activity.getFolder();
                                if (folder != null) {
                                    ArrayList<MediaStoreImage> images = activity.getImagesByFolder(folder);
                                    // The folder's count is reset to its current image total
                                    // before the toolbar shows it.
                                    folder.setCount(images.size());
                                    activity.setFolderInToolbar(folder.getName(), folder.getCount());
                                    mAdapter.setData(images);
                                }
                            }
                            break;
                        case Event.TYPE_CHECK_ITEM:
                            // An event without a path, or without an image list for
                            // TYPE_UPDATE_ITEM, is ignored.
                            if (event.getPath() != null) {
                                mAdapter.externalCheckPath(event.getPath());
                            }
                            break;
                        case Event.TYPE_UPDATE_ITEM:
                            if (event.getImages() != null) {
                                mAdapter.externalUpdatePaths(event.getImages());
                            }
                            break;
                    }
                }
            } else if (item instanceof PathsContainer) {
                List<MediaStoreImage> images = ((PathsContainer) item).getImages();
                if (images.size() > 0) {
                    mAdapter.setData(images);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Ends the subscription made in onResume, so no bus item reaches the adapter while the
        // fragment is paused.
        mSubscription.dispose();
        super.onPause();
    }

}
