// The start: runs the app in Robolectric, its host here, with the update server and the headset stand-ins,
// prints what the main screen shows and writes a PNG of it (target/start-screen.png).
package com.aldetor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldetor.common.Public;
import com.aldetor.mind_training.MainActivity;
import com.aldetor.stubs.MindWaveHeadset;
import com.aldetor.stubs.UpdateServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Runs the test class outside a test runner, prints each failure's trace and exits 0 when the
	 * test passed, 1 otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The update server gets the app's own version name and a 1024-byte payload. The property
		// is set to what start() returns before the activity is built, so it is in place before
		// the app's update check.
		UpdateServer server = new UpdateServer(Public.getAppVersionName(app), false, "", new byte[1024], "mind_training.apk");
		System.setProperty("com.aldetor.update_server", server.start());
		// Pairing and permissions are set up before the activity is built, since the activity
		// starts during setup().
		MindWaveHeadset.pair();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Six passes of ten 100 ms idles give six seconds of main-looper time. The real 20 ms
		// sleeps let other threads, such as the connection thread, make progress between idles.
		for (int second = 0; second < 6; second++) {
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			// State 3 means connected; only then is an attention value of 60 sent, at most once
			// per simulated second.
			if (Public.mChatService != null && Public.mChatService.getState() == 3) {
				MindWaveHeadset.send_attention(60);
			}
		}
		System.out.println("Headset state: " + (Public.mChatService == null ? "none" : Public.mChatService.getState()));
		System.out.println("Update check: app_version " + main.update.app_version);

		View root = main.getWindow().getDecorView();
		System.out.println("Screen (" + root.getWidth() + "x" + root.getHeight() + "):");
		print(root, "  ");
		// Draws the whole window into an ARGB bitmap at its laid-out size and saves it as PNG; the
		// target directory must already exist.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start-screen.png");
		server.stop();
	}

	private static void print(View view, String indent) {
		// Hidden and gone views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without a positive id are printed without one.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
