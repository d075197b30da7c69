/*
 * Entry screen for the matching game. It shows the title and the best score read from Public.user,
 * and refreshes the connection icon on every resume. Start opens MatchingActivity and finishes
 * this screen. Info sets Public.game_index to 0 and opens GameTheoryActivity on top of it.
 */
package com.aldetor.game_ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

public class MatchingStartActivity extends Activity {

	private ImageButton btn_back;
	private TextView lbl_title;
	private TextView lbl_best_score;
	private ImageButton img_bluetooth;
	private ImageButton btn_start;
	private ImageButton btn_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matching_start);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		lbl_best_score = (TextView) findViewById(R.id.lbl_best_score);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		btn_start = (ImageButton)findViewById(R.id.btn_start);
		btn_info = (ImageButton)findViewById(R.id.btn_info);

		// add button listener
		btn_back.setOnTouchListener(Public.touchListener);
		btn_start.setOnTouchListener(Public.touchListener);
		btn_info.setOnTouchListener(Public.touchListener);

		lbl_title.setText(getString(R.string.attention));
		// The best score is read only once in onCreate. This screen is finished on start, so
		// returning to the game later creates a new instance that shows the updated value.
		lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_matching);

		// listener for back button
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});

		btn_start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// intent to game activity
				Intent intent = new Intent(MatchingStartActivity.this, MatchingActivity.class);
				startActivity(intent);

				// Finishing removes this screen from the back stack, so leaving the game does not
				// return here.
				finish();
			}
		});
		
		// listener for info button
		btn_info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Must be set before startActivity, because GameTheoryActivity reads it in its
				// onCreate to pick the matching-game texts.
				Public.game_index = 0;
				
				// intent to game theory activity
				Intent intent = new Intent(MatchingStartActivity.this, GameTheoryActivity.class);
				startActivity(intent);
			}
		});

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

		// Cancel transition
		overridePendingTransition(0, 0);
	} 

	@Override
	protected void onDestroy() {  
		super.onDestroy();
	}
}
