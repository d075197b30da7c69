/*
 * Each step picks the grid size by comparing the step count with three random thresholds. It fills
 * the grid with distinct pictures plus one copy and lays the sprites out centred on the screen.
 * Touches select sprites; the second selection is compared with the first and, 100 ms later, calls
 * win or lose. calculate_score adds a bonus for wins that follow each other quickly.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

import java.util.Random;

/**
 * A grid of row x col pictures of which exactly two are the same. The player taps two pictures:
 * the same pair wins, any other pair loses.
 */
public class GameBlockMatching extends Game {
	/**
	 * Null until a first picture of the round is chosen; cleared after the second choice and on
	 * each step.
	 */
	public Sprite first_select; // 第一次选中的

	public GameBlockMatching(Context context, int countdown_time, int playing_time) {
		super(context, countdown_time, playing_time);
		this.name = context.getString(R.string.matching);

		Random r = new Random();
		// Thresholds by step: level_0 in 3..5, level_1 in 10..14, level_2 in 20..24.
		level_0 = r.nextInt(3) + 3;
		level_1 = r.nextInt(5) + 10;
		level_2 = r.nextInt(5) + 20;
	}

	protected void calculate_score() {
		super.calculate_score();

		// The fast-win window grows with the grid: 9 cells 2400 ms, 12 cells 3000, 16 cells 3600,
		// 20 cells 4200. The streak wraps after 4.
		int t = 4200;
		int count = this.row * this.col;
		if (count <= 9)
			t = 2400;
		else if (count <= 12)
			t = 3000;
		else if (count <= 16)
			t = 3600;

		long current_time = Public.get_time_ms();
		if (current_time - last_won_time < t)
			fast_count += 1;
		else
			fast_count = 0;

		if (fast_count >= 4)
			fast_count = 0;

		// fast_count 0 gives 10, and 1 to 3 give 20, 30 and 40. For example, quick wins in a row
		// score 20, 30, 40, then 10 as the streak wraps.
		if (fast_count == 0)
			step_score = 10;
		else
			step_score = (fast_count + 1) * 10;

		score += step_score;

		send_message_score();
		last_won_time = current_time;
	}

	public void step() {
		super.step();
		this.first_select = null;
		// Nothing is built when play has not started or is over, so step_ready stays false and
		// touches do nothing.
		if (this.b_playing == true) {
			if (this.step <= level_0) {
				this.row = 3;
				this.col = 3;
				this.color_count = 2;
			} else if (this.step <= level_1) {
				this.row = 4;
				this.col = 3;
				this.color_count = 3;
			} else if (this.step <= level_2) {
				this.row = 4;
				this.col = 4;
				this.color_count = 4;
			} else if (this.step > level_2) {
				this.row = 5;
				this.col = 4;
				this.color_count = 5;
			}

			this.sprites = new Sprite[this.row][this.col];

			// 1. 所有图像名字 g_<图形>_<颜色>，打乱
			String[] names = new String[20 * this.color_count];
			// 20 shapes times color_count colours gives 40, 60, 80 or 100 names, always more than
			// the 9, 12, 16 or 20 cells.
			int idx = 0;
			for (int a = 0; a < 20; a++) {
				for (int c = 0; c < this.color_count; c++)
					names[idx++] = String.format("g_%d_%d", a, c);
			}
			Public.shuffle(names);

			// 2. 取 row*col-1 个不同的图像，最后一格复制其中一个，再打乱
			int count = this.row * this.col;
			this.filenames = new String[count];
			System.arraycopy(names, 0, this.filenames, 0, count - 1);
			// The copy is drawn from the count - 1 distinct names, so exactly one picture appears
			// twice; for 3x3 that is 8 distinct names in 9 cells.
			this.filenames[count - 1] = this.filenames[new Random().nextInt(count - 1)];
			Public.shuffle(this.filenames);

			// The grid is centred. For example, width 720 gives sprite_size 144, and 3 columns
			// leave (720 - 432) / 2 = 144 on the left.
			int left = (this.width - this.col * this.sprite_size) / 2;
			int top = (this.height - this.row * this.sprite_size) / 2;
			idx = 0;
			for (int a = 0; a < this.row; a++) {
				for (int b = 0; b < this.col; b++) {
					this.sprites[a][b] = new Sprite();
					this.sprites[a][b].index = idx;
					this.sprites[a][b].filename = this.filenames[idx++];
					this.sprites[a][b].bmp = Public.get_bitmap(this.m_context,
							this.sprites[a][b].filename);

					int l = left + this.sprite_size * b;
					int t = top + this.sprite_size * a;
					this.sprites[a][b].rect = new Rect(l, t, l + this.sprite_size, t
							+ this.sprite_size);
				}
			}

			this.step_ready = true;
			this.send_message_invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.step_ready == false)
			return false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		for (int a = 0; a < this.row; a++) {
			for (int b = 0; b < this.col; b++) {
				final Sprite sprite = this.sprites[a][b];
				// A selected sprite cannot be chosen again, so tapping one picture twice never
				// makes a pair.
				if (sprite.rect.contains(x, y) && sprite.selected == false) {
					sprite.selected = true;
					send_message_invalidate();

					if (this.first_select == null) {
						this.first_select = sprite;
					} else {
						final boolean same = this.first_select.filename.equals(sprite.filename);
						this.first_select = null;
						// The 100 ms delay lets the second frame draw before win or lose.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (same)
									win();
								else
									lose();
							}
						}, 100);
					}
				}
			}
		}

		return super.onTouchEvent(event);
	}
}
