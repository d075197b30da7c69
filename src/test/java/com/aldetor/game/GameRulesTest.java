/*
 * Robolectric tests of the five games' shared rules: the speed bonus and its wrap, grid growth at
 * each level threshold, matching's single pair, sequence order, sprite moves that end exactly on
 * target, and the quick-pick and stack-dish layouts. Games are put straight into play at a
 * 720x1184 size instead of running the countdown. Delayed results are reached by idling the main
 * looper.
 */
package com.aldetor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.aldetor.common.Public;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rules the five games rest on.
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	Application app = RuntimeEnvironment.getApplication();

	Game playing(Game g) {
		g.set_size(720, 1184);
		// Setting b_playing directly skips the countdown, so step() builds a round at once.
		g.b_playing = true;
		return g;
	}

	static void tap(Game g, Sprite s) {
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s.rect.exactCenterX(), s.rect.exactCenterY(), 0));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Wins gap ms after the one before (the wall clock): the step score of each.
	static int[] wins(Game g, long gap) {
		int[] r = new int[6];
		for (int i = 0; i < r.length; i++) {
			// calculate_score stamps last_won_time with the current time, so the test sets it back
			// by gap before each call to fake the interval.
			g.last_won_time = Public.get_time_ms() - gap;
			g.calculate_score();
			r[i] = g.step_score;
		}
		return r;
	}

	@Test
	public void speed_bonus_inside_each_games_window_and_wrap_after_four() {
		// With a gap 300 ms inside the window, fast_count goes 1, 2, 3, wraps to 0, then 1, 2, so
		// the scores are 20, 30, 40, 10, 20, 30 and sum to 150. A gap equal to the window is not
		// under it, so all six score 10 and sum to 60.
		int[] streak = {20, 30, 40, 10, 20, 30};
		int[] slow = {10, 10, 10, 10, 10, 10};
		// game, window (ms) for its first grid
		Object[][] games = {
			{new GameBlockMatching(app, 3, 60), 2400}, {new GameSequenceArray(app, 3, 60), 2200},
			{new GameStackDish(app, 3, 60), 1400}, {new GameMissingObject(app, 3, 60), 1200},
			{new GameQuickPick(app, 3, 60), 2800}};
		for (Object[] o : games) {
			Game g = playing((Game) o[0]);
			g.step();
			int window = (Integer) o[1];
			assertArrayEquals(g.name, slow, wins(g, window));
			assertArrayEquals(g.name, streak, wins(g, window - 300));
			assertEquals(g.name, 60 + 150, g.score);
		}
	}

	@Test
	public void grid_grows_just_past_each_level() {
		// game, row x col of each level
		Object[][] games = {
			{new GameBlockMatching(app, 3, 60), new int[] {3, 3, 4, 3, 4, 4, 5, 4}},
			{new GameSequenceArray(app, 3, 60), new int[] {2, 2, 2, 3, 3, 3, 4, 4}},
			{new GameStackDish(app, 3, 60), new int[] {3, 3, 3, 4, 4, 5, 4, 5}},
			{new GameMissingObject(app, 3, 60), new int[] {1, 3, 1, 4, 1, 5, 1, 5}},
			{new GameQuickPick(app, 3, 60), new int[] {5, 1, 6, 1, 7, 1, 8, 1}}};
		for (Object[] o : games) {
			Game g = playing((Game) o[0]);
			int[] want = (int[]) o[1];
			int[] levels = {g.level_0, g.level_1, g.level_2};
			for (int k = 0; k < 3; k++) {
				// step() increments first, so setting step to level - 1 makes the next round the
				// level's last. For example, matching with level_0 of 4 gives step 4, still 3x3,
				// then step 5, which is 4x3.
				g.step = levels[k] - 1;
				g.step(); // the last round of level k
				assertEquals(g.name, want[2 * k] + "x" + want[2 * k + 1], g.row + "x" + g.col);
				g.step(); // the first round past it
				assertEquals(g.name, want[2 * k + 2] + "x" + want[2 * k + 3], g.row + "x" + g.col);
			}
		}
	}

	@Test
	public void matching_has_exactly_one_pair_and_only_that_pair_wins() {
		GameBlockMatching g = (GameBlockMatching) playing(new GameBlockMatching(app, 3, 60));
		// 30 rounds pass level_2, which is at most 24 for matching.
		for (int i = 0; i < 30; i++) { // through every level
			g.step();
			Set<String> names = new HashSet<>();
			for (Sprite[] r : g.sprites) for (Sprite s : r) {
				names.add(s.filename);
				assertTrue(s.filename, s.bmp != null);
			}
			// One name fewer than cells means exactly one picture is doubled.
			assertEquals(g.row * g.col - 1, names.size());
		}
		Sprite p = null, q = null;
		for (Sprite[] r : g.sprites) for (Sprite s : r) for (Sprite[] r2 : g.sprites) for (Sprite t : r2)
			if (s != t && s.filename.equals(t.filename)) { p = s; q = t; }
		tap(g, p);
		// The second tap hits an already selected sprite and is ignored, so no pair is formed.
		tap(g, p); // one picture tapped twice is no pair
		idle(200);
		assertEquals(0, g.won_count + g.lost_count);
		tap(g, q);
		// Idling 200 ms runs the 100 ms delayed result but not the 500 ms next step.
		idle(200);
		assertEquals(1, g.won_count);
	}

	@Test
	public void sequence_numbers_are_tapped_smallest_first_and_emptied_cells_ignored() {
		Game g = playing(new GameSequenceArray(app, 3, 60));
		g.step();
		// Sprite index is taken as the number each cell shows, 0 to 3 in the first 2x2 grid.
		Sprite[] by_number = new Sprite[4];
		for (Sprite[] r : g.sprites) for (Sprite s : r) by_number[s.index] = s;
		tap(g, by_number[0]);
		idle(110);
		tap(g, by_number[0]); // emptied
		idle(110);
		assertEquals(0, g.lost_count);
		tap(g, by_number[2]); // 1 skipped
		idle(110);
		assertEquals(1, g.lost_count);
	}

	@Test
	public void sprite_move_ends_on_its_target_when_steps_leave_fractions() throws Exception {
		Sprite s = new Sprite();
		s.rect = new Rect(100, 100, 110, 110);
		CountDownLatch stopped = new CountDownLatch(1);
		s.set_update_listener(new SpriteListener() {
			public void onUpdate(Sprite sprite) {}
			public void onStop(Sprite sprite) { stopped.countDown(); }
		});
		// The target is the new centre: the 10 px box around (105,105) moves 35 px right and 35 px
		// up, 1.75 px a step, and must end at (135,65,145,75) with no rounding loss.
		s.move_to(new Point(140, 70)); // 35 px each way in 20 steps
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		assertEquals(new Rect(135, 65, 145, 75), s.rect);
	}

	@Test
	public void quick_pick_two_sides_and_stack_dish_one_correct_top_view() {
		GameQuickPick q = (GameQuickPick) playing(new GameQuickPick(app, 3, 60));
		GameStackDish d = (GameStackDish) playing(new GameStackDish(app, 3, 60));
		for (int i = 0; i < 40; i++) {
			q.step();
			assertTrue(!q.img_left.filename.equals(q.img_right.filename));
			for (Sprite[] r : q.sprites)
				assertTrue(r[0].filename.equals(q.img_left.filename) || r[0].filename.equals(q.img_right.filename));
			// each side's image stands over its button; the lowest picture goes first
			assertEquals(q.btn_left.rect.centerX(), q.img_left.rect.centerX(), 1);
			assertEquals(q.btn_right.rect.centerX(), q.img_right.rect.centerX(), 1);
			assertTrue(q.get_first_visible().rect.top > q.sprites[1][0].rect.top);

			d.step();
			int correct = 0;
			// Row 0 is the side view. Of the rows below, the one whose last cell has index 0 must
			// match it dish by dish, and exactly one such row may exist.
			for (int a = 1; a < d.row; a++) {
				if (d.sprites[a][d.col - 1].index != 0) continue;
				correct++;
				for (int b = 0; b < d.col; b++) { // same colour and size, dish by dish
					assertEquals(d.sprites[0][b].filename.replace("side_", ""), d.sprites[a][b].filename);
					// Widths divided by 70 in the side row and by 40 in the option row must agree,
					// so each dish's size class matches.
					assertEquals(d.sprites[0][b].rect.width() / 70, d.sprites[a][b].rect.width() / 40);
				}
			}
			assertEquals(1, correct);
		}
	}
}
