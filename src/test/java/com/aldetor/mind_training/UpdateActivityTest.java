/*
 * Tests the update check against a local UpdateServer stub. serve() puts the stub's base address
 * in the system property com.aldetor.update_server before any activity starts. The check runs off
 * the main thread and posts its results back, so wait_for advances both real time and
 * Robolectric's main looper until a status shows. update_dialog covers the offer MainActivity
 * shows and update_activity the statuses of UpdateActivity, and the tests go on to the download,
 * the install intent and the failure cases. Every test must call serve(), because stop() uses
 * server.
 */
package com.aldetor.mind_training;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.aldetor.stubs.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private ActivityController<UpdateActivity> controller;

    @After
    public void stop() {
        server.stop();
    }

    private void serve(String version, boolean force, byte[] apk) throws Exception {
        server = new UpdateServer(version, force, "修复问题", apk, "mind_training.apk");
        System.setProperty("com.aldetor.update_server", server.start());
    }

    private static void wait_for(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep plus 10 ms of looper time, about 10 s, before the
        // final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private AlertDialog update_dialog(boolean force) throws Exception {
        // All permissions are granted so that no permission dialog comes first and the latest
        // dialog is the update offer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(MainActivity.class).setup();
        wait_for(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(force ? R.string.update_now_force : R.string.update_now),
                shadowOf(dialog).getMessage().toString());
        // A forced update hides the negative button, which leaves only the update button.
        assertEquals(force ? View.GONE : View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        return dialog;
    }

    private UpdateActivity update_activity(Intent intent, int status) throws Exception {
        controller = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        UpdateActivity activity = controller.get();
        // Right after setup the label still shows checking_new_version, before the server's answer
        // has arrived.
        assertEquals(app.getString(R.string.checking_new_version), activity.lbl_info.getText().toString());
        wait_for(() -> app.getString(status).equals(activity.lbl_info.getText().toString()));
        return activity;
    }

    @Test
    public void newer_version_is_offered_downloaded_and_handed_to_installer() throws Exception {
        byte[] apk = new byte[300000];
        // The fixed seed makes the same 300000 bytes on every run.
        new Random(1).nextBytes(apk);
        serve("2.0", false, apk);
        AlertDialog dialog = update_dialog(false);
        // Clears what Main started, so the next intent read is the one from the update button.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());

        UpdateActivity activity = update_activity(started, R.string.found_new_version);
        // Back is ignored while the download runs; the activity finishes only by itself, once the
        // download ends.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        wait_for(activity::isFinishing);
        // One more slice of looper time lets the last label and progress updates land.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(app.getString(R.string.download_complete), activity.lbl_info.getText().toString());
        assertEquals("100%", activity.lbl_progress.getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.update.save_path, "mind_training.apk").toPath()));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a read grant on a FileProvider content URI under the app's authority,
        // and that URI resolves back to the same bytes.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.aldetor.mind_training.fileProvider", install.getData().getAuthority());
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void forced_update_offers_only_update_button() throws Exception {
        serve("2.0", true, new byte[1]);
        update_dialog(true);
    }

    @Test
    public void same_version_or_no_server_ends_the_check_and_back_leaves() throws Exception {
        // Version 1.0 is the app's own, so the check ends with latest_version_already.
        serve("1.0", false, new byte[1]);
        UpdateActivity activity = update_activity(new Intent(app, UpdateActivity.class), R.string.latest_version_already);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        server.server.removeContext("/app_update.php"); // an error page, no JSON
        activity = update_activity(new Intent(app, UpdateActivity.class), R.string.failed_get_version);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With the server stopped the connection fails, which gives the same failed_get_version
        // status as a reply with no JSON.
        server.stop();
        activity = update_activity(new Intent(app, UpdateActivity.class), R.string.failed_get_version);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void download_without_length_or_cut_off_fails_and_is_not_installed() throws Exception {
        byte[] apk = new byte[300000];
        serve("2.0", false, apk);
        // A download_length of 0 and one 1000 past the file's 300000 bytes both end in
        // download_failed.
        for (long length : new long[] {0, apk.length + 1000}) {
            server.download_length = length;
            UpdateActivity activity = update_activity(new Intent(app, UpdateActivity.class), R.string.download_failed);
            // A failed download starts no installer.
            assertNull(shadowOf(app).getNextStartedActivity());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // controller is reassigned in the next round, so this activity is taken through to
            // destroy first.
            controller.pause().stop().destroy();
        }
    }
}
