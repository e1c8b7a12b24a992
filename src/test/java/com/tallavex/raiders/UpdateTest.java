/*
 * Runs the game's update flow end to end under Robolectric against a local server. Each test puts
 * a package file in place and starts the update through GameInterface.showUpdateDialog or
 * UpdateManager.checkUpdateInfo. It then presses the notice's positive button and waits for the
 * progress dialog to close. Results are read from the install intent, the bytes saved under
 * updateApi, the tip shown after a failure and the strings the Lua bridge stub kept in CALLS.
 */
package com.tallavex.raiders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.WeltaZo.GameInterface;
import com.zalvarex.org.raiders.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class UpdateTest extends AppTestBase {
    /**
     * Read once when the class loads; a missing file makes read throw an AssertionError, which
     * fails class initialisation and with it every test here.
     */
    private static final byte[] SMALL_APK = read("target/robolectric/small.apk");
    private static final byte[] APP_APK = read("target/robolectric/resources.ap_");

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void plentyOfSpace() {
        // The space test shows one block counts 4096 bytes, so 100000 blocks give 409600000 bytes,
        // far more than any package served here.
        freeBlocks(100000);
    }

    private static void freeBlocks(int blocks) {
        // Root and external storage get the same total, free and available count, so whichever one
        // the update code queries reports the same space.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    private void serve(byte[] data) throws Exception {
        Files.write(new File(files, "raiders_1001.apk").toPath(), data);
    }

    private static File saved(String suffix) {
        // One base name for both states of the download: ".tmp" for the partial file and ".apk"
        // for the finished one.
        return new File(UtilsSys.getInstance().getFullDirWithFile("updateApi", "raiders_1001" + suffix, true));
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses 更新 on the notice and waits for the download to end; returns the install intent, if any. */
    private Intent download() {
        waitFor(() -> latest() != null);
        click(latest().getButton(DialogInterface.BUTTON_POSITIVE));
        // The progress dialog is told apart from the notice by its R.id.progress view; if none was
        // shown, get() throws and the test fails.
        Dialog downloading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.progress) != null).findFirst().get();
        // The dialog closes on success and on failure alike, so a null intent here means no
        // install started.
        waitFor(() -> !downloading.isShowing());
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tip that ended the download: its text, after pressing its button. */
    private String tip() {
        String text = shadowOf(latest()).getMessage().toString();
        click(latest().getButton(DialogInterface.BUTTON_POSITIVE));
        return text;
    }

    private void assertInstalls(Intent install, byte[] data) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved(".apk").getPath(), install.getData().getPath());
        assertArrayEquals(data, Files.readAllBytes(saved(".apk").toPath()));
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        serve(SMALL_APK);
        GameInterface.showUpdateDialog(server.url() + "/update/", 31);
        assertInstalls(download(), SMALL_APK);
        // The function id 31 gets "1" once and is then released, in that order.
        assertEquals(Arrays.asList("call 31 1", "release 31"), Cocos2dxLuaJavaBridge.CALLS);
        // A later callback must not reach the released function: CALLS still holds only the two
        // entries.
        GameInterface.versionUpdateCallback(1);
        assertEquals(2, Cocos2dxLuaJavaBridge.CALLS.size());
    }

    @Test
    public void resumeWithRemainingLength() throws Exception {
        serve(APP_APK);
        // The .tmp keeps the first 1000 bytes; /update/ answers a Range with 206 and the remaining
        // length, and the saved .apk must still equal the whole APP_APK.
        Files.write(saved(".tmp").toPath(), Arrays.copyOf(APP_APK, 1000));
        new UpdateManager(activity).checkUpdateInfo("", false, 2, server.url() + "/update/");
        assertInstalls(download(), APP_APK);
    }

    @Test
    public void resumeWithWholeLength() throws Exception {
        serve(SMALL_APK);
        // Here /update-full/ sends the bytes after the 100 kept ones but states the whole length;
        // the result must still be exactly SMALL_APK.
        Files.write(saved(".tmp").toPath(), Arrays.copyOf(SMALL_APK, 100));
        new UpdateManager(activity).checkUpdateInfo("", false, 1, server.url() + "/update-full/");
        assertInstalls(download(), SMALL_APK);
    }

    @Test
    public void resumeOfACompleteFileInstallsOnce() throws Exception {
        serve(SMALL_APK);
        Files.write(saved(".tmp").toPath(), SMALL_APK);
        new UpdateManager(activity).checkUpdateInfo("", false, 1, server.url() + "/update-full/");
        assertInstalls(download(), SMALL_APK);
        // Waiting and draining the main looper gives a late second install the chance to start;
        // none may.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingFileEndsInDownloadError() {
        GameInterface.showUpdateDialog(server.url() + "/update/", 32);
        // Nothing is served, so the server answers 404: no install, the downErrorTip tip, and "0"
        // before release.
        assertNull(download());
        assertEquals(activity.getString(R.string.downErrorTip), tip());
        assertEquals(Arrays.asList("call 32 0", "release 32"), Cocos2dxLuaJavaBridge.CALLS);
    }

    @Test
    public void fileThatIsNotAPackageEndsInPackError() throws Exception {
        serve("not a package".getBytes("UTF-8"));
        GameInterface.showUpdateDialog(server.url() + "/update/", 33);
        assertNull(download());
        assertEquals(activity.getString(R.string.packErrorTipTitle), tip());
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("call 33 0"));
    }

    @Test
    public void tooLittleSpaceShowsBothSizes() throws Exception {
        serve(new byte[8192]);
        freeBlocks(1);
        GameInterface.showUpdateDialog(server.url() + "/update/", 34);
        assertNull(download());
        // One free block is 4096 bytes, 0.00390625 MB, against 8192 bytes needed, 0.0078125 MB;
        // both go into the tip as float megabytes.
        assertEquals(String.format(activity.getString(R.string.spaceNotEnoughTip), 8192 / 1024F / 1024F,
                4096 / 1024F / 1024F), tip());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // 4 << 20 is 4194304 bytes, large enough that cancel comes before the transfer ends.
        serve(new byte[4 << 20]);
        GameInterface.showUpdateDialog(server.url() + "/update/", 35);
        waitFor(() -> latest() != null);
        click(latest().getButton(DialogInterface.BUTTON_POSITIVE));
        click(latest().getButton(DialogInterface.BUTTON_NEGATIVE));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A .tmp shorter than the served file shows the transfer stopped early.
        assertTrue(saved(".tmp").length() < 4 << 20);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("call 35 0", "release 35"), Cocos2dxLuaJavaBridge.CALLS);
    }

    @Test
    public void photoAndCameraStartTheirActivities() {
        GameInterface.openPhoto();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        GameInterface.openCamera();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
