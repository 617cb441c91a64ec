/*
 * Tests the reader's download and share actions and the storage-permission flow around them. A
 * class-wide temporary folder serves as both the external and the public storage root. setUp
 * empties Downloads before each test, so checks on saved files see only what that test wrote.
 * Permissions are granted or denied on the shadow application, and rationale() sets whether
 * EasyPermissions may show an explanation or must treat a denial as permanent. Request code 10
 * belongs to download and 11 to share, and a full grant resumes the action that asked.
 */
package com.pelvotro.oilmalis;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * assertAsked compares this array directly with the reader's request, so the reader must ask
     * for exactly these permissions in this order.
     */
    private static final String[] PERMISSIONS = MainActivity.STORAGE_PERMISSION;
    // FileProvider keeps the roots it first resolves for the life of the process, so the storage
    // stays in one place for the whole class, as on a device.
    @ClassRule
    public static TemporaryFolder sStorage = new TemporaryFolder();
    private File mDownloads;

    @Before
    public void setUp() {
        // Puts Downloads under the external storage root, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(sStorage.getRoot().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sStorage.getRoot().toPath());
        // Resolved after both roots are set, so it points inside the temporary folder.
        mDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Clears files from earlier tests so that a leftover file cannot satisfy assertSaved.
        for (File file : mDownloads.listFiles()) {
            file.delete();
        }
    }

    private static void grant(String... permissions) {
        // The grant applies to the whole application until the test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Whether a request may show its rationale; false means a denial is permanent. */
    private static void rationale(boolean show) {
        for (String permission : PERMISSIONS) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    private void assertSaved(String name) {
        File file = new File(mDownloads, name);
        // A nonzero length shows bytes were written. The toast must name the same path, and the
        // media scanner must have been asked for its absolute path.
        assertTrue(file.length() > 0);
        assertEquals("Downloaded: " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    private void assertShared(MainActivity reader) throws Exception {
        // The reader is expected to wrap an ACTION_SEND in a chooser titled "Share Asset", and the
        // send carries a content URI, not a file path.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Asset", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // 44 is the length of the expected prefix, so this checks that the URI comes from the
        // app's FileProvider authority.
        assertEquals("content://com.pelvotro.oilmalis.fileprovider", uri.toString().substring(0, 44));
        // Reading through the content resolver checks that the provider serves exactly the bytes
        // of Downloads/image.jpg, so sharing must first write the page there.
        try (InputStream in = reader.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(mDownloads, "image.jpg").toPath()),
                    in.readAllBytes());
        }
    }

    private static void assertAsked(MainActivity reader, int requestCode) {
        // Only the most recent request is checked, so a repeated request with the same code looks
        // the same as the first one.
        ShadowActivity.PermissionsRequest request = shadowOf(reader).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void downloadSavesTheCurrentPageAsPngAndScansIt() {
        grant(PERMISSIONS);
        MainActivity reader = LaunchTest.reader();
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(6);
        reader.findViewById(R.id.iv_download).performClick();
        // Position 6 shows page 7, so the file is named 7.png and the extension makes Utils write
        // PNG.
        assertSaved("7.png");

        // End moves to the last position, 233, so the next download is page 234.
        reader.findViewById(R.id.end).performClick();
        reader.findViewById(R.id.iv_download).performClick();
        assertSaved("234.png");
    }

    @Test
    public void shareSendsThePageThroughTheFileProvider() throws Exception {
        grant(PERMISSIONS);
        MainActivity reader = LaunchTest.reader();
        // With permissions already held, share skips any request and fires the chooser at once.
        reader.findViewById(R.id.iv_share).performClick();
        assertShared(reader);
    }

    @Test
    public void missingPermissionsAreAskedForAndAGrantResumesTheAction() throws Exception {
        MainActivity reader = LaunchTest.reader();
        reader.findViewById(R.id.iv_download).performClick();
        assertAsked(reader, 10);
        // A partial grant asks again.
        grant(PERMISSIONS[0]);
        // The system's reply is delivered by hand. The shadow grant and the results array must
        // agree, because the reader may check either one.
        reader.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertAsked(reader, 10);
        grant(PERMISSIONS);
        reader.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // The full grant under code 10 resumes the download of the current page at position 0,
        // which gives 1.png.
        assertSaved("1.png");

        // Revoking both permissions while a rationale is allowed makes the next share show an
        // explanation dialog before asking.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        rationale(true);
        reader.findViewById(R.id.iv_share).performClick();
        // The dialog is posted, so the looper must run before it can be found.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.rationale_storage_share),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the rationale goes on to the request with the share code, 11.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAsked(reader, 11);
        grant(PERMISSIONS);
        reader.onRequestPermissionsResult(11, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertShared(reader);
    }

    @Test
    public void denialShowsAToastAndPermanentDenialOpensTheSettingsDialog() {
        MainActivity reader = LaunchTest.reader();
        rationale(true);
        // While a rationale may still be shown, a denial is temporary and gives only a toast.
        reader.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("Required permission is not granted.!", ShadowToast.getTextOfLatestToast());

        rationale(false);
        // With no rationale allowed, the denial counts as permanent. The settings dialog is
        // started through EasyPermissions' holder activity, which is what the shadow records.
        reader.onRequestPermissionsResult(11, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
