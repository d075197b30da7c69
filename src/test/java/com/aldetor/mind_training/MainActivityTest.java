/*
 * Robolectric tests for MainActivity and the screens it links to: the launcher entry, taps and
 * drags on the cube view, the camera permission flow, the tabs that hop between Main, About and
 * Statistics through Public.goto_page, and the About and Theory pages. start() builds Main and
 * drains the intents queued while it came up, so a later getNextStartedActivity reads only what
 * the test caused. tap() sends a down and an up at x 100 and returns the intent that was started.
 * Its colour overload first fills render.take_picture with one colour. The started field lets the
 * @After wait for the version-check thread that start() set going.
 */
package com.aldetor.mind_training;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldetor.common.Public;
import com.aldetor.magic_cube.GLRender;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Granting all three before start keeps Main from asking for any of them; the camera test
     * checks that no request was made before it denies CAMERA.
     */
    private final String[] perms = { ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE, CAMERA };

    @Test
    public void launcher_intent_starts_main_with_three_tabs() {
        // The launch intent is resolved from the manifest, so it is null if the package declares
        // no launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.aldetor.mind_training");
        assertNotNull(launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[] {R.id.btn_train, R.id.btn_statistics, R.id.btn_about}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    private MainActivity started;

    // The version check's thread broadcasts when it ends: it ends here, not in the next test.
    @After
    public void end_the_check() throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 s, and stops early once b_check_version is false
        // or a BROADCAST_CHECK_COMPLETE broadcast has been recorded.
        for (int i = 0; i < 500 && started != null && started.update.b_check_version && shadowOf(RuntimeEnvironment
                .getApplication()).getBroadcastIntents().stream().noneMatch(b -> b.getAction().equals("BROADCAST_CHECK_COMPLETE")); i++)
            Thread.sleep(10);
    }

    // Main started; the request to turn Bluetooth on is taken off the started activities.
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started = main.get();
        while (shadowOf(main.get()).getNextStartedActivity() != null);
        return main;
    }

    private void touch(Activity main, int action, float x) {
        // Down time, event time and meta state are 0 and y stays at 100, so only x moves and a
        // drag is purely horizontal.
        main.findViewById(R.id.cube).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private Intent tap(Activity main) {
        touch(main, MotionEvent.ACTION_DOWN, 100);
        touch(main, MotionEvent.ACTION_UP, 100);
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent tap(MainActivity main, GLRender render, int color) {
        // A 200 by 200 bitmap erased to one colour, so every pixel of it has that colour wherever
        // the tap lands.
        render.take_picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        render.take_picture.eraseColor(color);
        return tap(main);
    }

    private String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void cube_tap_opens_the_face_touched_and_a_drag_turns_it() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        MainActivity main = start().get();
        // This first tap comes before the test puts any picture in the renderer, and it opens
        // FaceDetectActivity with NEXT_PAGE 0.
        Intent login = tap(main);
        assertEquals(FaceDetectActivity.class.getName(), started(login));
        assertEquals(0, login.getIntExtra("NEXT_PAGE", -1));

        Field field = MainActivity.class.getDeclaredField("render");
        field.setAccessible(true);
        GLRender render = (GLRender) field.get(main);
        assertEquals(1, tap(main, render, Color.rgb(80, 145, 237)).getIntExtra("NEXT_PAGE", -1));
        assertEquals(AboutActivity.class.getName(), started(tap(main, render, Color.rgb(249, 249, 249))));
        assertNull(tap(main, render, Color.BLACK));

        touch(main, MotionEvent.ACTION_DOWN, 100);
        // A 64 px move to the right between down and up turns the cube, leaving yrot at 36, and
        // the up that follows a move starts nothing.
        touch(main, MotionEvent.ACTION_MOVE, 164);
        touch(main, MotionEvent.ACTION_UP, 164);
        assertEquals(36, render.yrot, 0.01);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cube_tap_without_the_camera_permission_asks_for_it_again() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        MainActivity main = start().get();
        assertNull(shadowOf(main).getLastRequestedPermission());
        // CAMERA is withdrawn only after start, so the check made at start passed and only the tap
        // meets the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        // The tap's intent names no component, so it opens none of the app's activities.
        assertNull(tap(main).getComponent());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(CAMERA));
    }

    @Test
    public void granted_request_runs_the_permission_task_again() {
        // With a rationale due for CAMERA, the EasyPermissions stub shows a dialog with the
        // rationale text instead of asking the system at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(CAMERA, true);
        MainActivity main = start().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.need_permission), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog passes button clicks through a Handler, so the looper must run before the
        // request is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertFalse(main.update.b_check_version);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // counts as granted and the stub reruns the annotated method for this request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertTrue(main.update.b_check_version);
    }

    @Test
    public void tabs_of_about_and_statistics_return_to_main_which_follows_goto_page() {
        ActivityController<MainActivity> main = start();
        main.get().findViewById(R.id.btn_about).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.btn_statistics).performClick();
        assertTrue(about.isFinishing());
        // The intent for Statistics is read only after Main is paused and resumed, the way Main
        // comes back to the front when About finishes.
        main.pause().resume();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), started(next));
        // goto_page is a static of Public that all three activities share, and this hop leaves it
        // at 16.
        assertEquals(16, Public.goto_page);

        Activity statistics = Robolectric.buildActivity(StatisticsActivity.class, next).setup().get();
        statistics.findViewById(R.id.btn_about).performClick();
        assertTrue(statistics.isFinishing());
        main.pause().resume();
        about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.btn_train).performClick();
        assertTrue(about.isFinishing());
        main.pause().resume();
        // The training tab only brings Main back, so nothing more is started.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void about_shows_the_version_and_opens_the_theory() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.lbl_version)).getText().toString());
        about.findViewById(R.id.btn_theory).performClick();
        Activity theory = Robolectric.buildActivity(TheoryActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals(theory.getString(R.string.theory), ((TextView) theory.findViewById(R.id.lbl_title)).getText());
        assertEquals(theory.getString(R.string.theory_text),
                ((TextView) theory.findViewById(R.id.lbl_game_theory)).getText());
        theory.findViewById(R.id.btn_back).performClick();
        assertTrue(theory.isFinishing());
    }
}
