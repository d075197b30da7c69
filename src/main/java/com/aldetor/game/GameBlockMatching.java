package com.aldetor.game;

import android.content.Context;

// SKELETON: to be implemented
public class GameBlockMatching extends Game {
	public GameBlockMatching(Context context, int countdown_time, int playing_time) {
		super(context, countdown_time, playing_time);
	}
}
