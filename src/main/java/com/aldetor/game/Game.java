package com.aldetor.game;

import android.content.Context;
import android.view.MotionEvent;

// SKELETON: to be implemented
public class Game {
	public Context m_context;
	public String name;
	public int width, height, sprite_size, row, col, color_count;
	public Sprite[][] sprites;
	public String[] filenames;
	public int step, level_0, level_1, level_2, fast_count, step_score, score;
	public long last_won_time;
	public boolean b_playing, step_ready, b_show_result, b_won;
	public int won_count, lost_count;
	public int[] mind_data;
	public boolean[] wrong_data;

	public Game(Context context, int countdown_time, int playing_time) {
		m_context = context;
		mind_data = new int[playing_time];
		wrong_data = new boolean[playing_time];
	}
	public void start() {}
	public void stop() {}
	public void win() {}
	public void lose() {}
	public void step() {}
	protected void calculate_score() {}
	public void send_message_invalidate() {}
	public void send_message_step() {}
	public void send_message_dropped() {}
	public void send_message_score() {}
	public void set_size(int width, int height) { this.width = width; this.height = height; }
	public int get_score() { return score; }
	public int get_playing_time() { return mind_data.length; }
	public void add_mind_data(int attention) {}
	public boolean onTouchEvent(MotionEvent event) { return false; }
}
