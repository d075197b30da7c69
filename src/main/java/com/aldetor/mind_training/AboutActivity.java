/*
 * Shows the About tab: the app version, a button that opens the theory screen, and three tab
 * buttons. Each tab button leaves a page number in the shared Public.goto_page and then closes
 * this activity, which returns control to the activity below it on the stack.
 */
package com.aldetor.mind_training;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldetor.common.Public;

public class AboutActivity extends Activity {
	
	private ImageButton btn_back;
	private TextView lbl_title;
	private ImageButton img_bluetooth;
	private TextView lbl_version;
	private ImageButton btn_theory;
	private ImageButton btn_tab_train;
	private ImageButton btn_tab_statistics;
	private ImageButton btn_tab_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);       
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		lbl_title = (TextView)findViewById(R.id.lbl_title);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		lbl_version = (TextView)findViewById(R.id.lbl_version);
		btn_theory = (ImageButton)findViewById(R.id.btn_theory);
		btn_tab_train = (ImageButton)findViewById(R.id.btn_train);
		btn_tab_statistics = (ImageButton)findViewById(R.id.btn_statistics);
		btn_tab_about = (ImageButton)findViewById(R.id.btn_about);
		
		// On this tab page there is nothing to go back to and no Bluetooth status to show, so both
		// header icons are hidden. They still take their layout space.
		btn_back.setVisibility(View.INVISIBLE);
		img_bluetooth.setVisibility(View.INVISIBLE);
		lbl_title.setText(getString(R.string.about_us));
		// Joins the localized prefix and the installed version name with no separator. For
		// example, "Version: " and "1.2" give "Version: 1.2".
		lbl_version.setText(String.format("%s%s", getString(R.string.version_), Public.getAppVersionName(this)));
		
		btn_theory.setOnTouchListener(Public.touchListener);
		btn_theory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AboutActivity.this, TheoryActivity.class);
				AboutActivity.this.startActivity(i);
			}
		});
		
		btn_tab_train.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab numbers used here are 16 for training, 17 for statistics and 18 for about.
				// The value must be set before finish() so it is already in place when this screen
				// closes.
				Public.goto_page = 16;
				finish();
			}
		});
		
		btn_tab_statistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Public.goto_page = 17;
				finish();
			}
		});
		
		btn_tab_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Public.goto_page = 18;
				finish();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations switches off the slide animation when this screen goes
		// away, so tab changes look instant.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
