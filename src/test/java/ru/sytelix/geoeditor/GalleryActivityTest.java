/*
 * Drives the gallery through its views the way a user does, then checks what the lists, toolbar
 * and viewer show. Each test inserts its photos, opens the gallery on the photos or albums tab,
 * and calls idle() after each tap so that loading and main-looper work finish before anything is
 * asserted. Grid positions count the date header rows. Positions therefore follow from the photos'
 * times: newest day first, with each header followed by that day's photos, newest first.
 */
package ru.sytelix.geoeditor;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.adapter.GalleryPicturesAdapter;
import ru.sytelix.geoeditor.ui.fragment.PhotoViewerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends AppTest {

    /**
     * Local-time milliseconds for an hour of a day in one fixed month, so a test orders its photos
     * just by day and hour.
     */
    private static long time(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, day, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The row must already be bound; findViewHolderForAdapterPosition gives null for a row that is
     * not laid out.
     */
    private static View row(GalleryActivity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The toolbar title shows the tab name, or the number of checked items while selecting.
     */
    private static String title(GalleryActivity activity) {
        return text(activity.findViewById(R.id.toolbar), R.id.toolbar_title);
    }

    @Test
    public void imagesTabShowsJpegsNewestFirstUnderADateHeaderADay() throws Exception {
        // The PNG is the newest file but must not appear: only the three JPEGs make up the list.
        File older = photo("DCIM/a.jpg", time(1, 10), 0, 0);
        File tagged = photo("DCIM/b.jpg", time(1, 12), 55.75, 37.62);
        File newest = photo("DCIM/c.jpg", time(2, 9), 0, 0);
        photo("DCIM/d.png", time(3, 9), 0, 0);

        GalleryActivity activity = openGallery(R.id.start_gallery);
        RecyclerView recycler = activity.findViewById(R.id.pictures_recycler_view);
        GalleryPicturesAdapter adapter = (GalleryPicturesAdapter) recycler.getAdapter();
        assertEquals(5, adapter.getItemCount());
        // Type 1 is a date header and 0 a photo: the header for day 2, then c, the header for day
        // 1, then b and a, newest first within the day.
        int[] types = {1, 0, 1, 0, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        // Row 0 is the header of the newest day, in the long date style.
        assertEquals("May 2, 2024", text(row(activity, R.id.pictures_recycler_view, 0), R.id.gallery_date_item_title));
        assertEquals(newest.getPath(), activity.getImages().get(0).getPath());
        assertEquals(tagged.getPath(), activity.getImages().get(1).getPath());
        assertEquals(older.getPath(), activity.getImages().get(2).getPath());
        // Row 3 is b, the only photo with coordinates, so only it shows the location mark.
        assertTrue(shown(row(activity, R.id.pictures_recycler_view, 3), R.id.gallery_picture_item_location));
        assertFalse(shown(row(activity, R.id.pictures_recycler_view, 4), R.id.gallery_picture_item_location));
        assertEquals("Photos", title(activity));
    }

    @Test
    public void albumsTabListsFoldersAndOpensOneOnTheImagesTab() throws Exception {
        photo("DCIM/Trip/a.jpg", time(1, 10), 0, 0);
        photo("DCIM/Home/b.jpg", time(1, 11), 0, 0);
        photo("DCIM/Trip/c.jpg", time(1, 12), 0, 0);

        GalleryActivity activity = openGallery(R.id.start_folder);
        // The albums button opens the gallery on the albums tab.
        assertTrue(activity.isCurrentAlbumTab());
        View trip = row(activity, R.id.folders_recycler_view, 0);
        assertEquals("Trip", text(trip, R.id.folder_item_name));
        // The path line shows the folder holding the album, DCIM, not the album's own folder.
        assertEquals(new File(folder.getRoot(), "DCIM").getPath(), text(trip, R.id.folder_item_path));
        assertEquals("2", text(trip, R.id.folder_item_count));
        assertEquals("1", text(row(activity, R.id.folders_recycler_view, 1), R.id.folder_item_count));

        trip.findViewById(R.id.folder_item).performClick();
        idle();
        assertFalse(activity.isCurrentAlbumTab());
        View toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Trip", text(toolbar, R.id.toolbar_folder_title));
        assertEquals("2", text(toolbar, R.id.toolbar_folder_count));
        RecyclerView pictures = activity.findViewById(R.id.pictures_recycler_view);
        // One day header plus Trip's two photos.
        assertEquals(3, pictures.getAdapter().getItemCount());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isCurrentAlbumTab());
        assertFalse(shown(toolbar, R.id.toolbar_folder));
        // Back leaves the album, and the images tab again lists all three photos under one header:
        // 1 + 3 = 4.
        assertEquals(4, pictures.getAdapter().getItemCount());
    }

    @Test
    public void selectingPhotosCountsThemAndLocksTheTabsUntilBack() throws Exception {
        photo("DCIM/a.jpg", time(1, 10), 0, 0);
        photo("DCIM/b.jpg", time(1, 12), 0, 0);
        photo("DCIM/c.jpg", time(2, 9), 0, 0);
        GalleryActivity activity = openGallery(R.id.start_gallery);
        View toolbar = activity.findViewById(R.id.toolbar);

        // Position 3 is b; the long press starts selecting and checks it.
        checkPhotos(activity, 3);
        assertEquals("1", title(activity));
        assertTrue(shown(toolbar, R.id.toolbar_checkbox));
        assertTrue(shown(activity.getWindow().getDecorView(), R.id.gallery_tabs_disabled));
        // The TabLayout's first child holds the tab views; tab 1 must be disabled while selecting.
        ViewGroup tabs = (ViewGroup) ((TabLayout) activity.findViewById(R.id.gallery_tabs)).getChildAt(0);
        assertFalse(tabs.getChildAt(1).isEnabled());

        // In selection mode a tap toggles c instead of opening it: first checked, then unchecked.
        tapPhoto(activity, 1);
        assertEquals("2", title(activity));
        tapPhoto(activity, 1);
        assertEquals("1", title(activity));

        // Row 2 is day 1's header, and its checkbox checks both a and b. Because b was already
        // checked, the count is 2, not 3.
        row(activity, R.id.pictures_recycler_view, 2).findViewById(R.id.gallery_date_item_checkbox).performClick();
        idle();
        assertEquals("2", title(activity));
        assertTrue(activity.getCheckedImages().containsAll(java.util.Arrays.asList(
                new File(folder.getRoot(), "DCIM/a.jpg").getPath(), new File(folder.getRoot(), "DCIM/b.jpg").getPath())));
        // A second tap unchecks every photo of that day, which here leaves nothing checked.
        row(activity, R.id.pictures_recycler_view, 2).findViewById(R.id.gallery_date_item_checkbox).performClick();
        idle();
        assertEquals(0, activity.getCheckedImages().size());

        checkPhotos(activity, 1);
        // The toolbar checkbox checks all three photos, and a second tap unchecks them all.
        toolbar.findViewById(R.id.toolbar_checkbox).performClick();
        idle();
        assertEquals("3", title(activity));
        toolbar.findViewById(R.id.toolbar_checkbox).performClick();
        idle();
        assertEquals(0, activity.getCheckedImages().size());

        checkPhotos(activity, 1);
        // Back with photos checked only ends selection: the tabs unlock, the title returns and the
        // activity keeps running.
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getCheckedImages().size());
        assertEquals("Photos", title(activity));
        assertFalse(shown(activity.getWindow().getDecorView(), R.id.gallery_tabs_disabled));
        assertTrue(tabs.getChildAt(1).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void selectingAlbumsCountsThemUntilBack() throws Exception {
        photo("DCIM/Trip/a.jpg", time(1, 10), 0, 0);
        photo("DCIM/Home/b.jpg", time(1, 11), 0, 0);
        GalleryActivity activity = openGallery(R.id.start_folder);

        // Row 0 is Trip; the long press starts album selection with one album checked.
        row(activity, R.id.folders_recycler_view, 0).findViewById(R.id.folder_item).performLongClick();
        idle();
        assertEquals("1", title(activity));
        assertTrue(shown(activity.getWindow().getDecorView(), R.id.gallery_tabs_disabled));
        row(activity, R.id.folders_recycler_view, 1).findViewById(R.id.folder_item).performClick();
        idle();
        assertEquals("2", title(activity));
        // A tap while selecting toggles Home rather than opening it, so the albums tab stays
        // current.
        row(activity, R.id.folders_recycler_view, 1).findViewById(R.id.folder_item).performClick();
        idle();
        assertEquals("1", title(activity));
        assertTrue(activity.isCurrentAlbumTab());

        // The toolbar checkbox checks both albums.
        activity.findViewById(R.id.toolbar).findViewById(R.id.toolbar_checkbox).performClick();
        idle();
        assertEquals(2, activity.getCheckedAlbums().size());
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getCheckedAlbums().size());
        assertEquals("Albums", title(activity));
        assertFalse(shown(activity.getWindow().getDecorView(), R.id.gallery_tabs_disabled));
    }

    @Test
    public void photoViewerPagesTheDayChecksPhotosAndHandsItsPlaceToTheGallery() throws Exception {
        photo("DCIM/a.jpg", time(1, 10), 0, 0);
        File tagged = photo("DCIM/b.jpg", time(1, 12), 55.75, 37.62);
        // The geocoder returns this address for the tagged photo's place, and the viewer shows its
        // address line.
        GeocoderShadow.ADDRESSES.add(address("Red Square, Moscow", 55.75, 37.62));
        GalleryActivity activity = openGallery(R.id.start_gallery);

        // Row 1 is b; the viewer pages the day's two photos, so its title reads 1 of 2.
        tapPhoto(activity, 1);
        Fragment viewer = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(viewer instanceof PhotoViewerFragment);
        View view = viewer.getView();
        assertEquals("1 of 2", text(view, R.id.toolbar_title));
        assertEquals("Red Square, Moscow", text(view, R.id.photo_view_geo_text));
        assertTrue(shown(view, R.id.toolbar_map));

        // The viewer's checkbox checks the shown photo in the gallery's list, and a second tap
        // unchecks it.
        view.findViewById(R.id.toolbar_checkbox).performClick();
        idle();
        assertEquals(tagged.getPath(), activity.getCheckedImages().get(0));
        view.findViewById(R.id.toolbar_checkbox).performClick();
        idle();
        assertEquals(0, activity.getCheckedImages().size());

        // The pin closes the viewer and hands b's place to the gallery, which shows the address,
        // the coordinates and the save action.
        view.findViewById(R.id.photo_view_geo_pin).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_container));
        View decor = activity.getWindow().getDecorView();
        assertEquals("Red Square, Moscow", text(decor, R.id.gallery_place));
        assertEquals("55.75, 37.62", text(decor, R.id.gallery_latlng));
        assertTrue(shown(decor, R.id.gallery_menu_save));

        // Row 2 is a, which has no coordinates, so its place block is hidden.
        tapPhoto(activity, 2);
        view = activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        assertEquals("2 of 2", text(view, R.id.toolbar_title));
        assertFalse(shown(view, R.id.photo_view_geo));
        // The viewer's back button removes it from the content container.
        view.findViewById(R.id.toolbar_back).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_container));
    }

    @Test
    public void shareSendsTheCheckedPhotosContentUris() throws Exception {
        photo("DCIM/a.jpg", time(1, 10), 0, 0);
        photo("DCIM/b.jpg", time(1, 12), 0, 0);
        photo("DCIM/c.jpg", time(1, 14), 0, 0);
        GalleryActivity activity = openGallery(R.id.start_gallery);
        // The rows are header, c, b, a: position 1 checks c and position 3 adds a.
        checkPhotos(activity, 1);
        tapPhoto(activity, 3);

        activity.findViewById(R.id.toolbar_more).performClick();
        activity.findViewById(R.id.gallery_menu_share).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The MediaStore ids follow the insertion order, so c is 3 and a is 1; b is unchecked and
        // absent.
        assertTrue(uris.contains(Uri.parse("content://media/external/images/media/3")));
        assertTrue(uris.contains(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void recreationRestoresTabSelectionFolderAndPlace() throws Exception {
        File a = photo("DCIM/Trip/a.jpg", time(1, 10), 55.75, 37.62);
        photo("DCIM/Trip/b.jpg", time(1, 12), 0, 0);
        photo("DCIM/Home/c.jpg", time(1, 14), 0, 0);
        GalleryActivity activity = openGallery(R.id.start_folder);
        // The place picked on the map gets this address. Clearing the list afterwards makes the
        // next lookup find nothing.
        GeocoderShadow.ADDRESSES.add(address("Old place", 0, 0));
        pickPlace(activity, 1, 1);
        GeocoderShadow.ADDRESSES.clear();
        // Row 1 here is Trip, as the later folder title check shows.
        row(activity, R.id.folders_recycler_view, 1).findViewById(R.id.folder_item).performClick();
        idle();
        // Trip's rows are header, b, a, so position 2 is a, the tagged photo.
        tapPhoto(activity, 2);
        // Its pin replaces the map place with a's. With no address found, the place text falls
        // back to the coordinates.
        activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView()
                .findViewById(R.id.photo_view_geo_pin).performClick();
        idle();
        // Position 2 is a again, now checked.
        checkPhotos(activity, 2);

        // Recreation must bring back the images tab, the open folder, the checked photo, the count
        // title, the place and Trip's three rows.
        activity = gallery.recreate().get();
        idle();
        assertFalse(activity.isCurrentAlbumTab());
        assertEquals("Trip", text(activity.findViewById(R.id.toolbar), R.id.toolbar_folder_title));
        assertEquals(a.getPath(), activity.getCheckedImages().get(0));
        assertEquals("1", title(activity));
        assertEquals("55.75, 37.62", text(activity.getWindow().getDecorView(), R.id.gallery_place));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.pictures_recycler_view)).getAdapter().getItemCount());

        // The first back ends selection, and the second leaves the folder for the albums tab.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        // Row 0 is Home; its long press checks it just before recreation.
        row(activity, R.id.folders_recycler_view, 0).findViewById(R.id.folder_item).performLongClick();
        activity = gallery.recreate().get();
        idle();
        assertTrue(activity.isCurrentAlbumTab());
        // The checked album is kept as its folder path.
        assertEquals(new File(folder.getRoot(), "DCIM/Home").getPath(), activity.getCheckedAlbums().get(0));
        assertEquals("1", title(activity));
    }
}
