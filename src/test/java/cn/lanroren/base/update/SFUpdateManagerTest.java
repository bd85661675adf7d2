/*
 * Runs SFUpdateManager through its three stages against the stub backend's release record:
 * checking for an update, downloading the package and handing it to the installer. Calls records
 * what each callback receives, and the test waits on those fields before it moves to the next
 * stage. After each test the release is set back to 145, "4.3.19", with an empty package.
 */
package cn.lanroren.base.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.backend.Backend;
import stub.backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SFUpdateManagerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * hasUpdate and downloaded remain null until their callbacks fire, which is what the await
     * conditions test for. progress starts at -1, so a final value of 100 shows that the download
     * reported completion.
     */
    static class Calls implements SFUpdateCallback {
        Boolean hasUpdate, downloaded;
        String version, notes;
        int progress = -1;

        public void checkUpdateCompleted(Boolean hasUpdate, String versionName, String notes) {
            this.hasUpdate = hasUpdate;
            this.version = versionName;
            this.notes = notes;
        }

        public void checkUpdateError() {
        }

        public void downloadProgressChanged(int progress) {
            this.progress = progress;
        }

        public void downloadCompleted(Boolean success, CharSequence error) {
            downloaded = success;
        }

        public void downloadCanceled() {
        }

        public void noInternet() {
        }
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A 20000-byte package whose last byte is 7. The byte-for-byte comparison then catches a
        // file that is truncated or left zero-filled.
        byte[] apk = new byte[20000];
        apk[19999] = 7;
        // Version code 146 with name "4.3.20"; the check below reports it as a newer release.
        Backend.store().release = new Store.Release(146, "4.3.20", "fixes", apk);
        Application app = RuntimeEnvironment.getApplication();
        Calls calls = new Calls();
        SFUpdateManager manager = new SFUpdateManager(app, calls, "SFAnyhealth.apk");

        manager.checkUpdate("1");
        Backend.await(() -> calls.hasUpdate != null);
        assertTrue(calls.hasUpdate);
        assertEquals("4.3.20", calls.version);
        assertEquals("fixes", calls.notes);

        manager.downloadPackage();
        Backend.await(() -> calls.downloaded != null);
        assertTrue(calls.downloaded);
        assertEquals(100, calls.progress);
        // The package is written to the app's cache directory under the file name given to the
        // constructor.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "SFAnyhealth.apk").toPath()));

        // Robolectric records the install activity instead of starting it, and the test reads that
        // record back as an Intent.
        manager.update();
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Later tests in this sandbox's backend start from the app's own version again. */
    @After
    public void restoreRelease() {
        Backend.store().release = new Store.Release(145, "4.3.19", "", new byte[0]);
    }
}
