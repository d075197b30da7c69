/*
 * Runs one round of the sequence array game and mirrors its progress on screen. onCreate builds a
 * GameSequenceArray with the arguments 3 and 60, stores it in the shared Public.game field and
 * binds it to the board view. onResume starts the game and onDestroy stops it. The game reports
 * back only through broadcast intents, and the receiver turns these into board redraws and
 * countdown, score and remaining-time labels. On game over an overlay appears, and a tap on it or
 * a 2000 ms timer opens GameScoreActivity and closes this screen.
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
import com.aldetor.game.GameSequenceArray;
import com.aldetor.game.GameViewSequenceArray;
import com.aldetor.mind_training.R;

public class SequenceArrayActivity extends Activity {
	private GameViewSequenceArray game_board;
	private RelativeLayout layout_game_over;
	private TextView lbl_score, lbl_remaining_time, lbl_countdown, lbl_game_over, lbl_flying_score;
	private ImageButton img_bluetooth;
	
	/**
	 * Created in onCreate before the receiver is registered, because the game-over branch posts on
	 * it.
	 */
	public Handler handler;
	/**
	 * Sends the timed exit through the overlay's click handler, so the automatic exit and the
	 * tapped exit share one path.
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
		setContentView(R.layout.activity_sequence_array);
		lbl_score = (TextView)findViewById(R.id.lbl_score);
		lbl_remaining_time = (TextView)findViewById(R.id.lbl_remaining_time);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		lbl_countdown = (TextView)findViewById(R.id.lbl_countdown);
		lbl_flying_score = (TextView)findViewById(R.id.lbl_flying_score);
		layout_game_over = (RelativeLayout)findViewById(R.id.layout_game_over);
		lbl_game_over = (TextView)findViewById(R.id.lbl_game_over);
		layout_game_over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2초간의 시간이 지나기전에 단추를 눌러도 바로 실행되게 한다.		
				handler.removeCallbacks(runnable_goto_score);
				
				// Without the removeCallbacks above, the pending runnable could click again and
				// open a second score screen.
				Intent intent = new Intent(SequenceArrayActivity.this, GameScoreActivity.class);
				startActivity(intent);
				// Finishing drops the game screen from the back stack, so leaving the score screen
				// does not return to a finished round.
				SequenceArrayActivity.this.finish();
			}
		});		
		
		handler = new Handler();
		show_score(0);
		// Registered before the game exists and before onResume calls start(), so broadcasts sent
		// from start() onward reach the receiver.
		registerBroadcastReceiver();
		
		Public.game = new GameSequenceArray(this, 3, 60);
		game_board = (GameViewSequenceArray)findViewById(R.id.game);
		game_board.init(this, Public.game);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 블루투스접속상태에 따라 아이콘을 바꾼다. (3: 접속됨)
		if (Public.mChatService != null) {
			if (Public.mChatService.getState() == 3) {
				img_bluetooth.setImageResource(R.drawable.img_bluetooth_connect);
			} else {
				img_bluetooth.setImageResource(R.drawable.img_bluetooth_disconnect);
			}
		}
		
		// Runs on every resume, including a return from another activity, not only after onCreate.
		Public.game.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {	
		// Reverses the setup in onCreate: the receiver is removed, the delayed exit is cancelled
		// so it cannot click this screen's overlay after destruction, and the game is stopped.
		unregisterReceiver(mBroadcastReceiver);
		handler.removeCallbacks(runnable_goto_score);
		Public.game.stop();
		super.onDestroy();
	}

	// 카운트 다운을 화면에 표시한다.
	public void show_countdown(int countdown) {
		lbl_countdown.setVisibility(View.VISIBLE);
        String str = String.format("%d", countdown);                
        lbl_countdown.setText(str);        
        
        // 텍스트가 작아지는 효과를 만든다.
		ScaleAnimation animation_scale = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
        
		// Alpha 에니메션
		AlphaAnimation animation_alpha = new AlphaAnimation(1.f, 0.f);
        
        // 에니메션 조합(Size Change + Alpha)
		AnimationSet set = new AnimationSet(true);
		
		set.addAnimation(animation_scale);
		set.addAnimation(animation_alpha);
		// The set's duration applies to both child animations, so the number shrinks toward its
		// centre while it fades over one second.
		set.setDuration(1000);
        
        lbl_countdown.startAnimation(set);
        
        // 문자가 화면에서 사라지게 한다.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lbl_countdown.setVisibility(View.INVISIBLE);
			}
		}, 1000);
	}
	
	// 점수를 화면에 표시한다.
	public void show_score(int score) {
        String str = String.format("%s%d", getString(R.string.score_), score);
        lbl_score.setText(str);
	}
	
	// 남은 시간을 화면에 표시한다.
	public void show_remaining_time(int remain_time) {
		String str = String.format("%s%d", getString(R.string.remaining_time_), remain_time);
		lbl_remaining_time.setText(str);
	}
	
	// 쓰레드로부터의 통지들을 접수한다.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {        
        @Override
    	public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();        	
        	if (action.equals("BROADCAST_GAME_START")) { // 아해가 게임을 시작했다면 게임표를 invalidate한다.
        		game_board.invalidate(); 
        	} else if (action.equals("BROADCAST_GAME_OVER")) { // 아해가 실패했다면 처리를 진행한다.
        		layout_game_over.setVisibility(View.VISIBLE);
        		game_board.invalidate();        		
        		// Gives the player 2000 ms to see the game-over overlay before runnable_goto_score
        		// clicks it.
        		handler.postDelayed(runnable_goto_score, 2000);
        	} else if (action.equals("BROADCAST_COUNTDOWN")) { // 쓰레드가 보내온 카운트다운을 게임표에 표시한다.
        		int countdown = intent.getIntExtra("KEY_COUNTDOWN", 0);        		
        		show_countdown(countdown);
        	} else if (action.equals("BROADCAST_SCORE")) { // 쓰레드가 보내온 점수를 lbl_score에 표시한다.
        		final int score = intent.getIntExtra("KEY_SCORE", 0);
        		int step_score = intent.getIntExtra("KEY_STEP_SCORE", 0);
        		
        		// Flying score 표시
        		if (step_score > 0) {
        			lbl_flying_score.setText(String.format("%d", step_score));
        			lbl_flying_score.setVisibility(View.VISIBLE);        			
        			
        			int[] src_pos = new int[2];
        			// Centres the flying label on the board: with board left 0, width 600 and
        			// label width 40, x is 0 + 300 - 20 = 280.
        			src_pos[0] = game_board.getLeft() + game_board.getWidth() / 2 - lbl_flying_score.getWidth() / 2;
        			src_pos[1] = game_board.getTop() + game_board.getHeight() / 2;
        			
        			int[] dest_pos = new int[2];
        			int point_x, point_y;
        			lbl_score.getLocationOnScreen(dest_pos);
        			// Aims at 70 percent across the score label and 100 pixels above its top, so a
        			// label at (50, 200) with width 200 gives (190, 100).
        			point_x = dest_pos[0] + (int)(lbl_score.getWidth() * 0.7f);
        			point_y = dest_pos[1] - 100;
        			
        			Public.AnimationScore(lbl_flying_score, src_pos[0], src_pos[1], point_x, point_y);
        		}
        		
        		// 약간의 지연을 두고 점수표시
        		new Handler().postDelayed(new Runnable() {        			
					@Override
					public void run() {
						show_score(score);
					}
				}, 500);        		
        	} else if (action.equals("BROADCAST_REMAINING_TIME")) { // 남은 시간을 lbl_remaining_time에 표시한다.
        		int remaining_time = intent.getIntExtra("KEY_REMAINING_TIME", 0);
        		show_remaining_time(remaining_time);
        	} else if (action.equals("BROADCAST_INVALIDATE")) {
        		game_board.invalidate();
        	}
        }
    };    
    
    // 쓰레드로부터의 통지들을 접수하기 위한 BroadcastReceiver를 등록한다.
    public void registerBroadcastReceiver() {
    	// Each action must match what the game broadcasts, because an action left out here never
    	// reaches onReceive.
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
