/*
 * Shows the result of the game just finished, which is held in Public.game, on a score screen. It
 * also records that result, all in onCreate. Best-score labels and the game_id are chosen by the
 * game's class name. A per-second chart is drawn with DrawBoardScore, and the last-play details
 * are copied into Public.user and written as one row to Public.db. Public.game and Public.user
 * must therefore already be set when this screen starts. Back and continue both just finish this
 * screen, while report opens ReportActivity on top of it.
 */
package com.aldetor.game_ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldetor.common.DrawBoardScore;
import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

public class GameScoreActivity extends Activity {

	private ImageButton btn_back;
	private TextView lbl_title;
	private TextView lbl_score;
	private TextView lbl_best_score;
	private ImageButton img_bluetooth;
	private ImageButton btn_report;
	private ImageButton btn_continue;
	private DrawBoardScore drawboard;
	
	/**
	 * Game number stored with the score row: 0 matching, 1 sequence array, 2 stack dish, 3 missing
	 * object, 4 quick pick. It stays at the int default 0 when the class name matches none of the
	 * five branches.
	 */
	public int game_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_score);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		lbl_score = (TextView) findViewById(R.id.lbl_score);
		lbl_best_score = (TextView) findViewById(R.id.lbl_best_score);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		btn_report = (ImageButton)findViewById(R.id.btn_report);
		btn_continue = (ImageButton)findViewById(R.id.btn_continue);
		
		btn_back.setOnTouchListener(Public.touchListener);
		btn_report.setOnTouchListener(Public.touchListener);
		btn_continue.setOnTouchListener(Public.touchListener);
		
		lbl_score.setText(String.format("%d", Public.game.get_score()));
		// The branch is keyed on the fully qualified class name, compared without case. If a game
		// class were renamed or moved, none of the branches would match: title and best-score
		// labels would keep their layout text and game_id would stay 0.
		String game_name = Public.game.getClass().getName();
		if(game_name.equalsIgnoreCase("com.aldetor.game.GameBlockMatching")) {
			lbl_title.setText(getString(R.string.attention));
			// The stored best is replaced only by a strictly higher score, so a tie leaves it as
			// it is.
			if(Public.user.best_score_matching < Public.game.get_score()) {
				Public.user.best_score_matching = Public.game.get_score();
			}
			lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_matching);
			game_id = 0;
		} else if(game_name.equalsIgnoreCase("com.aldetor.game.GameSequenceArray")) {
			lbl_title.setText(getString(R.string.solve_problem));
			if(Public.user.best_score_sequence_array < Public.game.get_score()) {
				Public.user.best_score_sequence_array = Public.game.get_score();
			}
			lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_sequence_array);
			game_id = 1;
		} else if(game_name.equalsIgnoreCase("com.aldetor.game.GameStackDish")) {
			lbl_title.setText(getString(R.string.imaginal_thinking));
			if(Public.user.best_score_stack_dish < Public.game.get_score()) {
				Public.user.best_score_stack_dish = Public.game.get_score();
			}
			lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_stack_dish);
			game_id = 2;
		} else if(game_name.equalsIgnoreCase("com.aldetor.game.GameMissingObject")) {
			lbl_title.setText(getString(R.string.memory));
			if(Public.user.best_score_missing_object < Public.game.get_score()) {
				Public.user.best_score_missing_object = Public.game.get_score();
			}
			lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_missing_object);
			game_id = 3;
		} else if(game_name.equalsIgnoreCase("com.aldetor.game.GameQuickPick")) {
			lbl_title.setText(getString(R.string.speed));
			if(Public.user.best_score_quick_pick < Public.game.get_score()) {
				Public.user.best_score_quick_pick = Public.game.get_score();
			}
			lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_quick_pick);
			game_id = 4;
		}
		
		// listener for back button
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});

		btn_report.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// intent to report activity
				Intent intent = new Intent(GameScoreActivity.this, ReportActivity.class);
				startActivity(intent);
			}
		});
		
		btn_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		// draw score
		drawboard = (DrawBoardScore)findViewById(R.id.drawboard_score);
		// The chart gets the number of played seconds plus the game's two per-second arrays, one
		// of values and one of wrong flags.
		drawboard.init(Public.game.get_playing_time(), Public.game.mind_data, Public.game.wrong_data);
		
		
		// save last playing info and statistics
		Public.user.last_game_name = Public.game.getClass().getName();
		Public.user.last_score = Public.game.get_score();
		Public.user.last_won_count = Public.game.won_count;
		Public.user.last_lost_count = Public.game.lost_count;
		Public.user.last_playing_time = Public.game.get_playing_time();
		// New arrays sized to the playing time are filled by the arraycopy calls below. The user's
		// copies are therefore separate objects from the game's arrays.
		Public.user.last_mind_data = new int[Public.game.get_playing_time()];
		Public.user.last_wrong_data = new boolean[Public.game.get_playing_time()];
		// Attention is the integer mean of the first playing_time entries of mind_data. For
		// example, 3 seconds of 40, 50 and 61 sum to 151, and 151 / 3 gives 50 because the
		// division truncates.
		int attention = 0;
		for(int i=0; i<Public.game.get_playing_time(); i++) {
			attention += Public.game.mind_data[i];
		}
		attention /= Public.game.get_playing_time();
		Public.user.last_attention = attention;
		System.arraycopy(Public.game.mind_data, 0, Public.user.last_mind_data, 0, Public.game.get_playing_time());
		System.arraycopy(Public.game.wrong_data, 0, Public.user.last_wrong_data, 0, Public.game.get_playing_time());
		
		// save score into db
		byte mind_data[] = new byte[100];
		byte wrong_data[] = new byte[100];
		for(int i=0; i<Public.user.last_playing_time; i++){
			mind_data[i] = (byte) Public.user.last_mind_data[i];
			if(Public.user.last_wrong_data[i])
				wrong_data[i] = 1;
			else 
				wrong_data[i] = 0;
		}
		
		// The database is opened just for this single insert and closed right after. The row
		// carries the user id, game id, score, won and lost counts, playing time, mean attention,
		// both byte buffers and the timestamp from Public.get_date_time.
		Public.db.open();
		Public.db.add_score(Public.user.user_id, game_id, Public.user.last_score, 
				Public.user.last_won_count, Public.user.last_lost_count, 
				Public.user.last_playing_time, Public.user.last_attention, mind_data, wrong_data, Public.get_date_time());
		Public.db.close();
		
		// Called with the current user's own id, after the score row has been written.
		Public.user.change_user(Public.user.user_id);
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
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
