/*
 * Shows a help page for one game: its name, its rules text and its background text. The page is
 * picked by Public.game_index, which the calling screen must set before starting it;
 * MatchingStartActivity sets it to 0. Back and continue both just finish, returning to the caller.
 */
package com.aldetor.game_ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

public class GameTheoryActivity extends Activity {

	private ImageButton btn_back;
	private TextView lbl_title;
	private ImageButton img_bluetooth;
	private ImageButton btn_continue;
	private TextView lbl_game_name;
	private TextView lbl_game_regulation;
	private TextView lbl_game_theory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_theory);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		btn_continue = (ImageButton)findViewById(R.id.btn_continue);
		lbl_game_name = (TextView)findViewById(R.id.lbl_game_name);
		lbl_game_regulation = (TextView)findViewById(R.id.lbl_game_regulation);
		lbl_game_theory = (TextView)findViewById(R.id.lbl_game_theory);
		
		btn_back.setOnTouchListener(Public.touchListener);
		btn_continue.setOnTouchListener(Public.touchListener);
		
		// listener for back button
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		// listener for continue button
		btn_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		lbl_title.setText(getString(R.string.game_theory));
		// INVISIBLE hides the connection icon on this page but keeps its space in the layout.
		img_bluetooth.setVisibility(View.INVISIBLE);
		
		// Indexes 0 to 4 follow the same game order as game_id on the score screen. Any other
		// value leaves all three labels with their layout text.
		if(Public.game_index == 0){
			lbl_game_name.setText(getString(R.string.matching));
			lbl_game_regulation.setText(getString(R.string.game_theory_attention_0));
			lbl_game_theory.setText(getString(R.string.game_theory_attention));
		} else if(Public.game_index == 1){
			lbl_game_name.setText(getString(R.string.sequence_array));
			lbl_game_regulation.setText(getString(R.string.game_theory_solve_problem_0));
			lbl_game_theory.setText(getString(R.string.game_theory_solve_problem));
		} else if(Public.game_index == 2){
			lbl_game_name.setText(getString(R.string.stack_dish));
			lbl_game_regulation.setText(getString(R.string.game_theory_imaginal_thinking_0));
			lbl_game_theory.setText(getString(R.string.game_theory_imaginal_thinking));
		} else if(Public.game_index == 3){
			lbl_game_name.setText(getString(R.string.missing_object));
			lbl_game_regulation.setText(getString(R.string.game_theory_memory_0));
			lbl_game_theory.setText(getString(R.string.game_theory_memory));
		} else if(Public.game_index == 4){
			lbl_game_name.setText(getString(R.string.quick_pick));
			lbl_game_regulation.setText(getString(R.string.game_theory_speed_0));
			lbl_game_theory.setText(getString(R.string.game_theory_speed));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
