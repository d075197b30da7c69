/*
 * Holds small helpers: time and date strings, drawable lookup by name, in-place shuffles, the
 * version name, an OK-only alert, a flying-score animation and a touch listener that dims a
 * pressed view. connectDevice reaches the headset through mBluetoothAdapter and mChatService, and
 * both must be set before it is called.
 */
package com.aldetor.common;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.aldetor.game.Game;
import com.aldetor.mind_training.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * What the screens share: the player, the database, the running game and the headset connection.
 */
public class Public {
	public static DBHelper db;
	public static User user;
	public static Game game;
	public static int game_index = 0;
	public static int goto_page = 16;

	public static BluetoothAdapter mBluetoothAdapter = null;
	public static BluetoothChatService mChatService = null;

	public static void connectDevice(String address, boolean secure) {
		// getRemoteDevice turns the address text into a device, and connect drops any earlier
		// connection.
		mChatService.connect(mBluetoothAdapter.getRemoteDevice(address), secure);
	}

	public static long get_time_ms() {
		return System.currentTimeMillis();
	}

	public static String get_date_time() {
		// Locale.US keeps the digits and separators the same whatever the device language is.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static Bitmap get_bitmap(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public static void shuffle(String[] a) {
		Random r = new Random();
		// Fisher–Yates: each index i swaps with a random j in 0..i, so every order is equally
		// likely, and arrays of length 0 or 1 stay as they are. For example, length 3 draws j from
		// 0..2 and then from 0..1.
		for (int i = a.length - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			String t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	public static void shuffle(int[] a) {
		Random r = new Random();
		for (int i = a.length - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty version rather than an error.
			return "";
		}
	}

	public static void ShowAlert(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.ok), null).show();
	}

	// 得分从起点飞到终点，然后隐藏
	public static void AnimationScore(final TextView view, int fromX, int fromY, int toX, int toY) {
		view.setX(fromX);
		view.setY(fromY);
		view.setVisibility(View.VISIBLE);
		// A TranslateAnimation moves by offsets from where the view already sits, so after setX
		// and setY it runs from (0,0) to the difference. For example, from (100,400) to (300,50)
		// is +200 across and -350 down.
		TranslateAnimation animation = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
		animation.setDuration(800);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				// The view is hidden at the end, so it does not show again at its start position
				// once the animation's offset is gone.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(animation);
	}

	// 按下时变暗，松开恢复；不消费事件，点击照常触发
	public static View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setAlpha(0.5f);
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setAlpha(1.0f);
			return false;
		}
	};
}
