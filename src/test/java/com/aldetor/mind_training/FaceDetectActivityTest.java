/*
 * Runs the face login screen against a local FaceServer stub: the shadowed camera returns a JPEG
 * the test builds, the test calls the activity's face-detection listener directly, and the main
 * looper is stepped until the activity finishes, shows a dialog or shows the failure text. The
 * tests cover a new face registering and the same face logging in to each of the five start
 * screens, an unreachable service, a service error code, and how parse_detect_result reads
 * replies.
 */
package com.aldetor.mind_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.aldetor.common.DBHelper;
import com.aldetor.common.Public;
import com.aldetor.common.User;
import com.aldetor.face_detector.AuthService;
import com.aldetor.game_ui.MatchingStartActivity;
import com.aldetor.game_ui.MissingObjectStartActivity;
import com.aldetor.game_ui.QuickPickStartActivity;
import com.aldetor.game_ui.SequenceArrayStartActivity;
import com.aldetor.game_ui.StackDishStartActivity;
import com.aldetor.stubs.FaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceDetectActivityTest.JpegCamera.class)
public class FaceDetectActivityTest {

	/** Robolectric's camera, handing the test's JPEG to takePicture instead of an empty picture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Set by login before each capture; takePicture hands these bytes straight to the picture
		 * callback and never calls shutter or raw.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
			picture.onPictureTaken(jpeg, null);
		}
	}

	private final FaceServer server = new FaceServer();

	@Before
	public void set_up() throws Exception {
		// Grants the camera permission and registers one front-facing camera at id 0, so the
		// activity can open a camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		server.start();
		// The activity finds the stub server through this system property; the token is cleared so
		// no earlier test's value carries over.
		System.setProperty("com.aldetor.face_server", server.url());
		AuthService.access_token = null;
		Public.db = new DBHelper(RuntimeEnvironment.getApplication());
		Public.user = new User(RuntimeEnvironment.getApplication());
	}

	@After
	public void tear_down() {
		server.stop();
	}

	/** Opens the login for next_page, shows the camera one centred face with this colour and waits for the outcome. */
	private FaceDetectActivity login(int next_page, int rgb) throws Exception {
		// A 32 by 32 image of one colour, encoded as JPEG, so the same rgb always gives the same
		// picture.
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		JpegCamera.jpeg = out.toByteArray();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectActivity.class).putExtra("NEXT_PAGE", next_page);
		FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
		Camera.Face face = new Camera.Face();
		// Camera.Face points use the -1000 to 1000 preview space, so both eyes and the mouth sit
		// near the centre.
		face.leftEye = new Point(60, -100);
		face.rightEye = new Point(60, 100);
		face.mouth = new Point(-200, 0);
		activity.faceDetectionListener.onFaceDetection(new Camera.Face[] {face}, null);
		activity.faceDetectionListener.onFaceDetection(new Camera.Face[] {face}, null); // one capture at a time
		TextView info = activity.findViewById(R.id.lbl_info);
		// Up to 1000 rounds of 10 ms sleep and a full idle, stopping at any of the three outcomes.
		for (int i = 0; i < 1000 && !activity.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null
				&& !info.getText().toString().equals("识别失败！"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private Cursor users() {
		Public.db.open();
		// Leaves the database open so the caller can read the cursor.
		return Public.db.get_all_records(DBHelper.table_user);
	}

	@Test
	public void new_face_registers_then_same_face_logs_in_to_each_start_screen() throws Exception {
		Class<?>[] start_screens = {MatchingStartActivity.class, SequenceArrayStartActivity.class,
				StackDishStartActivity.class, MissingObjectStartActivity.class, QuickPickStartActivity.class};
		for (int page = 0; page < 5; page++) {
			// The same colour on every pass: the first pass registers the face and later passes
			// must log the same user in.
			FaceDetectActivity activity = login(page, 0xC08040);
			assertTrue(activity.isFinishing());
			assertEquals(start_screens[page].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			Cursor cursor = users();
			// Exactly one user row after every pass shows later logins did not register again.
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(Public.user.user_hash_id, cursor.getString(cursor.getColumnIndex("hash_id")));
			assertEquals(1, cursor.getInt(cursor.getColumnIndex("gender")));
			assertNotEquals("2000-01-01 00:00:00", cursor.getString(cursor.getColumnIndex("last_login_time")));
			// Setting the login time back to a fixed value lets the next pass's assertNotEquals
			// prove that login updated it.
			Public.db.update_user_login_time(Public.user.user_hash_id, "2000-01-01 00:00:00");
			// the saved user is the same one every time
			assertEquals(cursor.getInt(cursor.getColumnIndex("id")), new User(RuntimeEnvironment.getApplication()).user_id);
		}
	}

	@Test
	public void unreachable_service_shows_network_error_and_ok_closes() throws Exception {
		// Stopping the server before the capture makes the request fail, which must show the
		// network-error dialog.
		server.stop();
		FaceDetectActivity activity = login(0, 0x4080C0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.network_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// A failed request registers no user.
		assertEquals(0, users().getCount());
	}

	@Test
	public void service_error_shows_failure_and_back_closes() throws Exception {
		// A nonzero error code from the service shows the failure text and starts no next screen.
		server.error_code = 5;
		FaceDetectActivity activity = login(0, 0x4080C0);
		assertEquals("识别失败！", ((TextView) activity.findViewById(R.id.lbl_info)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void parse_detect_result_reads_age_and_gender_or_fails() {
		FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
		TextView info = activity.findViewById(R.id.lbl_info);
		String ok = "{\"error_code\":0,\"result\":{\"face_list\":[%s]}}";
		// gender type MALE gives 1; female or a missing gender gives 0, and a missing age gives 0.
		FaceDetectActivity.UserInfo user = activity.parse_detect_result(String.format(ok, "{\"age\":25,\"gender\":{\"type\":\"MALE\"}}"));
		assertEquals(25, user.age);
		assertEquals(1, user.gender);
		user = activity.parse_detect_result(String.format(ok, "{\"gender\":{\"type\":\"female\"}}"));
		assertEquals(0, user.age);
		assertEquals(0, user.gender);
		user = activity.parse_detect_result(String.format(ok, "{\"age\":30}"));
		assertEquals(30, user.age);
		assertEquals(0, user.gender);
		// no face, no result, no JSON: nothing, and the label is left alone
		for (String reply : new String[] {String.format(ok, ""), "{\"error_code\":0}", "<html>", null}) {
			assertNull(activity.parse_detect_result(reply));
		}
		assertEquals("", info.getText().toString());
		// an error code, or none: recognition failed
		for (String reply : new String[] {"{\"error_code\":2}", "{\"result\":{}}"}) {
			info.setText("");
			assertNull(activity.parse_detect_result(reply));
			assertEquals("识别失败！", info.getText().toString());
		}
	}
}
