package ru.sytelix.geoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.media.ExifInterface;
import android.view.View;

import com.android.externalstorage.ExternalStorageDocumentsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdCardTest extends AppTest {

    @Rule
    public TemporaryFolder otherCard = new TemporaryFolder();

    @Test
    public void aFileOnTheCardIsWrittenAndDeletedThroughTheGrantedTree() throws Exception {
        Robolectric.setupContentProvider(ExternalStorageDocumentsProvider.class, ExternalStorageDocumentsProvider.AUTHORITY);
        File file = photo("DCIM/sd.jpg", 1000, 0, 0);
        ShadowEnvironment.setExternalStorageRemovable(file, true);
        // The card's root is the path's first two levels, as /storage/<card> is on a phone.
        File card = file.toPath().getRoot().resolve(file.toPath().subpath(0, 2)).toFile();
        ExternalStorageDocumentsProvider.storage = card.getParentFile();
        GalleryActivity activity = openGallery(R.id.start_gallery);
        // A grant for another card with the same folders is not this card's.
        otherCard.newFolder("DCIM");
        activity.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                ExternalStorageDocumentsProvider.AUTHORITY, otherCard.getRoot().getName() + ":"), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        pickPlace(activity, 43.1, 131.9);

        checkPhotos(activity, 1);
        View progress = startMenuAction(activity, R.id.gallery_menu_save);
        waitFor(() -> progress.findViewById(R.id.progress_permission_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.progress_permission_notice).getVisibility());
        progress.findViewById(R.id.progress_permission_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, card.getName() + ":");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));

        waitFor(() -> progress.findViewById(R.id.progress_success).getVisibility() == View.VISIBLE);
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(1).getUri());
        assertEquals(43.1, new ExifInterface(file.getPath()).getLatLong()[0], 1e-6);
        assertFalse(new File(otherCard.getRoot(), "DCIM/sd.jpg").exists());
        progress.findViewById(R.id.progress_success).performClick();
        idle();

        checkPhotos(activity, 1);
        View deleting = startMenuAction(activity, R.id.gallery_menu_delete_files);
        waitFor(() -> deleting.findViewById(R.id.progress_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, deleting.findViewById(R.id.progress_permission_button).getVisibility());
        assertFalse(file.exists());
        assertTrue(file.getParentFile().exists());
    }
}
