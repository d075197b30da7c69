/*
 * Checks DBHelper's score queries on a few inserted rows, and that User2 reloads what save_local
 * stored instead of its first-run samples.
 */
package com.aldetor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void score_queries_are_per_user_and_game_newest_first_limited() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.open();
		// Each row is user, game, score, attention. User 1's game 0 scores go in as 100, 300, 200,
		// so newest first reads 200, 300, and a limit of 2 drops 100.
		int[][] rows = { {1, 0, 100, 40}, {1, 0, 300, 50}, {2, 0, 900, 90}, {1, 0, 200, 60}, {1, 1, 800, 70} };
		for (int[] r : rows)
			db.add_score(r[0], r[1], r[2], 3, 1, 60, r[3], new byte[100], new byte[100], "2024-01-01 10:00:00");

		Cursor c = db.get_score(1, 0, 2);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(200, c.getInt(0));
		c.moveToNext();
		assertEquals(300, c.getInt(0));
		// 93 is above the row count, so all three user 1, game 0 rows come back, newest first, and
		// the first attention is 60.
		c = db.get_attention(1, 0, 93);
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals(60, c.getInt(c.getColumnIndex("attention")));

		assertEquals(300, db.get_best_score(1, 0));
		// A game with no rows gives 0 as the best score.
		assertEquals(0, db.get_best_score(1, 2));
		c = db.get_last_score(1);
		c.moveToFirst();
		// The last score is the newest row across all games: game 1's 800.
		assertEquals(1, c.getInt(c.getColumnIndex("game_id")));
		assertEquals(800, c.getInt(c.getColumnIndex("score")));
		db.close();
	}

	@Test
	public void user2_keeps_stored_history_whose_newest_game_scored_nothing() {
		Application app = RuntimeEnvironment.getApplication();
		User2 user = new User2(app); // first run: samples
		assertEquals(620, user.last_score_matching[0]);
		// Zeroing the newest score checks that a stored history is kept on reload even when that
		// game scored nothing.
		user.last_score_matching[0] = 0;
		user.last_attention_matching[0] = 0;
		user.last_game_name = "com.aldetor.game.GameBlockMatching";
		user.last_playing_time = 2;
		user.last_mind_data = new int[] {30, 40};
		user.last_wrong_data = new boolean[] {false, true};
		user.save_local();

		user = new User2(app);
		assertEquals(0, user.last_score_matching[0]);
		assertEquals("com.aldetor.game.GameBlockMatching", user.last_game_name);
		assertEquals(40, user.last_mind_data[1]);
		assertTrue(user.last_wrong_data[1]);
		assertEquals(2, user.last_playing_time);
	}
}
