/*
 * Builds one Folder for each directory that holds images of the host GalleryActivity and shows
 * them in a vertical list. mFolders is the list handed to the adapter, so a clicked position
 * indexes it directly, and both are replaced together on an update event. A row click passes its
 * Folder to the activity. A long click slides checkboxes in on the visible rows, and a click with
 * a negative position hides them once nothing is checked. The bus handler uses the adapter and
 * layout manager made in onViewCreated, which the lifecycle runs before onResume.
 */
package ru.sytelix.geoeditor.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.adapter.GalleryAlbumsAdapter;
import ru.sytelix.geoeditor.ui.adapter.GalleryTabsPagerAdapter;
import ru.sytelix.geoeditor.ui.callback.OnItemClickListener;
import ru.sytelix.geoeditor.utils.RxBus;

/**
 * Lists image folders built from the host GalleryActivity's images. A long click reveals
 * checkboxes. While resumed, it reacts to RxBus events addressed to the album tab.
 */
public class GalleryAlbumsFragment extends Fragment implements OnItemClickListener {

    @NonNull
    private RecyclerView mGalleryRecyclerView;
    @NonNull
    private GalleryAlbumsAdapter mGalleryAlbumsAdapter;
    @NonNull
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Adapter positions are used as indexes into this list, so it must stay the list the adapter
     * was last given.
     */
    @NonNull
    private List<Folder> mFolders;

    @NonNull
    private Disposable mSubscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_albums, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host activity is a GalleryActivity; the cast fails otherwise.
        mFolders = getImageFolders(((GalleryActivity) getActivity()).getImages());

        mGalleryRecyclerView = view.findViewById(R.id.folders_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mGalleryRecyclerView.setLayoutManager(mLinearLayoutManager);
        mGalleryAlbumsAdapter = new GalleryAlbumsAdapter(getContext(), this, mFolders);
        mGalleryRecyclerView.setAdapter(mGalleryAlbumsAdapter);
    }

    /**
     * Groups images by parent directory, in order of first appearance. For /sdcard/DCIM/a.jpg,
     * /sdcard/DCIM/b.jpg and /sdcard/Pics/c.jpg it returns two folders: DCIM, created from a.jpg
     * and counted once more for b.jpg, then Pics from c.jpg. An empty list gives an empty result,
     * and every path must contain a slash.
     */
    @NonNull
    public List<Folder> getImageFolders(@NonNull List<MediaStoreImage> images) {
        List<Folder> folders = new ArrayList<>();
        // Kept parallel to folders, so an index found here is the index of the matching Folder.
        // indexOf scans the whole list for each image.
        List<String> paths = new ArrayList<>();

        String dirPath;
        String dirName;
        String path;

        for (MediaStoreImage image : images) {
            path = image.getPath();
            dirPath = path.substring(0, path.lastIndexOf("/"));
            // Takes the text after the last slash of the directory, so /sdcard/DCIM yields DCIM. A
            // file at the root such as /a.jpg gives an empty dirPath and an empty name.
            dirName = dirPath.substring(dirPath.lastIndexOf("/") + 1, dirPath.length());

            int index = paths.indexOf(dirPath);
            if (index > -1) {
                folders.get(index).updateCount();
            } else {
                // The first image path seen in a directory is stored with the new Folder.
                folders.add(new Folder(dirName, dirPath, path));
                paths.add(dirPath);
            }
        }
        return folders;
    }

    @Override
    public void onItemClicked(int position) {
        if (position > -1) {
            GalleryActivity activity = (GalleryActivity) getActivity();
            if (activity != null) {
                activity.setFolder(mFolders.get(position));
            }
        } else {
            // A negative position reports a click that is not a row selection. The checkboxes are
            // hidden only once no path remains checked.
            if (mGalleryAlbumsAdapter.getCheckedPaths().size() == 0) {
                animateCheckboxInHolders(false);
            }
        }
    }

    @Override
    public void onItemLongClicked(int position) {
        animateCheckboxInHolders(true);
    }

    private void animateCheckboxInHolders(boolean shouldShow) {
        // Only holders currently on screen can be animated. The delayed notifyDataSetChanged
        // rebinds the rest, including off-screen rows, once the animation has run.
        for (int i = mLinearLayoutManager.findFirstVisibleItemPosition(); i <= mLinearLayoutManager.findLastVisibleItemPosition(); i++) {
            RecyclerView.ViewHolder holder = mGalleryRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                ((GalleryAlbumsAdapter.AlbumsHolder) holder).animateCheckBox(shouldShow);
            }
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(() -> mGalleryAlbumsAdapter.notifyDataSetChanged(), GalleryAlbumsAdapter.TIME_ANIMATION_DURATION);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribed here and disposed in onPause, so events are handled only while resumed.
        // TYPE_UPDATE_ALL rebuilds folders from the activity's images, TYPE_CHECK_ALL checks all,
        // and TYPE_UNCHECK_ALL unchecks all and hides the checkboxes.
        mSubscription = RxBus.get().getEvents().subscribe(item -> {
            // Other item types on the bus, and events for other tabs, are ignored.
            if (item instanceof Event) {
                Event event = (Event) item;
                if (event.getTabId() == GalleryTabsPagerAdapter.TAB_ALBUMS) {
                    switch (event.getType()) {
                        case Event.TYPE_UPDATE_ALL:
                            // mFolders is reassigned before setData so that click positions match
                            // the rebuilt list.
                            mFolders = getImageFolders(((GalleryActivity) getActivity()).getImages());
                            mGalleryAlbumsAdapter.setData(mFolders);
                            break;
                        case Event.TYPE_CHECK_ALL:
                            if (mGalleryAlbumsAdapter.checkAll()) {
                                animateCheckboxInHolders(false);
                            }
                            break;
                        case Event.TYPE_UNCHECK_ALL:
                            mGalleryAlbumsAdapter.unCheckAll();
                            animateCheckboxInHolders(false);
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        // onResume always assigns mSubscription first, so it is set by the time this runs.
        mSubscription.dispose();
        super.onPause();
    }

}
