package ru.sytelix.geoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ru.sytelix.geoeditor.ui.activity.GalleryActivity;
import ru.sytelix.geoeditor.ui.activity.PrivacyActivity;
import ru.sytelix.geoeditor.ui.activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    @Test
    public void startScreenShowsItsButtonsAndRecordsTheInstallTimeOnce() {
        StartActivity activity = start().get();
        assertEquals("Gallery", ((Button) activity.findViewById(R.id.start_gallery)).getText().toString());
        assertEquals("Folders", ((Button) activity.findViewById(R.id.start_folder)).getText().toString());
        assertEquals("Privacy", ((Button) activity.findViewById(R.id.start_privacy)).getText().toString());
        long installTime = Configuration.get().getInstallTime();
        assertNotEquals(0, installTime);

        Configuration.get().setInstallTime(42);
        start();
        assertEquals(42, Configuration.get().getInstallTime());
    }

    @Test
    public void privacyButtonOpensThePolicyAndBackClosesIt() throws Exception {
        StartActivity start = start().get();
        start.findViewById(R.id.start_privacy).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        WebView webView = privacy.findViewById(R.id.privacy_webview);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        privacy.getAssets().open("privacy_policy.html").close();
        privacy.findViewById(R.id.privacy_back).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void grantedStorageOpensTheGalleryOnTheTappedTab() {
        assertEquals(0, openGallery(R.id.start_gallery).getIntent().getIntExtra(GalleryActivity.EXTRA_TAB_ID, -1));
        assertEquals(1, openGallery(R.id.start_folder).getIntent().getIntExtra(GalleryActivity.EXTRA_TAB_ID, -1));
    }

    @Test
    public void deniedStorageShowsATipWhoseActionOpensTheAppSettings() {
        StartActivity start = start().get();
        start.findViewById(R.id.start_gallery).performClick();
        ShadowActivity shadow = shadowOf(start);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadow.getNextStartedActivity();
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(null, shadow.getNextStartedActivity());

        assertEquals(start.getString(R.string.notice_storage_permissions),
                text(start.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        start.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:ru.sytelix.geoeditor", settings.getDataString());
    }
}
