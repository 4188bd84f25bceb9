package ru.sytelix.geoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.media.ExifInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.externalstorage.ExternalStorageDocumentsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdCardTest extends AppTest {

    private static View startTask(GalleryActivity activity, int menuItem) {
        ((RecyclerView) activity.findViewById(R.id.pictures_recycler_view)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.gallery_picture_item).performLongClick();
        idle();
        activity.findViewById(R.id.toolbar_more).performClick();
        activity.findViewById(menuItem).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        return progress.getDialog().findViewById(R.id.progress_running).getRootView();
    }

    @Test
    public void aFileOnTheCardIsWrittenAndDeletedThroughTheGrantedTree() throws Exception {
        Robolectric.setupContentProvider(ExternalStorageDocumentsProvider.class, ExternalStorageDocumentsProvider.AUTHORITY);
        File file = photo("DCIM/sd.jpg", 1000, 0, 0);
        ShadowEnvironment.setExternalStorageRemovable(file, true);
        // The card's root is the path's first two levels, as /storage/<card> is on a phone.
        File card = file.toPath().getRoot().resolve(file.toPath().subpath(0, 2)).toFile();
        GalleryActivity activity = openGallery(R.id.start_gallery);
        pickPlace(activity, 43.1, 131.9);

        View progress = startTask(activity, R.id.gallery_menu_save);
        waitFor(() -> progress.findViewById(R.id.progress_permission_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.progress_permission_notice).getVisibility());
        progress.findViewById(R.id.progress_permission_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, card.getPath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));

        waitFor(() -> progress.findViewById(R.id.progress_success).getVisibility() == View.VISIBLE);
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(43.1, new ExifInterface(file.getPath()).getLatLong()[0], 1e-6);
        progress.findViewById(R.id.progress_success).performClick();
        idle();

        View deleting = startTask(activity, R.id.gallery_menu_delete_files);
        waitFor(() -> deleting.findViewById(R.id.progress_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, deleting.findViewById(R.id.progress_permission_button).getVisibility());
        assertFalse(file.exists());
        assertTrue(file.getParentFile().exists());
    }
}
