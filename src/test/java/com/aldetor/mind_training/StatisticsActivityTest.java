/*
 * Tests both pages of StatisticsActivity against a real DBHelper database. The activity reads the
 * statics Public.db, Public.user and Public.goto_page, so start() sets them fresh before each
 * test. open() builds the activity, runs the work posted to the main looper and then gives the
 * window focus, and only after that do the tests read the labels, the gauge angle and the bar
 * widths.
 */
package com.aldetor.mind_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.aldetor.common.DBHelper;
import com.aldetor.common.DrawBoardStatistics;
import com.aldetor.common.Public;
import com.aldetor.common.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		Public.db = new DBHelper(app);
		Public.user = new User(app);
		Public.goto_page = 16;
	}

	private StatisticsActivity open() {
		ActivityController<StatisticsActivity> c = Robolectric.buildActivity(StatisticsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.windowFocusChanged(true).get();
	}

	private String text(StatisticsActivity a, int view) {
		return ((TextView) a.findViewById(view)).getText().toString();
	}

	private int bar(StatisticsActivity a, int view) {
		return a.findViewById(view).getLayoutParams().width;
	}

	// the seven fixed samples stay out; a game's average is capped at 800
	@Test
	public void page_one_sums_averages_of_stored_games() {
		// Each row is {game, score}. Game 0 averages (300+500)/2 = 400 for attention, game 4's 900
		// is capped to 800 for speed, and game 2 gives 250 for imaginal thinking. The total is
		// 400+800+250 = 1450, out of five times 800, which is 4000.
		int[][] rows = { {0, 300}, {0, 500}, {4, 900}, {2, 250} };
		Public.db.open();
		Public.db.add_user("u1", 30, 0, Public.get_date_time());
		// The new user is taken to be the one with the largest id.
		int id = Public.db.get_user_max_id();
		for (int[] r : rows)
			Public.db.add_score(id, r[0], r[1], 3, 1, 60, 50, new byte[100], new byte[100], Public.get_date_time());
		Public.db.close();
		Public.user.user_id = id;
		Public.user.change_user(id);

		StatisticsActivity a = open();
		assertEquals("1450", text(a, R.id.lbl_score_current));
		assertEquals("/4000", text(a, R.id.lbl_score_total));
		// 65 agrees with 1450/4000 of 180, which is 65.25, cut to an int.
		assertEquals(65, (int) ((DrawBoardStatistics) a.findViewById(R.id.drawboard_statistics)).angle);
		assertEquals("400/800", text(a, R.id.lbl_score_attention));
		assertEquals("0/800", text(a, R.id.lbl_score_solve_problem));
		assertEquals("250/800", text(a, R.id.lbl_score_imaginal_thinking));
		assertEquals("800/800", text(a, R.id.lbl_score_speed));
		int width = a.findViewById(R.id.layout_bg).getWidth();
		assertTrue(width > 0);
		// Bars scale with layout_bg's width: 400/800 gives half of it, 800 gives the full width,
		// and memory, with no games, gives 0.
		assertEquals(width / 2, bar(a, R.id.img_attention));
		assertEquals(width, bar(a, R.id.img_speed));
		assertEquals(0, bar(a, R.id.img_memory));
	}

	@Test
	public void page_two_report_warns_with_nobody_logged_in_and_tabs_return() {
		StatisticsActivity a = open();
		assertEquals(app.getString(R.string.score_statistics), text(a, R.id.lbl_title));
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
		assertEquals(app.getString(R.string.last_data), text(a, R.id.lbl_title));
		assertEquals(R.drawable.dot_green, shadowOf(a.findViewById(R.id.img_dot_2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_white, shadowOf(a.findViewById(R.id.img_dot_1).getBackground()).getCreatedFromResId());

		a.findViewById(R.id.btn_report).performClick();
		assertEquals(app.getString(R.string.no_game_data),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no data the report only warns and opens nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.btn_about).performClick();
		// The About tab sets goto_page to 18 and the training tab sets it to 16, and each finishes
		// this activity.
		assertEquals(18, Public.goto_page);
		assertTrue(a.isFinishing());
		// The first activity is finishing, so a new one is opened to try the training tab.
		a = open();
		a.findViewById(R.id.btn_train).performClick();
		assertEquals(16, Public.goto_page);
		assertTrue(a.isFinishing());
	}
}
