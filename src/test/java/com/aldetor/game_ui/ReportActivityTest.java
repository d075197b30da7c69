/*
 * Checks the text ReportActivity picks from a game's score and average attention, first for a game
 * handed over in Public.game with nobody logged in, then for the last saved game reached through
 * StatisticsActivity's report button. Each test gets a fresh DBHelper and User from start.
 */
package com.aldetor.game_ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.aldetor.common.DBHelper;
import com.aldetor.common.Public;
import com.aldetor.common.User;
import com.aldetor.game.GameBlockMatching;
import com.aldetor.mind_training.R;
import com.aldetor.mind_training.StatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		Public.db = new DBHelper(app);
		Public.user = new User(app);
	}

	private String text(Activity a, int view) {
		return ((TextView) a.findViewById(view)).getText().toString();
	}

	// nobody logged in: the matching history is the seven samples, so score bands 314/470, attention 33/49
	@Test
	public void score_screen_report_text_follows_score_and_attention_bands() {
		// Each row is score, attention, expected report; the scores and attentions at the band
		// edges are paired with values between, such as 41, 48 and 400.
		int[][] cases = { {314, 33, R.string.report_d}, {314, 49, R.string.report_c}, {314, 41, R.string.report_g},
				{470, 33, R.string.report_a}, {470, 49, R.string.report_b}, {470, 41, R.string.report_e},
				{400, 33, R.string.report_h}, {400, 49, R.string.report_f}, {400, 48, R.string.report_i} };
		for (int[] c : cases) {
			GameBlockMatching game = new GameBlockMatching(app, 3, 60);
			game.score = c[0];
			game.won_count = 3;
			game.lost_count = 1;
			for (int i = 0; i < 60; i++)
				game.mind_data[i] = c[1];
			Public.game = game;
			ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
					new Intent(app, ReportActivity.class)).setup().get();
			// The failure message names the score/attention pair that picked the wrong text.
			assertEquals(c[0] + "/" + c[1], app.getString(c[2]), text(a, R.id.lbl_report));
			assertEquals(app.getString(R.string.attention_avg_) + c[1], text(a, R.id.lbl_attention));
		}
	}

	// the last game (400, attention 60) joins the history: score band 315/471, attention 35/51
	@Test
	public void statistics_report_finds_last_game_history() {
		Public.db.open();
		Public.db.add_user("u1", 30, 0, Public.get_date_time());
		int id = Public.db.get_user_max_id();
		// A matching game with score 400, 3 right and 1 wrong, stored under the new user.
		Public.db.add_score(id, 0, 400, 3, 1, 60, 60, new byte[100], new byte[100], Public.get_date_time());
		Public.db.close();
		Public.user.user_id = id;
		Public.user.save_local();
		Public.user.change_user(id);

		// The statistics screen shows the user's last game, so its score label reads 400.
		StatisticsActivity s = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		assertEquals("400", text(s, R.id.lbl_score));
		s.findViewById(R.id.btn_report).performClick();
		Intent intent = shadowOf(s).getNextStartedActivity();
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.this_score_) + " 400", text(a, R.id.lbl_score));
		// 3 right and 1 wrong give 3 / (3 + 1) = 75.0%.
		assertEquals(app.getString(R.string.accuracy_) + "75.0% (" + app.getString(R.string.right_) + "3, "
				+ app.getString(R.string.wrong_) + "1)", text(a, R.id.lbl_accuracy));
		// 400 lies between 315 and 471 and attention 60 is above 51, the same bands as the 400/49
		// case, so report_f.
		assertEquals(app.getString(R.string.report_f), text(a, R.id.lbl_report));
	}
}
