/*
 * Shows a post-game report screen that compares the last game's score and average attention
 * against a band built from that user's saved history for the same game. Data comes from one of
 * two shared sources in Public: the saved last-game fields on Public.user when the intent carries
 * KEY_FROM_STATISTIC, otherwise the live Public.game object. For the named game, the saved score
 * and attention arrays are trimmed of their highest and lowest values and averaged, giving a plus
 * or minus 20 percent band. The score and attention are each placed low, middle or high against
 * their band, and that pair picks one of nine report strings.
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

/**
 * All work happens once in onCreate, so the report reflects Public's state at the moment the
 * activity is created; it is not recomputed on resume.
 */
public class ReportActivity extends Activity {
	private ImageButton btn_back;
	private TextView lbl_title;
	private ImageButton img_bluetooth;
	private ImageButton btn_continue;
	private TextView lbl_score;
	private TextView lbl_accuracy;
	private TextView lbl_attention;
	private TextView lbl_report;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		// Each cast must match the widget type declared under that id in activity_report, or it
		// throws ClassCastException at startup.
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		lbl_title = (TextView)findViewById(R.id.lbl_title);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		btn_continue = (ImageButton)findViewById(R.id.btn_continue);
		lbl_score = (TextView)findViewById(R.id.lbl_score);
		lbl_accuracy = (TextView)findViewById(R.id.lbl_accuracy);
		lbl_attention = (TextView)findViewById(R.id.lbl_attention);
		lbl_report = (TextView)findViewById(R.id.lbl_report);
		
		// Both buttons share one touch listener held in Public, so their touch behaviour is
		// defined there rather than here.
		btn_back.setOnTouchListener(Public.touchListener);
		btn_continue.setOnTouchListener(Public.touchListener);
		
		// Back and continue both just finish this activity, returning to whatever activity started
		// it.
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {	
				// return to game activity
				finish();
			}
		});
		
		btn_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {	
				// return to game activity
				finish();
			}
		});
		
		// title, hide bluetooth
		lbl_title.setText(getString(R.string.report));
		// INVISIBLE keeps the icon's layout space, so the title bar keeps the same arrangement as
		// screens that show it.
		img_bluetooth.setVisibility(View.INVISIBLE);
		
		// These start at zero, and the level fields stay zero when game_name matches none of the
		// five games below. In that case a positive score counts as high because it is at least 0,
		// and a score of 0 or less counts as low; attention is split the same way.
		int total = 0;
		int attention = 0;
		int level_score_low = 0;
		int level_score_high = 0;
		int level_attention_low = 0;
		int level_attention_high = 0;
		int score = 0;
		String game_name;
		
		Intent intent =getIntent();
		// The extra defaults to false, so without it the report reads the game currently held in
		// Public.game rather than the saved last-game record.
		if(intent.getBooleanExtra("KEY_FROM_STATISTIC", false)){
			game_name = Public.user.last_game_name;
			score = Public.user.last_score;
			attention = Public.user.last_attention;
			
			// set score
			lbl_score.setText(String.format("%s %d", getString(R.string.this_score_), Public.user.last_score));
			
			// set accuracy
			float accuracy = 0;
			// The guard leaves accuracy at 0 when no rounds were won or lost, which avoids
			// dividing by a zero total.
			if(Public.user.last_won_count!=0 || Public.user.last_lost_count!=0){
				// The float cast comes before the division so it is not integer division; for
				// example 3 won and 1 lost gives 3/4*100 = 75.0, shown as 75.0%.
				accuracy = (float)Public.user.last_won_count / (Public.user.last_won_count + Public.user.last_lost_count) * 100;
			}
			lbl_accuracy.setText(String.format("%s%.1f%% (%s%d, %s%d)", 
				getString(R.string.accuracy_), 
				accuracy, 
				getString(R.string.right_), 
				Public.user.last_won_count, 
				getString(R.string.wrong_), 
				Public.user.last_lost_count));
			
			// set attention
			lbl_attention.setText(String.format("%s%d", getString(R.string.attention_avg_), Public.user.last_attention));
		}
		else{
			// getName returns the fully qualified class name, which the branches below compare
			// case-insensitively against the five game class names.
			game_name = Public.game.getClass().getName();
			score = Public.game.get_score();
			
			// set score
			lbl_score.setText(String.format("%s %d", getString(R.string.this_score_), Public.game.get_score()));
			
			// set accuracy
			float accuracy = 0;
			// Same accuracy rule as the statistic branch, but it reads the live counters on
			// Public.game.
			if(Public.game.won_count!=0 || Public.game.lost_count!=0){
				accuracy = (float)Public.game.won_count / (Public.game.won_count + Public.game.lost_count) * 100;
			}
			lbl_accuracy.setText(String.format("%s%.1f%% (%s%d, %s%d)", 
					getString(R.string.accuracy_), 
					accuracy, 
					getString(R.string.right_), 
					Public.game.won_count, 
					getString(R.string.wrong_), 
					Public.game.lost_count));
			
			// set attention
			for(int i=0;i<Public.game.get_playing_time();i++)
				attention += Public.game.mind_data[i];
			// Integer division truncates the mean of the per-second attention samples; for example
			// samples 40, 50, 61 over 3 seconds give 151/3 = 50.
			attention /= Public.game.get_playing_time();
			lbl_attention.setText(String.format("%s%d", getString(R.string.attention_avg_), attention));
		}
		
		// max starts at 0 and min starts very high, so the first non-zero entry replaces both. The
		// max2 and min2 pair keeps the attention extremes apart from the score extremes.
		int max = 0;
		int max2 = 0;
		int min = 0x00FFFFFF;
		int min2 = 0x00FFFFFF;
		int count = 0;
		int count2 = 0;
			
		// compute score interval: average of saved values without max and min, +-20% band
		
		// block matching
		if(game_name.equalsIgnoreCase("com.aldetor.game.GameBlockMatching")){
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				// A zero entry marks the end of the saved values, so only the entries before the
				// first zero are read, up to MAX_SAVED_SCORE.
				if(Public.user.last_score_matching[i]==0){
					break;
				}
				if(Public.user.last_score_matching[i] > max){
					max = Public.user.last_score_matching[i];
				}
				if(Public.user.last_score_matching[i] < min){
					min = Public.user.last_score_matching[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_score_matching[i]==0){
					break;
				}
					
				// Every entry equal to the max or to the min is skipped, not just one of each; for
				// example 50, 80, 80, 60 leaves only 60.
				if(Public.user.last_score_matching[i] != max && Public.user.last_score_matching[i] != min){
					count++;
					total += Public.user.last_score_matching[i];
				}
			}
				
			// Worked example: saved scores 50, 80, 60, 70 give max 80 and min 50, so 60 and 70 are
			// averaged: 130/2 = 65, span = (int)(65/100*20) = 13, band 52 to 78.
			float aver = (float)total / count;
			int span = (int)(aver / 100 * 20);
			level_score_low = (int)aver - span;
			level_score_high = (int)aver + span;
				
			// attention
			total = 0;
			// total was cleared just above so the attention sum does not start from the score sum;
			// the attention average below divides by count2, not count.
			count = 0;
			
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_matching[i]==0){
					break;
				}
				// Same zero-terminated scan as for scores, applied to the saved attention values
				// for this game.
				if(Public.user.last_attention_matching[i] > max2){
					max2 = Public.user.last_attention_matching[i];
				}
				if(Public.user.last_attention_matching[i] < min2){
					min2 = Public.user.last_attention_matching[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_matching[i]==0){
					break;
				}
					
				if(Public.user.last_attention_matching[i] != max2 && Public.user.last_attention_matching[i] != min2){
					count2++;
					total += Public.user.last_attention_matching[i];
				}
			}
				
			// The attention band uses the same 20 percent span as the score band, truncated to
			// int; an average of 45.5 gives span 9 and band 36 to 54.
			aver = (float)total / count2;
			span = (int)(aver / 100 * 20);
			level_attention_low = (int)aver - span;
			level_attention_high = (int)aver + span;
		}
		else if(game_name.equalsIgnoreCase("com.aldetor.game.GameSequenceArray")){
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				// This branch and the three that follow repeat the block-matching steps unchanged;
				// only the pair of saved arrays on Public.user differs.
				if(Public.user.last_score_sequence_array[i]==0){
					break;
				}
				if(Public.user.last_score_sequence_array[i] > max){
					max = Public.user.last_score_sequence_array[i];
				}
				if(Public.user.last_score_sequence_array[i] < min){
					min = Public.user.last_score_sequence_array[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_score_sequence_array[i]==0){
					break;
				}
					
				if(Public.user.last_score_sequence_array[i] != max && Public.user.last_score_sequence_array[i] != min){
					count++;
					total += Public.user.last_score_sequence_array[i];
				}
			}
				
			float aver = (float)total / count;
			int span = (int)(aver / 100 * 20);
			level_score_low = (int)aver - span;
			level_score_high = (int)aver + span;
				
			// attention
			total = 0;
			count = 0;
			
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_sequence_array[i]==0){
					break;
				}
				if(Public.user.last_attention_sequence_array[i] > max2){
					max2 = Public.user.last_attention_sequence_array[i];
				}
				if(Public.user.last_attention_sequence_array[i] < min2){
					min2 = Public.user.last_attention_sequence_array[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_sequence_array[i]==0){
					break;
				}
					
				if(Public.user.last_attention_sequence_array[i] != max2 && Public.user.last_attention_sequence_array[i] != min2){
					count2++;
					total += Public.user.last_attention_sequence_array[i];
				}
			}
				
			aver = (float)total / count2;
			span = (int)(aver / 100 * 20);
			level_attention_low = (int)aver - span;
			level_attention_high = (int)aver + span;
		}
		else if(game_name.equalsIgnoreCase("com.aldetor.game.GameStackDish")){
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				// Stack-dish history: same trimmed-average band, read from its own score and
				// attention arrays.
				if(Public.user.last_score_stack_dish[i]==0){
					break;
				}
				if(Public.user.last_score_stack_dish[i] > max){
					max = Public.user.last_score_stack_dish[i];
				}
				if(Public.user.last_score_stack_dish[i] < min){
					min = Public.user.last_score_stack_dish[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_score_stack_dish[i]==0){
					break;
				}
					
				if(Public.user.last_score_stack_dish[i] != max && Public.user.last_score_stack_dish[i] != min){
					count++;
					total += Public.user.last_score_stack_dish[i];
				}
			}
				
			float aver = (float)total / count;
			int span = (int)(aver / 100 * 20);
			level_score_low = (int)aver - span;
			level_score_high = (int)aver + span;
				
			// attention
			total = 0;
			count = 0;
			
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_stack_dish[i]==0){
					break;
				}
				if(Public.user.last_attention_stack_dish[i] > max2){
					max2 = Public.user.last_attention_stack_dish[i];
				}
				if(Public.user.last_attention_stack_dish[i] < min2){
					min2 = Public.user.last_attention_stack_dish[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_stack_dish[i]==0){
					break;
				}
					
				if(Public.user.last_attention_stack_dish[i] != max2 && Public.user.last_attention_stack_dish[i] != min2){
					count2++;
					total += Public.user.last_attention_stack_dish[i];
				}
			}
				
			aver = (float)total / count2;
			span = (int)(aver / 100 * 20);
			level_attention_low = (int)aver - span;
			level_attention_high = (int)aver + span;
		}
		else if(game_name.equalsIgnoreCase("com.aldetor.game.GameMissingObject")){
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				// Missing-object history, handled by the same steps.
				if(Public.user.last_score_missing_object[i]==0){
					break;
				}
				if(Public.user.last_score_missing_object[i] > max){
					max = Public.user.last_score_missing_object[i];
				}
				if(Public.user.last_score_missing_object[i] < min){
					min = Public.user.last_score_missing_object[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_score_missing_object[i]==0){
					break;
				}
					
				if(Public.user.last_score_missing_object[i] != max && Public.user.last_score_missing_object[i] != min){
					count++;
					total += Public.user.last_score_missing_object[i];
				}
			}
				
			float aver = (float)total / count;
			int span = (int)(aver / 100 * 20);
			level_score_low = (int)aver - span;
			level_score_high = (int)aver + span;
				
			// attention
			total = 0;
			count = 0;
			
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_missing_object[i]==0){
					break;
				}
				if(Public.user.last_attention_missing_object[i] > max2){
					max2 = Public.user.last_attention_missing_object[i];
				}
				if(Public.user.last_attention_missing_object[i] < min2){
					min2 = Public.user.last_attention_missing_object[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_missing_object[i]==0){
					break;
				}
					
				if(Public.user.last_attention_missing_object[i] != max2 && Public.user.last_attention_missing_object[i] != min2){
					count2++;
					total += Public.user.last_attention_missing_object[i];
				}
			}
				
			aver = (float)total / count2;
			span = (int)(aver / 100 * 20);
			level_attention_low = (int)aver - span;
			level_attention_high = (int)aver + span;
		}
		else if(game_name.equalsIgnoreCase("com.aldetor.game.GameQuickPick")){
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				// Quick-pick history, handled by the same steps.
				if(Public.user.last_score_quick_pick[i]==0){
					break;
				}
				if(Public.user.last_score_quick_pick[i] > max){
					max = Public.user.last_score_quick_pick[i];
				}
				if(Public.user.last_score_quick_pick[i] < min){
					min = Public.user.last_score_quick_pick[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_score_quick_pick[i]==0){
					break;
				}
					
				if(Public.user.last_score_quick_pick[i] != max && Public.user.last_score_quick_pick[i] != min){
					count++;
					total += Public.user.last_score_quick_pick[i];
				}
			}
				
			float aver = (float)total / count;
			int span = (int)(aver / 100 * 20);
			level_score_low = (int)aver - span;
			level_score_high = (int)aver + span;
				
			// attention
			total = 0;
			count = 0;
			
			//get max & min
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_quick_pick[i]==0){
					break;
				}
				if(Public.user.last_attention_quick_pick[i] > max2){
					max2 = Public.user.last_attention_quick_pick[i];
				}
				if(Public.user.last_attention_quick_pick[i] < min2){
					min2 = Public.user.last_attention_quick_pick[i];
				}
			}
				
			//get average
			for(int i=0;i<Public.user.MAX_SAVED_SCORE;i++){
				if(Public.user.last_attention_quick_pick[i]==0){
					break;
				}
					
				if(Public.user.last_attention_quick_pick[i] != max2 && Public.user.last_attention_quick_pick[i] != min2){
					count2++;
					total += Public.user.last_attention_quick_pick[i];
				}
			}
				
			aver = (float)total / count2;
			span = (int)(aver / 100 * 20);
			level_attention_low = (int)aver - span;
			level_attention_high = (int)aver + span;
		}
		
		// find report level
		if(score <= level_score_low){	// low sc
			// The attention band is checked the same way inside each score branch: at or below
			// level_attention_low is low, at or above level_attention_high is high, and anything
			// between is middle.
			if(attention <= level_attention_low){	// low sc, low att
				// A value exactly on a band edge counts as low or high, not middle, because the
				// tests use <= and >=.
				lbl_report.setText(getString(R.string.report_d));
			}
			else if(attention >= level_attention_high){	// low sc, high att
				lbl_report.setText(getString(R.string.report_c));
			}
			else{	// low sc, med att
				lbl_report.setText(getString(R.string.report_g));
			}
		}
		else if(score >= level_score_high){	// high sc
			// Score at or above the high edge picks among report_a, report_b and report_e by
			// attention level.
			if(attention <= level_attention_low){	// high sc, low att
				lbl_report.setText(getString(R.string.report_a));
			}
			else if(attention >= level_attention_high){	// high sc, high att
				lbl_report.setText(getString(R.string.report_b));
			}
			else{	// high sc, med att
				lbl_report.setText(getString(R.string.report_e));
			}
		}
		else{	// med sc
			// A score strictly inside the band falls here and picks among report_h, report_f and
			// report_i.
			if(attention <= level_attention_low){	// med sc, low att
				lbl_report.setText(getString(R.string.report_h));
			}
			else if(attention >= level_attention_high){	// med sc, high att
				lbl_report.setText(getString(R.string.report_f));
			}
			else{	// med sc, med att
				lbl_report.setText(getString(R.string.report_i));
			}
		}
	}

	/**
	 * The lifecycle overrides add nothing beyond calling the superclass, which Activity requires.
	 */
	@Override
	protected void onResume() {	
		super.onResume();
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
