package com.aldetor.mind_training;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldetor.common.Public;

/**
 * Shows the theory behind the training, opened from the about screen.
 */
public class TheoryActivity extends Activity {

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

		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});

		btn_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});

		lbl_title.setText(getString(R.string.theory));
		img_bluetooth.setVisibility(View.INVISIBLE);
		lbl_game_name.setVisibility(View.GONE);
		lbl_game_regulation.setVisibility(View.GONE);
		lbl_game_theory.setText(getString(R.string.theory_text));
	}
}
