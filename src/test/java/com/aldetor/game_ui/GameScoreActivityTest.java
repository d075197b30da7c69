/*
 * Checks the score screen against a real DBHelper database. login seeds one user with an earlier
 * matching score of 500 and makes that user current; play gives a Game a fixed result (7 won, 1
 * lost, attention 55 for all 60 seconds) and opens GameScoreActivity, which reads Public.game. The
 * tests then check the labels shown, the score row stored, the User's best and recent scores, the
 * report, continue and back buttons, and the pixels of the drawn chart.
 */
package com.aldetor.game_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.database.Cursor;
import android.widget.TextView;

import com.aldetor.common.DBHelper;
import com.aldetor.common.DrawBoardScore;
import com.aldetor.common.Public;
import com.aldetor.common.User;
import com.aldetor.game.Game;
import com.aldetor.game.GameBlockMatching;
import com.aldetor.game.GameQuickPick;
import com.aldetor.game.GameSequenceArray;
import com.aldetor.game.GameStackDish;
import com.aldetor.game.GameMissingObject;
import com.aldetor.mind_training.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GameScoreActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The seeded user's database id, used to read back the saved rows.
	 */
	private int id;

	// as MainActivity and a face login leave it: one user with an earlier matching game of 500
	@Before
	public void login() {
		Public.db = new DBHelper(app);
		Public.user = new User(app);
		Public.db.open();
		Public.db.add_user("u1", 30, 0, Public.get_date_time());
		id = Public.db.get_user_max_id();
		// The row has game id 0, the matching game, and score 500; the later tests compare against
		// this 500.
		Public.db.add_score(id, 0, 500, 5, 0, 60, 40, new byte[100], new byte[100], Public.get_date_time());
		Public.db.close();
		// The id is saved locally before change_user loads that user, in the order a login leaves
		// them.
		Public.user.user_id = id;
		Public.user.save_local();
		Public.user.change_user(id);
	}

	private GameScoreActivity play(Game game, int score) {
		game.score = score;
		game.won_count = 7;
		game.lost_count = 1;
		// All 60 values are equal, so the stored attention is 55 however the row combines them.
		for (int i = 0; i < 60; i++)
			game.mind_data[i] = 55;
		Public.game = game;
		// setup takes the activity through creation to resumed, which is when the score is shown
		// and saved.
		return Robolectric.buildActivity(GameScoreActivity.class).setup().get();
	}

	private String text(GameScoreActivity a, int view) {
		return ((TextView) a.findViewById(view)).getText().toString();
	}

	@Test
	public void beaten_best_is_raised_row_saved_history_reloaded_report_opens() {
		GameBlockMatching game = new GameBlockMatching(app, 3, 60);
		game.wrong_data[5] = true;
		GameScoreActivity a = play(game, 700);
		assertEquals("700", text(a, R.id.lbl_score));
		// 700 beats the seeded 500, so the best-score label shows the new score.
		assertEquals(app.getString(R.string.best_score_) + 700, text(a, R.id.lbl_best_score));
		assertEquals(app.getString(R.string.attention), text(a, R.id.lbl_title));

		Public.db.open();
		Cursor c = Public.db.get_last_score(id);
		c.moveToFirst();
		assertEquals(0, c.getInt(c.getColumnIndex("game_id")));
		assertEquals(700, c.getInt(c.getColumnIndex("score")));
		assertEquals(7, c.getInt(c.getColumnIndex("won")));
		assertEquals(55, c.getInt(c.getColumnIndex("attention")));
		// A true wrong_data entry is stored as byte 1 at the same position in the blob.
		assertEquals(1, c.getBlob(c.getColumnIndex("wrong_data"))[5]);
		Public.db.close();
		assertEquals(700, Public.user.best_score_matching);
		// In the recent-score array the new 700 sits at index 7 and the seeded 500 at index 8.
		assertEquals(700, Public.user.last_score_matching[7]);
		assertEquals(500, Public.user.last_score_matching[8]);
		assertTrue(Public.user.last_wrong_data[5]);

		a.findViewById(R.id.btn_report).performClick();
		assertEquals(ReportActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_continue).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void lower_score_keeps_best_and_back_closes() {
		GameScoreActivity a = play(new GameBlockMatching(app, 3, 60), 300);
		// 300 is below 500, so the label keeps the seeded best.
		assertEquals(app.getString(R.string.best_score_) + 500, text(a, R.id.lbl_best_score));
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	// the chart's line turns red from the first wrong second (here 30 of 60) on
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chart_is_red_where_answers_were_wrong() throws Exception {
		GameBlockMatching game = new GameBlockMatching(app, 3, 60);
		for (int i = 30; i < 60; i++)
			game.wrong_data[i] = true;
		DrawBoardScore board = (DrawBoardScore) play(game, 300).findViewById(R.id.drawboard_score);
		// The board's width is set only after layout, so the looper is idled for up to 500 rounds
		// of 10 ms until it is nonzero.
		for (int i = 0; i < 500 && board.width == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap bmp = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bmp));
		// x30 is where second 30 falls: 110 px in, plus 30 steps of (width - 140) / 60 in integer
		// division; with width 740 that is 110 + 10 * 30 = 410, and pixels 4 px left of it count
		// as before.
		int x30 = 110 + (board.width - 140) / 60 * 30, red_left = 0, red_right = 0, cyan_left = 0;
		for (int x = 0; x < bmp.getWidth(); x++)
			for (int y = 0; y < bmp.getHeight(); y++) {
				int p = bmp.getPixel(x, y);
				if (Color.alpha(p) < 128)
					continue;
				// Red means red above 200 and green below 80; cyan means red below 80 and green
				// above 180; pixels under half alpha are skipped.
				if (Color.red(p) > 200 && Color.green(p) < 80) {
					if (x < x30 - 4) red_left++; else red_right++;
				} else if (Color.red(p) < 80 && Color.green(p) > 180 && x < x30 - 4)
					cyan_left++;
			}
		assertEquals(0, red_left);
		assertTrue(red_right > 0 && cyan_left > 0);
	}

	// the row's game id is the one User reads each game's history by
	@Test
	public void each_game_is_saved_under_its_own_id() {
		// The four games in the order that gives ids 1 to 4, each saved with score 600 plus its
		// place.
		Game[] games = { new GameSequenceArray(app, 3, 60), new GameStackDish(app, 3, 60),
				new GameMissingObject(app, 3, 60), new GameQuickPick(app, 3, 60) };
		int[] titles = { R.string.solve_problem, R.string.imaginal_thinking, R.string.memory, R.string.speed };
		for (int g = 0; g < 4; g++) {
			GameScoreActivity a = play(games[g], 600 + g);
			assertEquals(app.getString(titles[g]), text(a, R.id.lbl_title));
			assertEquals(g + 1, a.game_id);
			Public.db.open();
			// The best score read by game id g + 1 must be the score just saved, proving the row
			// went under that id.
			assertEquals(600 + g, Public.db.get_best_score(id, g + 1));
			Public.db.close();
		}
		assertEquals(600, Public.user.last_score_sequence_array[7]);
		assertEquals(603, Public.user.last_score_quick_pick[7]);
		assertEquals(603, Public.user.best_score_quick_pick);
	}
}
