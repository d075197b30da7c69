/*
 * Runs the block-matching game. onCreate puts a new GameBlockMatching into Public.game, binds it
 * to the GameViewBlockMatching board, and onResume starts it. The game reports progress through
 * broadcasts, and the receiver turns them into label updates, countdown animations, a flying score
 * and board redraws. On game over an overlay appears; a tap on it, or the 2000 ms timer, opens
 * GameScoreActivity and finishes this screen. onDestroy unregisters the receiver, drops any
 * pending jump and stops the game.
 */
package com.aldetor.game_ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetor.common.Public;
import com.aldetor.game.GameBlockMatching;
import com.aldetor.game.GameViewBlockMatching;
import com.aldetor.mind_training.R;

public class MatchingActivity extends Activity { 

	private ImageButton img_bluetooth; 
	private GameViewBlockMatching game_board;
	private TextView lbl_score;
	private TextView lbl_remaining_time;
	private TextView lbl_countdown;
	private TextView lbl_flying_score;
	private RelativeLayout layout_game_over;
	private TextView lbl_game_over;
	
	public Handler handler;
	/**
	 * Simulates a tap on the game-over overlay, so the timed jump and a real tap run the same
	 * click handler.
	 */
	public Runnable runnable_goto_score = new Runnable() {
		@Override
		public void run() {
			layout_game_over.performClick();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matching);

		lbl_score = (TextView)findViewById(R.id.lbl_score);
		lbl_remaining_time = (TextView)findViewById(R.id.lbl_remaining_time);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		lbl_countdown = (TextView)findViewById(R.id.lbl_countdown);
		lbl_flying_score = (TextView)findViewById(R.id.lbl_flying_score);
		layout_game_over = (RelativeLayout)findViewById(R.id.layout_game_over);
		lbl_game_over = (TextView) findViewById(R.id.lbl_game_over);

		layout_game_over.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Dropping the pending runnable means that a tap made before the 2000 ms delay
				// cannot start the score screen a second time.
				handler.removeCallbacks(runnable_goto_score);
				// intent to score activity
				Intent intent = new Intent(MatchingActivity.this, GameScoreActivity.class);
				startActivity(intent);

				finish();
			}
		});

		// The handler must exist before the receiver is registered, because the game-over branch
		// posts to it.
		handler = new Handler();
		
		// init labels
		show_score(0);

		// Registered before the game is created and started, so its first broadcasts already reach
		// the receiver.
		registerBroadcastReceiver();

		// Public.game is replaced here, and GameScoreActivity later reads this same object.
		Public.game = new GameBlockMatching(this, 3, 60);

		game_board = (GameViewBlockMatching)findViewById(R.id.game);		
		game_board.init(this, Public.game);
	}  

	@Override
	protected void onResume() {
		super.onResume();

		// check bluetooth state (3 = connected)
		if (Public.mChatService != null) {
			if (Public.mChatService.getState() == 3) {
				img_bluetooth.setImageResource(R.drawable.img_bluetooth_connect);
			} else {
				img_bluetooth.setImageResource(R.drawable.img_bluetooth_disconnect);
			}
		}

		// The game is started from onResume, so it runs only once the screen is in the foreground.
		Public.game.start();
	}
 
	@Override
	protected void onPause(){
		super.onPause();
	} 
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, and the pending jump is cancelled before the
		// game is stopped.
		unregisterReceiver (mBroadcastReceiver);
		handler.removeCallbacks(runnable_goto_score);

		Public.game.stop();

		super.onDestroy();
	}

	/**
	 * Shows the number, shrinks it to nothing around its centre while fading it out over 1000 ms,
	 * then hides the label with a separate 1000 ms delayed post.
	 */
	public void show_countdown(int countdown) {
		lbl_countdown.setVisibility(View.VISIBLE);
		String str = String.format("%d", countdown);
		lbl_countdown.setText(str);

		//animation of scale and alpha
		ScaleAnimation animation_scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation animation_alpha = new AlphaAnimation(1, 0);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation_scale);
		set.addAnimation(animation_alpha);
		set.setDuration(1000);
		lbl_countdown.startAnimation(set);

		// hide label
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lbl_countdown.setVisibility(View.INVISIBLE);
			}
		}, 1000);
	}

	/**
	 * The text is the string-resource prefix followed by the number, for example the prefix plus
	 * 12.
	 */
	public void show_score(int score) {
		String str = String.format("%s%d", getString(R.string.score_), score);
		lbl_score.setText(str);
	}

	public void show_remaining_time(int remain_time) {
		String str = String.format("%s%d", getString(R.string.remaining_time_), remain_time);
		lbl_remaining_time.setText(str);
	}

	//////////////////////////////////////////////////////////////////////////////////// 
	// Broadcast //////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////// 
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// Dispatches on the action string. Actions not listed in registerBroadcastReceiver
			// never arrive, and any unmatched action is ignored.
			String action = intent.getAction();

			if(action.equals("BROADCAST_GAME_START")) {
				game_board.invalidate();
			} else if(action.equals("BROADCAST_GAME_OVER")) {
				layout_game_over.setVisibility(View.VISIBLE);
				game_board.invalidate();
				handler.postDelayed(runnable_goto_score, 2000);
			} else if(action.equals("BROADCAST_COUNTDOWN")) {
				int countdown = intent.getIntExtra("KEY_COUNTDOWN", 0);
				show_countdown(countdown);
			} else if(action.equals("BROADCAST_SCORE")) {
				final int score = intent.getIntExtra("KEY_SCORE", 0);
				int step_score = intent.getIntExtra("KEY_STEP_SCORE", 0);

				//show flying text
				if(step_score > 0){
					lbl_flying_score.setText(String.format("%d", step_score));
					lbl_flying_score.setVisibility(View.VISIBLE);
					int l = game_board.getLeft() + game_board.getWidth()/2 - lbl_flying_score.getWidth()/2;
					int t = game_board.getTop() + game_board.getHeight()/2;
					int p[] = new int[2];
					lbl_score.getLocationOnScreen(p);
					int x = p[0] + (int)(lbl_score.getWidth()*0.7f);
					int y = p[1] - 100;
					Public.AnimationScore(lbl_flying_score, l, t, x, y);
				}

				// The total label is updated 500 ms later, even when the step score is 0. The
				// score is final so the delayed runnable can read it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						show_score(score);
					}
				}, 500);
			} else if(action.equals("BROADCAST_REMAINING_TIME")) {
				int remaining_time = intent.getIntExtra("KEY_REMAINING_TIME", 0);
				show_remaining_time(remaining_time);
			} else if(action.equals("BROADCAST_INVALIDATE")) {
				game_board.invalidate();
			}
		}
	};

	/**
	 * register broadcast receiver
	 */
	public void registerBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROADCAST_COUNTDOWN");
		myIntentFilter.addAction("BROADCAST_REMAINING_TIME");
		myIntentFilter.addAction("BROADCAST_SCORE");
		myIntentFilter.addAction("BROADCAST_GAME_START");
		myIntentFilter.addAction("BROADCAST_GAME_OVER");
		myIntentFilter.addAction("BROADCAST_INVALIDATE");

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
