/*
 * Runs the gallery's batch actions (saving a place, erasing geotags, deleting files) through the
 * progress dialog and checks the results in the JPEG's EXIF and in its MediaStore row. It also
 * checks when the feedback prompt appears after a save. Each test makes three photos without
 * coordinates, two in one folder and one in another, and uses the newest-first grid in which
 * positions 1, 2 and 3 hold other, second and first. An action is started from the menu and
 * confirmed, waited on until success shows, then closed with finish().
 */
package ru.sytelix.geoeditor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveTaskTest extends AppTest {

    /**
     * Kept long so that 1000 * DAY, which is 86,400,000,000 ms, is computed without int overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Set by openThreePhotos. The taken times differ by one second, which fixes the grid order as
     * other, second, first.
     */
    private File first;
    private File second;
    private File other;

    private GalleryActivity openThreePhotos(int button) throws Exception {
        first = photo("DCIM/Trip/a.jpg", 1000 * DAY, 0, 0);
        second = photo("DCIM/Trip/b.jpg", 1000 * DAY + 1000, 0, 0);
        other = photo("DCIM/Home/c.jpg", 1000 * DAY + 2000, 0, 0);
        return openGallery(button);
    }

    /**
     * Runs a menu action to its end; returns the progress dialog's view.
     */
    private static View runMenuAction(GalleryActivity activity, int menuItem) throws Exception {
        // waitFor polls up to 250 times, 20 ms apart, about five seconds in all, because the
        // action runs on the background executor.
        View view = startMenuAction(activity, menuItem);
        waitFor(() -> view.findViewById(R.id.progress_success).getVisibility() == View.VISIBLE);
        return view;
    }

    /**
     * Saves the place into the newest photo; returns the feedback prompt that follows, if any.
     */
    private static DialogFragment saveNewest(GalleryActivity activity) throws Exception {
        // Checks only position 1, the newest photo. finish() then closes the progress dialog so
        // any feedback prompt can appear. The result is null when no prompt was shown.
        checkPhotos(activity, 1);
        finish(runMenuAction(activity, R.id.gallery_menu_save));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment");
    }

    /**
     * Tapping the success view closes the dialog. The state checked after it, such as the restored
     * orientation and the cleared selection, is only asserted once this has run.
     */
    private static void finish(View progress) {
        progress.findViewById(R.id.progress_success).performClick();
        idle();
    }

    /**
     * ExifInterface.getLatLong returns null when the file has no GPS tags, which the tests use to
     * show that a photo was left alone or erased.
     */
    private static double[] exifLatLng(File file) throws Exception {
        return new ExifInterface(file.getPath()).getLatLong();
    }

    /**
     * Gives three results: null when no row has this file path, an empty array when the latitude
     * column is null, otherwise the latitude and longitude. Only column 0 is checked for null.
     */
    private static double[] rowLatLng(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE},
                MediaStore.Images.Media.DATA + " = ?", new String[]{file.getPath()}, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.isNull(0) ? new double[0] : new double[]{cursor.getDouble(0), cursor.getDouble(1)};
        }
    }

    @Test
    public void saveWritesThePlaceIntoTheCheckedPhotosAndTheirRows() throws Exception {
        GalleryActivity activity = openThreePhotos(R.id.start_gallery);
        // The place 55.7539123, 37.6208456 is stored rounded to six decimals, 55.753912 and
        // 37.620846. The EXIF values match within 1e-7, and the row values within 1e-9.
        pickPlace(activity, 55.7539123, 37.6208456);
        checkPhotos(activity, 2, 3);

        View progress = runMenuAction(activity, R.id.gallery_menu_save);
        // Orientation is fixed to NOSENSOR while the dialog is up and set back to SENSOR once it
        // closes. The counts show 2 of 2, matching the two checked photos.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());
        assertEquals("2", text(progress, R.id.progress_number));
        assertEquals("2", text(progress, R.id.progress_total));
        assertEquals("100%", text(progress, R.id.progress_percent));
        assertEquals("Location saved to 2 photo(s)", text(progress, R.id.progress_running));
        finish(progress);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        for (File file : new File[]{first, second}) {
            double[] latLng = exifLatLng(file);
            assertEquals(55.753912, latLng[0], 1e-7);
            assertEquals(37.620846, latLng[1], 1e-7);
            assertArrayEquals(new double[]{55.753912, 37.620846}, rowLatLng(file), 1e-9);
        }
        assertNull(exifLatLng(other));
        // Saving clears the selection. Only the written photo at position 2 shows the location
        // badge, while position 1 (other) does not.
        assertEquals(0, activity.getCheckedImages().size());
        RecyclerView recycler = activity.findViewById(R.id.pictures_recycler_view);
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.gallery_picture_item_location).getVisibility());
        assertEquals(View.GONE, recycler.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.gallery_picture_item_location).getVisibility());
    }

    @Test
    public void eraseRemovesTheGpsTagsAndClearsTheRows() throws Exception {
        // Writes latitude 10 into other and second, then erases only other. Its tags are removed
        // and its row's coordinates set to null, while second keeps 10. The second checkPhotos
        // works because the save cleared the selection.
        GalleryActivity activity = openThreePhotos(R.id.start_gallery);
        pickPlace(activity, 10, 20);
        checkPhotos(activity, 1, 2);
        finish(runMenuAction(activity, R.id.gallery_menu_save));
        assertEquals(10, exifLatLng(other)[0], 1e-6);

        checkPhotos(activity, 1);
        finish(runMenuAction(activity, R.id.gallery_menu_erase_geotags));
        assertNull(exifLatLng(other));
        assertEquals(0, rowLatLng(other).length);
        assertEquals(10, exifLatLng(second)[0], 1e-6);
    }

    @Test
    public void deleteRemovesTheFilesAndRowsAndRefreshesBothTabs() throws Exception {
        // Deletes other and second: their files are gone and other's row no longer exists, while
        // first remains. The photo grid counts 2 items for one image (the extra non-photo item),
        // and the album list has one entry once the folder of c.jpg is empty.
        GalleryActivity activity = openThreePhotos(R.id.start_gallery);
        checkPhotos(activity, 1, 2);
        View progress = runMenuAction(activity, R.id.gallery_menu_delete_files);
        assertEquals("2 file(s) deleted", text(progress, R.id.progress_running));
        finish(progress);

        assertFalse(other.exists());
        assertFalse(second.exists());
        assertNull(rowLatLng(other));
        assertTrue(first.exists());
        assertEquals(1, activity.getImages().size());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.pictures_recycler_view)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.folders_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void albumActionsCoverEveryPhotoOfTheCheckedFoldersAndHideShare() throws Exception {
        // Opens the album tab. Album position 1 turns out to be the Trip folder, since only first
        // and second receive the place. While an album is checked, share is hidden, and back
        // closes the open menu before the save runs over both of the album's photos.
        GalleryActivity activity = openThreePhotos(R.id.start_folder);
        pickPlace(activity, 1, 2);
        RecyclerView albums = activity.findViewById(R.id.folders_recycler_view);
        albums.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle();

        activity.findViewById(R.id.toolbar_more).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_menu_share).getVisibility());
        activity.onBackPressed();
        idle();
        View progress = runMenuAction(activity, R.id.gallery_menu_save);
        assertEquals("2", text(progress, R.id.progress_total));
        finish(progress);
        assertEquals(1, exifLatLng(first)[0], 1e-6);
        assertEquals(1, exifLatLng(second)[0], 1e-6);
        assertNull(exifLatLng(other));
        assertEquals(0, activity.getCheckedAlbums().size());
    }

    @Test
    public void aPhotoWhoseFileIsGoneIsNotCounted() throws Exception {
        // The file is removed after it is checked, yet the count still reads 2 processed. The
        // message counts only the 1 photo actually written, and first's row keeps no coordinates.
        GalleryActivity activity = openThreePhotos(R.id.start_gallery);
        pickPlace(activity, 1, 2);
        checkPhotos(activity, 2, 3);
        assertTrue(first.delete());

        View progress = runMenuAction(activity, R.id.gallery_menu_save);
        assertEquals("2", text(progress, R.id.progress_number));
        assertEquals("Location saved to 1 photo(s)", text(progress, R.id.progress_running));
        finish(progress);
        assertEquals(0, rowLatLng(first).length);
        assertEquals(1, exifLatLng(second)[0], 1e-6);
    }

    @Test
    public void feedbackIsAskedThreeDaysAfterInstallAndADayAfterLater() throws Exception {
        GalleryActivity activity = openThreePhotos(R.id.start_gallery);
        pickPlace(activity, 1, 2);
        // StartActivity set the install time to now, so the first save shows no prompt. An install
        // four days back brings it. "Ask later" stores a positive feedback time, which holds the
        // next prompt back until that time is moved two days back.
        assertNull(saveNewest(activity));

        Configuration.get().setInstallTime(System.currentTimeMillis() - 4 * DAY);
        saveNewest(activity).getDialog().findViewById(R.id.feedback_ask_later).performClick();
        idle();
        assertTrue(Configuration.get().getFeedbackTime() > 0);
        assertNull(saveNewest(activity));

        Configuration.get().setFeedbackTime(System.currentTimeMillis() - 2 * DAY);
        // "Yes" opens the store with a view intent. Here the web address is asserted, because no
        // activity resolves the market link. Setting the feedback time to -1 stops any later
        // prompt.
        saveNewest(activity).getDialog().findViewById(R.id.feedback_yes).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ru.sytelix.geoeditor", store.getDataString());
        assertEquals(-1, Configuration.get().getFeedbackTime());
        assertNull(saveNewest(activity));
    }
}
