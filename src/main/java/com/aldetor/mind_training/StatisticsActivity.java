/*
 * Shows a two-page statistics screen in a ViewPager: the first page averages five stored game
 * scores into a gauge, five "n/800" labels and five proportional bars, and the second shows the
 * last game's score, a chart and a report button. The pager adapter fills a page's widgets each
 * time it instantiates that page, through show_page_01 or show_page_02, which look views up
 * through the activity and so must run after the page view has been added to the container. Page
 * selection and window focus both keep the title and the two dot indicators matched to the current
 * page, and regaining focus on the first page recomputes its scores. The tab buttons store a page
 * code in Public.goto_page and finish this activity.
 */
package com.aldetor.mind_training;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetor.common.DrawBoardScore;
import com.aldetor.common.DrawBoardStatistics;
import com.aldetor.common.Public;
import com.aldetor.game_ui.ReportActivity;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends Activity {
	private ImageButton btn_back;
	private TextView lbl_title;

	private ImageButton img_bluetooth;

	private ImageButton btn_tab_train;
	private ImageButton btn_tab_statistics;
	private ImageButton btn_tab_about;

	private ImageButton img_dot_1;
	private ImageButton img_dot_2;

	private ViewPager viewPager;

	private TextView lbl_score_current;
	private TextView lbl_score_total;
	private DrawBoardStatistics drawboard;
	private ImageView img_attention;
	private ImageView img_solve_problem;
	private ImageView img_imaginal_thinking;
	private ImageView img_memory;
	private ImageView img_speed;
	private RelativeLayout layout_bg;
	private TextView lbl_attention;
	private TextView lbl_solve_problem;
	private TextView lbl_imaginal_thinking;
	private TextView lbl_memory;
	private TextView lbl_speed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or every lookup below returns null.
		setContentView(R.layout.activity_statistics);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lbl_title = (TextView) findViewById(R.id.lbl_title);
		img_bluetooth = (ImageButton) findViewById(R.id.img_bluetooth);

		// Hide bluetooth and back button.
		btn_back.setVisibility(ImageButton.INVISIBLE);
		img_bluetooth.setVisibility(ImageButton.INVISIBLE);

		btn_tab_train = (ImageButton) findViewById(R.id.btn_train);
		btn_tab_statistics = (ImageButton) findViewById(R.id.btn_statistics);
		btn_tab_about = (ImageButton) findViewById(R.id.btn_about);

		// Sets the shared page code and closes this screen; the code is read elsewhere once this
		// activity has finished.
		btn_tab_train.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Public.goto_page = 16;
				finish();
			}
		});

		btn_tab_about.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				Public.goto_page = 18;
				finish();
			}
		});

		img_dot_1 = (ImageButton) findViewById(R.id.img_dot_1);
		img_dot_2 = (ImageButton) findViewById(R.id.img_dot_2);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = getLayoutInflater();
		// The page layouts are inflated without a parent; the ViewPager supplies layout params
		// when instantiateItem adds them.
		view1 = inflater.inflate(R.layout.activity_statistics_01, null);
		view2 = inflater.inflate(R.layout.activity_statistics_02, null);

		// add view into viewList
		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);

		// viewList must be filled before this call, because the adapter's getCount reads
		// viewList.size() and the list is null until onCreate assigns it.
		viewPager.setAdapter(pagerAdapter);
		// set Listener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e("Tony", "onPageSelected==" + position);
				if (position == 0) {
					lbl_title.setText(getString(R.string.score_statistics));
					img_dot_1.setBackgroundResource(R.drawable.dot_green);
					img_dot_2.setBackgroundResource(R.drawable.dot_white);

				} else if (position == 1) {
					lbl_title.setText(getString(R.string.last_data));
					img_dot_1.setBackgroundResource(R.drawable.dot_white);
					img_dot_2.setBackgroundResource(R.drawable.dot_green);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private ImageButton btn_report;

	private TextView lbl_score;
	private TextView lbl_best_score;

	private DrawBoardScore drawboard_score;

	/**
	 * Binds the score page's widgets, which the activity's findViewById can find only once view1
	 * is attached. The gauge is first initialised with 0, and display_score then initialises it
	 * again with the computed angle.
	 */
	public void show_page_01() {
		layout_bg = (RelativeLayout) findViewById(R.id.layout_bg);
		lbl_score_current = (TextView) findViewById(R.id.lbl_score_current);
		lbl_score_total = (TextView) findViewById(R.id.lbl_score_total);

		img_attention = (ImageView) findViewById(R.id.img_attention);
		img_solve_problem = (ImageView) findViewById(R.id.img_solve_problem);
		img_imaginal_thinking = (ImageView) findViewById(R.id.img_imaginal_thinking);
		img_memory = (ImageView) findViewById(R.id.img_memory);
		img_speed = (ImageView) findViewById(R.id.img_speed);
		lbl_attention = (TextView) findViewById(R.id.lbl_score_attention);
		lbl_solve_problem = (TextView) findViewById(R.id.lbl_score_solve_problem);
		lbl_imaginal_thinking = (TextView) findViewById(R.id.lbl_score_imaginal_thinking);
		lbl_memory = (TextView) findViewById(R.id.lbl_score_memory);
		lbl_speed = (TextView) findViewById(R.id.lbl_score_speed);

		drawboard = (DrawBoardStatistics) findViewById(R.id.drawboard_statistics);
		drawboard.init(this, 0);

		display_score();
	}

	/**
	 * Binds the last-game page. A non-positive user_id shows a "no game data" alert instead of
	 * opening the report screen.
	 */
	public void show_page_02() {
		lbl_score = (TextView) findViewById(R.id.lbl_score);
		lbl_best_score = (TextView) findViewById(R.id.lbl_best_score);
		btn_report = (ImageButton) findViewById(R.id.btn_report);
		btn_report.setOnTouchListener(Public.touchListener);
		btn_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Public.user.user_id <= 0)
					Public.ShowAlert(getString(R.string.warning),
							getString(R.string.no_game_data),
							StatisticsActivity.this);
				else {
					Intent intent_report = new Intent(StatisticsActivity.this,
							ReportActivity.class);
					// Passes a boolean extra under KEY_FROM_STATISTIC to ReportActivity.
					intent_report.putExtra("KEY_FROM_STATISTIC", true);
					startActivity(intent_report);
				}
			}
		});

		// The last score, playing time, mind data and wrong data all come from the shared
		// Public.user object.
		lbl_score.setText(String.format("%d", Public.user.last_score));
		drawboard_score = (DrawBoardScore) findViewById(R.id.drawboard_score);
		drawboard_score.init(Public.user.last_playing_time,
				Public.user.last_mind_data, Public.user.last_wrong_data);
	}

	View view1, view2;
	List<View> viewList;

	/**
	 * The page views are created once and kept in viewList, so instantiateItem and destroyItem
	 * only attach and detach them. isViewFromObject can compare by identity because
	 * instantiateItem returns the view itself as the key.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// viewList.size()
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		// adds the page view and fills in its data
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(viewList.get(position));
			// Page data is filled after addView so the activity-level lookups inside show_page_01
			// and show_page_02 can find the page's views.
			if (position == 0)
				show_page_01();
			else if (position == 1)
				show_page_02();
			return viewList.get(position);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations suppresses the window transition when this screen goes
		// away.
		overridePendingTransition(0, 0); // disable animation
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This runs whenever the window gains or loses focus, for example after the report screen or
	 * an alert closes. On the score page it recomputes the bars once layout_bg has been laid out
	 * and has a width.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (viewPager.getCurrentItem() == 0) {
			lbl_title.setText(getString(R.string.score_statistics));
			img_dot_1.setBackgroundResource(R.drawable.dot_green);
			img_dot_2.setBackgroundResource(R.drawable.dot_white);
			display_score();
		} else if (viewPager.getCurrentItem() == 1) {
			lbl_title.setText(getString(R.string.last_data));
			img_dot_1.setBackgroundResource(R.drawable.dot_white);
			img_dot_2.setBackgroundResource(R.drawable.dot_green);
		}
	}

	/**
	 * Averages each game's stored scores, caps each average at max_score, sums the five averages
	 * into current out of 5 × max_score, and turns that sum into the gauge angle, the labels and
	 * the bar widths. For example, averages of 400, 800, 200, 600 and 0 give 2000/4000 and a
	 * 90-degree gauge.
	 */
	public void display_score() {
		int max_score = 800;

		int i = 0;
		int score_matching = 0;
		int score_missing_object = 0;
		int score_quick_pick = 0;
		int score_sequence_array = 0;
		int score_stack_dish = 0;

		int game_count = 0;
		int total = 0;
		int current = 0;

		// average the stored scores from index 7 up to the first empty entry
		game_count = 0;
		for (i = 7; i < Public.user.COUNT; i++) {
			if (Public.user.last_score_matching[i] != 0) {
				game_count++;
				score_matching += Public.user.last_score_matching[i];
				continue;
			}
			break;
		}
		// The guard avoids dividing by zero when no games were counted.
		if (game_count > 0)
			score_matching /= game_count;

		game_count = 0;
		for (i = 7; i < Public.user.COUNT; i++) {
			if (Public.user.last_score_sequence_array[i] != 0) {
				game_count++;
				score_sequence_array += Public.user.last_score_sequence_array[i];
				continue;
			}
			break;
		}
		if (game_count > 0)
			score_sequence_array /= game_count;

		game_count = 0;
		for (i = 7; i < Public.user.COUNT; i++) {
			if (Public.user.last_score_stack_dish[i] != 0) {
				game_count++;
				score_stack_dish += Public.user.last_score_stack_dish[i];
				continue;
			}
			break;
		}
		if (game_count > 0)
			score_stack_dish /= game_count;

		game_count = 0;
		for (i = 7; i < Public.user.COUNT; i++) {
			if (Public.user.last_score_missing_object[i] != 0) {
				game_count++;
				score_missing_object += Public.user.last_score_missing_object[i];
				continue;
			}
			break;
		}
		if (game_count > 0)
			score_missing_object /= game_count;

		game_count = 0;
		for (i = 7; i < Public.user.COUNT; i++) {
			if (Public.user.last_score_quick_pick[i] != 0) {
				game_count++;
				score_quick_pick += Public.user.last_score_quick_pick[i];
				continue;
			}
			break;
		}
		if (game_count > 0)
			score_quick_pick /= game_count;

		// The caps keep each label within n/800 and each bar no wider than layout_bg.
		if (score_matching > max_score)
			score_matching = max_score;
		if (score_missing_object > max_score)
			score_missing_object = max_score;
		if (score_quick_pick > max_score)
			score_quick_pick = max_score;
		if (score_sequence_array > max_score)
			score_sequence_array = max_score;
		if (score_stack_dish > max_score)
			score_stack_dish = max_score;

		// With five capped scores, current can never exceed total, so the later clamp is only a
		// bound kept for the gauge.
		total = max_score * 5;
		current = score_matching + score_missing_object + score_quick_pick
				+ score_sequence_array + score_stack_dish;
		if (current > total)
			current = total;

		lbl_score_current.setText(String.format("%d", current));
		lbl_score_total.setText(String.format("/%d", total));
		// The cast to double before dividing prevents integer division, which would give only 0 or
		// 1. The ratio maps onto 0–180 degrees: 2000 of 4000 gives 90.
		double angle = (double) current / total * 180.0;
		drawboard.init(this, (int) angle);

		// for statistics labels
		lbl_attention
				.setText(String.format("%d/%d", score_matching, max_score));
		lbl_solve_problem.setText(String.format("%d/%d",
				score_sequence_array, max_score));
		lbl_imaginal_thinking.setText(String.format("%d/%d", score_stack_dish,
				max_score));
		lbl_memory.setText(String.format("%d/%d", score_missing_object,
				max_score));
		lbl_speed.setText(String
				.format("%d/%d", score_quick_pick, max_score));

		// bar widths are proportional to each score
		float total_width = layout_bg.getWidth();
		float bar_height = img_attention.getLayoutParams().height;
		// The width is scaled by score/800: a 600-pixel background and a score of 400 give a
		// 300-pixel bar.
		float bar_width = total_width * ((float) score_matching / max_score);

		// Each bar gets new params that keep the current height and set only the width.
		RelativeLayout.LayoutParams linear = new RelativeLayout.LayoutParams(
				(int) bar_width, (int) bar_height);
		img_attention.setLayoutParams(linear);
		bar_width = total_width * ((float) score_sequence_array / max_score);
		RelativeLayout.LayoutParams linear1 = new RelativeLayout.LayoutParams(
				(int) bar_width, (int) bar_height);
		img_solve_problem.setLayoutParams(linear1);
		bar_width = total_width * ((float) score_stack_dish / max_score);
		RelativeLayout.LayoutParams linear2 = new RelativeLayout.LayoutParams(
				(int) bar_width, (int) bar_height);
		img_imaginal_thinking.setLayoutParams(linear2);
		bar_width = total_width * ((float) score_missing_object / max_score);
		RelativeLayout.LayoutParams linear3 = new RelativeLayout.LayoutParams(
				(int) bar_width, (int) bar_height);
		img_memory.setLayoutParams(linear3);
		bar_width = total_width * ((float) score_quick_pick / max_score);
		RelativeLayout.LayoutParams linear4 = new RelativeLayout.LayoutParams(
				(int) bar_width, (int) bar_height);
		img_speed.setLayoutParams(linear4);
	}
}
