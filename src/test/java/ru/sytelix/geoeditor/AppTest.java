package ru.sytelix.geoeditor;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaStoreProvider;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.activity.StartActivity;
import ru.sytelix.geoeditor.ui.fragment.MapFragment;
import ru.sytelix.geoeditor.utils.RxBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test with the app's singletons made anew for its Application, a MediaStore
 * stand-in and a folder for photos; opens screens the way the user does, from StartActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ActivityController<GalleryActivity> gallery;

    /**
     * Runs the app's background work (Schedulers.io()) in order on one thread, so idle() can
     * wait for it.
     */
    private static final ThreadPoolExecutor BACKGROUND = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    @Before
    public void newApplication() throws Exception {
        for (Class<?> singleton : new Class<?>[]{Configuration.class, RxBus.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Configuration.newInstance(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GeocoderShadow.ADDRESSES.clear();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(BACKGROUND));
    }

    /**
     * A real JPEG file in the MediaStore, taken at the given time; a zero coordinate means none.
     */
    protected File photo(String path, long dateTaken, double lat, double lng) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, path.endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        if (lat != 0) {
            values.put(MediaStore.Images.Media.LATITUDE, lat);
            values.put(MediaStore.Images.Media.LONGITUDE, lng);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    protected static Address address(String line, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected ActivityController<StartActivity> start() {
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    /**
     * Taps a start-screen button with storage access granted and opens the GalleryActivity that
     * it starts.
     */
    protected GalleryActivity openGallery(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity start = start().get();
        start.findViewById(button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        idle();
        return gallery.get();
    }

    /**
     * Picks a place on the map that the gallery's toolbar opens, as a long press on the map does,
     * and hands it to the gallery with the map's pin.
     */
    protected static void pickPlace(GalleryActivity activity, double lat, double lng) {
        MapFragment map = openMap(activity);
        map.onMapLongClick(new LatLng(lat, lng));
        idle();
        map.getView().findViewById(R.id.map_pin).performClick();
        idle();
    }

    protected static MapFragment openMap(GalleryActivity activity) {
        activity.findViewById(R.id.toolbar_map).performClick();
        idle();
        return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("MapFragment");
    }

    /**
     * Long-presses the first photo at the given grid positions and taps the others.
     */
    protected static void checkPhotos(GalleryActivity activity, int... positions) {
        photoCell(activity, positions[0]).performLongClick();
        idle();
        for (int i = 1; i < positions.length; i++) {
            tapPhoto(activity, positions[i]);
        }
    }

    protected static void tapPhoto(GalleryActivity activity, int position) {
        photoCell(activity, position).performClick();
        idle();
    }

    private static View photoCell(GalleryActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.pictures_recycler_view);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_picture_item);
    }

    /**
     * Picks a menu action and confirms it; returns the view of its task's progress dialog.
     */
    protected static View startMenuAction(GalleryActivity activity, int menuItem) {
        activity.findViewById(R.id.toolbar_more).performClick();
        activity.findViewById(menuItem).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        return progress.getDialog().findViewById(R.id.progress_running).getRootView();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets the main looper run through a frame and the short animations that follow a tap, and
     * the background work that these start finish and hand on its results.
     */
    protected static void idle() {
        long scheduled;
        do {
            scheduled = BACKGROUND.getTaskCount();
            try {
                BACKGROUND.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        } while (BACKGROUND.getTaskCount() != scheduled + 1);
    }
}
