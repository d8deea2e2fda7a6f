/*
 * Launches the home screen under Robolectric and checks that it asks for storage access and that
 * it builds its folder tree only after access is granted. grantStorage answers the latest
 * permission request as a user would, and ScreensTest reuses it so that its screens start with the
 * folders in place.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Grants what the home screen asked for, as a user answers the request, and hands on the answer. */
    static void grantStorage(SOLRIZA_MainActivity home) {
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        // Each 0 is PackageManager.PERMISSION_GRANTED. The shadow grant comes first, so any
        // permission check made inside the callback already sees the permissions as held.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
    }

    @Test
    public void launcherAsksForStorageAndMakesTheFolderTreeOnceGranted() {
        SOLRIZA_MainActivity home = Robolectric.buildActivity(SOLRIZA_MainActivity.class).setup().get();
        File root = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name));
        // The launch alone makes a request with code 200 and creates no folder, so the folders
        // seen below come from the granted callback.
        assertEquals(200, shadowOf(home).getLastRequestedPermission().requestCode);
        assertFalse(root.exists());

        grantStorage(home);

        // The crop folder takes its name from a string resource and the other four names are
        // fixed. The assertion message names the folder that is missing.
        for (String dir : new String[]{"Video", "tmp_video", home.getString(R.string.crop_folder), "img_temp12", "tempImages"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
    }
}
