/*
 * Runs on main-looper runnables: start posts the countdown, which broadcasts each second and then
 * starts play and the clock. The clock samples attention into mind_data each second and ends the
 * game at playing_time. Subclasses build each round in step and call win or lose, which post the
 * next step 500 ms later. Every change goes out as a broadcast through m_context, and stop removes
 * all three runnables.
 */
package com.aldetor.game;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/**
 * Base of the games: the countdown, the playing clock, rounds won and lost, and the broadcasts
 * the game screens listen to. The clock runs on the main looper.
 */
public class Game {
	public Context m_context;
	public String name;

	public int width, height;
	public int sprite_size;
	public int row, col;
	public int color_count;
	public Sprite[][] sprites;
	public String[] filenames;

	public int step;
	public int level_0, level_1, level_2;
	public int fast_count;
	public int step_score;
	public int score;
	public long last_won_time;

	public boolean b_playing;
	public boolean step_ready;
	public boolean b_show_result;
	public boolean b_won;
	public int won_count, lost_count;

	// 每秒一个值
	public int[] mind_data;
	public boolean[] wrong_data;

	private int countdown_time;
	private int playing_time;
	private int countdown;
	private int time; // 已玩的秒数
	private int attention;
	private boolean b_started;
	private Handler handler;

	public Game(Context context, int countdown_time, int playing_time) {
		this.m_context = context;
		this.countdown_time = countdown_time;
		this.playing_time = playing_time;
		// These arrays hold one slot per second of play, indexed by time.
		this.mind_data = new int[playing_time];
		this.wrong_data = new boolean[playing_time];
		this.handler = new Handler(Looper.getMainLooper());
	}

	// Called on every resume; only the first call starts the game.
	public void start() {
		if (b_started == true)
			return;
		b_started = true;
		countdown = countdown_time;
		handler.post(runnable_countdown);
	}

	public void stop() {
		handler.removeCallbacks(runnable_countdown);
		handler.removeCallbacks(runnable_clock);
		handler.removeCallbacks(runnable_step);
	}

	private Runnable runnable_countdown = new Runnable() {
		@Override
		public void run() {
			// With countdown_time 3 this broadcasts 3, 2 and 1 a second apart, and the fourth run,
			// at 0, starts play.
			if (countdown > 0) {
				send_message("BROADCAST_COUNTDOWN", "KEY_COUNTDOWN", countdown);
				countdown--;
				handler.postDelayed(this, 1000);
				return;
			}
			// 开始游戏
			b_playing = true;
			time = 0;
			send_message("BROADCAST_GAME_START", null, 0);
			send_message("BROADCAST_REMAINING_TIME", "KEY_REMAINING_TIME", playing_time);
			step();
			handler.postDelayed(runnable_clock, 1000);
		}
	};

	private Runnable runnable_clock = new Runnable() {
		@Override
		public void run() {
			// The latest attention from add_mind_data fills the second just finished, so a second
			// with no new sample repeats the previous value.
			mind_data[time] = attention;
			time++;
			send_message("BROADCAST_REMAINING_TIME", "KEY_REMAINING_TIME", playing_time - time);
			// With playing_time 60 the clock runs 60 times; the last run sends 0 remaining and
			// ends the game.
			if (time < playing_time) {
				handler.postDelayed(this, 1000);
				return;
			}
			// 游戏结束
			b_playing = false;
			step_ready = false;
			send_message("BROADCAST_GAME_OVER", null, 0);
		}
	};

	private Runnable runnable_step = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	// A round ends once: a late second answer of the same round is ignored.
	public void win() {
		// Calls outside play, or before the subclass has marked the round ready, are ignored.
		if (b_playing == false || step_ready == false)
			return;
		step_ready = false;
		won_count++;
		b_won = true;
		b_show_result = true;
		calculate_score();
		send_message_invalidate();
		// The 500 ms pause leaves the result on screen before runnable_step starts the next round.
		handler.postDelayed(runnable_step, 500);
	}

	public void lose() {
		if (b_playing == false || step_ready == false)
			return;
		step_ready = false;
		lost_count++;
		b_won = false;
		b_show_result = true;
		// time stays below playing_time here, because the clock clears b_playing in the same run
		// in which time reaches playing_time.
		wrong_data[time] = true;
		send_message_invalidate();
		handler.postDelayed(runnable_step, 500);
	}

	// 新的一轮，子类随后生成画面
	public void step() {
		step++;
		b_show_result = false;
		// step_ready stays false until the subclass has built the round, so taps during the build
		// are ignored.
		step_ready = false;
	}

	protected void calculate_score() {
	}

	private void send_message(String action, String key, int value) {
		Intent intent = new Intent(action);
		if (key != null)
			intent.putExtra(key, value);
		m_context.sendBroadcast(intent);
	}

	public void send_message_invalidate() {
		send_message("BROADCAST_INVALIDATE", null, 0);
	}

	public void send_message_step() {
		send_message("BROADCAST_STEP", null, 0);
	}

	public void send_message_dropped() {
		send_message("BROADCAST_DROPPED", null, 0);
	}

	public void send_message_score() {
		Intent intent = new Intent("BROADCAST_SCORE");
		intent.putExtra("KEY_SCORE", score);
		intent.putExtra("KEY_STEP_SCORE", step_score);
		m_context.sendBroadcast(intent);
	}

	public void set_size(int width, int height) {
		this.width = width;
		this.height = height;
		// Five sprites fit across the width: a width of 720 gives 144.
		this.sprite_size = width / 5;
	}

	public int get_score() {
		return score;
	}

	public int get_playing_time() {
		return playing_time;
	}

	// 头戴设备每秒送来的注意力，记入当前这一秒
	public void add_mind_data(int attention) {
		this.attention = attention;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
