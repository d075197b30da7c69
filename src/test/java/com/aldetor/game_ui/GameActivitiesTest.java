/*
 * Drives each of the five game screens end to end under Robolectric: the start screen's title,
 * best score and info page, then the game activity through its 3-2-1 countdown, one right move,
 * one wrong move and the full minute that ends on the game-over layout and the score screen. The
 * shared play method does the whole run, and each test supplies only two Move callbacks that act
 * on the live Game found in Public.game. Time moves only through idle and until, which step the
 * paused main looper in 10 ms slices while sprite threads run on their own. board and tap_over are
 * per-test state that play and tap read.
 */
package com.aldetor.game_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldetor.common.DBHelper;
import com.aldetor.common.Public;
import com.aldetor.common.User;
import com.aldetor.game.Game;
import com.aldetor.game.GameMissingObject;
import com.aldetor.game.GameQuickPick;
import com.aldetor.game.Sprite;
import com.aldetor.mind_training.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

// J5-J9: each game from its start screen through countdown, a round won, a round lost, to the score screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class GameActivitiesTest {
	/**
	 * A step a test takes on the running game, such as tapping sprites and waiting; play then
	 * judges it only by won_count or lost_count.
	 */
	interface Move { void run(Game g) throws Exception; }

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The game's touch view, set by play after the game activity is built, so tap works only from
	 * inside a Move.
	 */
	View board;
	/**
	 * When true, play leaves the game-over layout by clicking it; otherwise it waits 2 s for the
	 * score screen to open by itself.
	 */
	boolean tap_over;

	@Before
	public void setUp() {
		// Animations must not move the clock: only idle() does.
		ShadowChoreographer.setPaused(true);
		Public.db = new DBHelper(app);
		Public.user = new User(app);
		// Every game's best score is 77, so the start screen's best-score label has a known value
		// whichever game runs.
		Public.user.best_score_matching = Public.user.best_score_sequence_array = Public.user.best_score_stack_dish
				= Public.user.best_score_missing_object = Public.user.best_score_quick_pick = 77;
	}

	// In small steps: while a redraw's sync barrier heads the queue, idleFor sees no task and jumps to its end.
	static void idle(long ms) {
		// Example: idle(1000) runs 100 steps of 10 ms; a length that is not a multiple of 10 is
		// rounded up, so idle(15) moves 20 ms.
		for (long t = 0; t < ms; t += 10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	// Sprites move on their own threads: idle the main looper in small steps until c holds.
	static void until(BooleanSupplier c) throws InterruptedException {
		// At most 300 rounds of 5 ms real sleep plus 10 ms of looper time, so about 3 s of game
		// time before giving up.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			Thread.sleep(5);
			idle(10);
		}
		// Re-checks after the loop, so a timeout fails here rather than passing silently.
		assertTrue(c.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void tap(Sprite s) {
		// Only an ACTION_DOWN is sent, at the centre of the sprite's rect, with down time 0 and
		// the current uptime as event time.
		board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				s.rect.exactCenterX(), s.rect.exactCenterY(), 0));
	}

	@SuppressWarnings("unchecked")
	void play(Class<? extends Activity> start_cls, int title, int name, Move right, Move wrong) throws Exception {
		Activity start = Robolectric.buildActivity(start_cls).setup().get();
		assertEquals(app.getString(title), text(start, R.id.lbl_title));
		// The label is the best_score_ text followed by the 77 from setUp.
		assertEquals(app.getString(R.string.best_score_) + 77, text(start, R.id.lbl_best_score));
		start.findViewById(R.id.btn_info).performClick();
		// The info button's intent is taken from the start screen and used to build the theory
		// screen, whose game name is then checked.
		Activity theory = Robolectric.buildActivity(GameTheoryActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(name), text(theory, R.id.lbl_game_name));

		start.findViewById(R.id.btn_start).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		// The game activity's class is read from the started intent, so play needs no per-game
		// activity name.
		Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> c = Robolectric.buildActivity(cls, intent).setup();
		Activity a = c.get();
		// Read only after setup, because the game activity is what puts its Game into Public.game.
		Game g = Public.game;
		board = a.findViewById(R.id.game);
		// The first frame lays the board out; its size arrives from GameView's polling thread.
		until(() -> g.width > 0 && text(a, R.id.lbl_countdown).equals("3"));
		// Each 1 s of looper time steps the countdown once: 3, 2, 1, then the 60 s remaining-time
		// label.
		idle(1000);
		assertEquals("2", text(a, R.id.lbl_countdown));
		idle(1000);
		assertEquals("1", text(a, R.id.lbl_countdown));
		idle(1000);
		assertEquals(app.getString(R.string.remaining_time_) + 60, text(a, R.id.lbl_remaining_time));
		assertTrue(g.b_playing && g.step_ready);
		// One attention value of 55; the game-over check expects both mind_data[0] and
		// mind_data[59] to be 55, so this one value must fill the whole minute.
		g.add_mind_data(55);

		right.run(g);
		until(() -> g.won_count == 1);
		assertTrue(g.b_show_result && g.b_won && g.lost_count == 0);
		// After 600 ms the result has cleared, the score reads 10 and the next step is ready.
		idle(600);
		assertEquals(app.getString(R.string.score_) + 10, text(a, R.id.lbl_score));
		assertTrue(g.step_ready && !g.b_show_result);

		wrong.run(g);
		until(() -> g.lost_count == 1);
		assertTrue(g.b_show_result && !g.b_won);
		boolean marked = false;
		// Any true entry in wrong_data shows that the lost round was recorded.
		for (boolean w : g.wrong_data) marked |= w;
		assertTrue(marked);
		assertEquals(1, g.won_count);

		c.pause().resume(); // the game goes on: no second countdown
		// 60 s of looper time runs the round clock to zero and brings up the game-over layout.
		idle(60000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_game_over).getVisibility());
		assertTrue(!g.b_playing && g.mind_data[0] == 55 && g.mind_data[59] == 55);
		if (tap_over) a.findViewById(R.id.layout_game_over).performClick();
		else idle(2000);
		// Both ways out of the game-over layout must start GameScoreActivity and finish the game
		// activity.
		assertEquals(GameScoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void matching_pair_wins_other_pair_loses() throws Exception {
		tap_over = true;
		play(MatchingStartActivity.class, R.string.attention, R.string.matching, g -> {
			Sprite[] pair = new Sprite[2];
			// Compares every sprite with every other; the last pair with the same filename found
			// wins, and any such pair is a right answer.
			for (Sprite[] r : g.sprites) for (Sprite s : r) for (Sprite[] r2 : g.sprites) for (Sprite t : r2)
				if (s != t && s.filename.equals(t.filename)) { pair[0] = s; pair[1] = t; }
			tap(pair[0]);
			tap(pair[1]);
		}, g -> {
			Sprite s = g.sprites[0][0], t = g.sprites[0][1];
			// When the first two cells share a picture, the second tap moves to [1][0] instead.
			if (s.filename.equals(t.filename)) t = g.sprites[1][0];
			tap(s);
			tap(t);
		});
	}

	@Test
	public void sequence_array_in_order_wins_out_of_order_loses() throws Exception {
		play(SequenceArrayStartActivity.class, R.string.solve_problem, R.string.sequence_array, g -> {
			// Taps sprites in ascending index, 0 to row*col-1, with 110 ms of looper time between
			// taps.
			for (int n = 0; n < g.row * g.col; n++)
				for (Sprite[] r : g.sprites) for (Sprite s : r)
					if (s.index == n) { tap(s); idle(110); }
		}, g -> {
			Sprite max = g.sprites[0][0];
			// Tapping the highest index first breaks the order on the first tap.
			for (Sprite[] r : g.sprites) for (Sprite s : r) if (s.index > max.index) max = s;
			tap(max);
		});
	}

	@Test
	public void stack_dish_matching_top_view_wins_other_loses() throws Exception {
		play(StackDishStartActivity.class, R.string.imaginal_thinking, R.string.stack_dish,
				g -> tap(top_view(g, true)), g -> tap(top_view(g, false)));
	}

	// The widest dish of the top view that shows (or not) the side view's stack.
	static Sprite top_view(Game g, boolean right) {
		// Scans the last column from row 1 down, skipping row 0, and returns the first cell whose
		// index is 0 when right is true or nonzero when false; null if none matches.
		for (int a = 1; a < g.row; a++)
			if ((g.sprites[a][g.col - 1].index == 0) == right) return g.sprites[a][g.col - 1];
		return null;
	}

	@Test
	public void missing_object_hidden_copy_wins_other_candidate_loses() throws Exception {
		play(MissingObjectStartActivity.class, R.string.memory, R.string.missing_object, g -> {
			GameMissingObject m = (GameMissingObject) g;
			board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a tap drops at once
			until(() -> m.state_dropped);
			// One top picture is hidden; its copy is the one candidate showing it.
			Sprite hidden = m.sprites[0][m.index_hidden];
			int copies = 0;
			for (Sprite s : m.select_sprites) if (s.filename.equals(hidden.filename) && s.index == m.index_hidden) copies++;
			assertTrue(hidden.hidden && copies == 1);
			tap(m.select_sprites[m.index_select]);
		}, g -> {
			GameMissingObject m = (GameMissingObject) g;
			// No tap here, so the 3 s of looper time is what triggers the drop.
			idle(3000); // drops by itself after 3 s
			until(() -> m.state_dropped);
			// The candidate after index_select, wrapping at col, so it is never the right one.
			tap(m.select_sprites[(m.index_select + 1) % m.col]);
		});
		// Waits for the last round's drop so its threads finish before the next test resets the
		// shared state.
		until(() -> ((GameMissingObject) Public.game).state_dropped); // the last round's drop threads end
		Thread.sleep(50);
	}

	@Test
	public void quick_pick_right_sides_win_wrong_side_loses() throws Exception {
		play(QuickPickStartActivity.class, R.string.speed, R.string.quick_pick, g -> {
			GameQuickPick q = (GameQuickPick) g;
			for (int i = 0; i < q.row; i++) {
				// One tap per row: the first visible item is matched against the left picture and
				// the button on that side is tapped, then the loop waits for the round to stop or
				// be won.
				Sprite first = q.get_first_visible();
				tap(first.filename.equals(q.img_left.filename) ? q.btn_left : q.btn_right);
				until(() -> !q.running || q.won_count == 1);
			}
		}, g -> {
			GameQuickPick q = (GameQuickPick) g;
			// Taps the side opposite the one the first visible item matches.
			tap(q.get_first_visible().filename.equals(q.img_left.filename) ? q.btn_right : q.btn_left);
		});
	}
}
