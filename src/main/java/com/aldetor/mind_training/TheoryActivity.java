/*
 * Reuses GameTheoryActivity's screen, retitling it and hiding the game name and rules so only the
 * theory text shows.
 */
package com.aldetor.mind_training;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldetor.game_ui.GameTheoryActivity;

/**
 * Shows the theory behind the training, opened from the about screen, on the rules screen's layout.
 */
public class TheoryActivity extends GameTheoryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This call runs first, so the lookups below find the parent's views.
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.lbl_title)).setText(getString(R.string.theory));
		findViewById(R.id.lbl_game_name).setVisibility(View.GONE);
		findViewById(R.id.lbl_game_regulation).setVisibility(View.GONE);
		((TextView) findViewById(R.id.lbl_game_theory)).setText(getString(R.string.theory_text));
	}
}
