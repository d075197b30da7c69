/*
 * Entry screen for the sequence array game. It shows a title and the best score stored in
 * Public.user. Back closes the screen. Start opens SequenceArrayActivity and closes this screen.
 * Info sets Public.game_index to 1 and then opens GameTheoryActivity, and this screen stays
 * underneath it. onResume sets the bluetooth icon from the chat service state each time the screen
 * returns.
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

public class SequenceArrayStartActivity extends Activity {
	private TextView lbl_title, lbl_best_score;
	private ImageButton btn_back, btn_start, btn_info, img_bluetooth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sequence_array_start);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		lbl_title = (TextView)findViewById(R.id.lbl_title);
		lbl_best_score = (TextView)findViewById(R.id.lbl_best_score);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		btn_start = (ImageButton)findViewById(R.id.btn_start);
		btn_info = (ImageButton)findViewById(R.id.btn_info);
		
		// Only the three action buttons get the shared touch listener; img_bluetooth gets none.
		btn_back.setOnTouchListener(Public.touchListener);
		btn_start.setOnTouchListener(Public.touchListener);
		btn_info.setOnTouchListener(Public.touchListener);
		
		lbl_title.setText(getString(R.string.solve_problem));
		// The int is appended by concatenation, so a best score of 0 shows the prefix followed by
		// 0.
		lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_sequence_array);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SequenceArrayStartActivity.this.finish();
			}
		});
		
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SequenceArrayStartActivity.this, SequenceArrayActivity.class);
				startActivity(intent);
				// Because this screen finishes, leaving the game screen skips past it.
				SequenceArrayStartActivity.this.finish();
			}
		});
		
		btn_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written before GameTheoryActivity starts; StackDishStartActivity writes 2 here.
				Public.game_index = 1;
				Intent intent = new Intent(SequenceArrayStartActivity.this, GameTheoryActivity.class);
				startActivity(intent);
			}
		});		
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}	
}
