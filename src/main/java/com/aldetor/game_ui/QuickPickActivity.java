/*
 * Runs one round of the quick-pick game. onCreate binds the score board, countdown and game-over
 * views, registers a broadcast receiver, then stores a new GameQuickPick in the shared Public.game
 * and passes it to the GameViewQuickPick board. onResume starts the game. Afterwards, broadcasts
 * drive every visible change: redraws, countdown and score animations, and the remaining-time
 * label. On game over the overlay appears and a jump to GameScoreActivity is queued for 2000 ms.
 * onDestroy unregisters the receiver, drops that jump and stops the game.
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
import com.aldetor.game.GameQuickPick;
import com.aldetor.game.GameViewQuickPick;
import com.aldetor.mind_training.R;

public class QuickPickActivity extends Activity {
    //score board
    private TextView lbl_score, lbl_remaining_time;
    private ImageButton img_bluetooth;

    private GameViewQuickPick game_board;

    private TextView lbl_countdown;
    private TextView lbl_flying_score;

    private RelativeLayout layout_game_over;
    private TextView lbl_game_over;
    public Handler handler;
    /**
     * Simulates a tap on the game-over overlay, so the automatic and manual exits run the same
     * click handler.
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
        setContentView(R.layout.activity_quick_pick);

        lbl_score = (TextView) findViewById(R.id.lbl_score);
        lbl_remaining_time = (TextView) findViewById(R.id.lbl_remaining_time);
        img_bluetooth = (ImageButton) findViewById(R.id.img_bluetooth);

        lbl_countdown = (TextView) findViewById(R.id.lbl_countdown);
        lbl_flying_score = (TextView) findViewById(R.id.lbl_flying_score);

        layout_game_over = (RelativeLayout) findViewById(R.id.layout_game_over);
        lbl_game_over = (TextView) findViewById(R.id.lbl_game_over);

        layout_game_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the queued runnable stops a tap within the 2000 ms wait from opening
                // the score screen twice.
                handler.removeCallbacks(runnable_goto_score);
                Intent intent = new Intent(QuickPickActivity.this, GameScoreActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Must exist before any broadcast arrives, because the game-over branch posts on it; hence
        // it is created before the receiver and the game.
        handler = new Handler();
        show_score(0);
        registerBroadcastReceiver();

        // The board and Public.game hold the same game instance; onResume and onDestroy start and
        // stop it.
        Public.game = new GameQuickPick(this, 3, 60);
        game_board = (GameViewQuickPick) findViewById(R.id.game);
        game_board.init(this, Public.game);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Public.mChatService != null) {
            if (Public.mChatService.getState() == 3) {
                img_bluetooth.setImageResource(R.drawable.img_bluetooth_connect);
            } else {
                img_bluetooth.setImageResource(R.drawable.img_bluetooth_disconnect);
            }
        }
        Public.game.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first and the game is stopped last, so no further broadcast
        // updates this screen while it tears down.
        unregisterReceiver(mBroadcastReceiver);
        handler.removeCallbacks(runnable_goto_score);
        Public.game.stop();
        super.onDestroy();
    }

    public void show_countdown(int countdown)
    {
        lbl_countdown.setVisibility(View.VISIBLE);
        String str = String.format("%d", countdown);
        lbl_countdown.setText(str);
        // Scale 1 to 0 about the label centre plus alpha 1 to 0, combined with a shared
        // interpolator over 1000 ms.
        ScaleAnimation animation_scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation animation_alpha = new AlphaAnimation(1.0f, 0);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation_scale);
        set.addAnimation(animation_alpha);
        set.setDuration(1000);
        lbl_countdown.startAnimation(set);
        // The label would reappear at full size once the animation ends, so it is hidden when the
        // animation finishes at 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lbl_countdown.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    public void show_score(int score)
    {
        String str = String.format("%s%d", getString(R.string.score_), score);
        lbl_score.setText(str);
    }

    public void show_remaining_time(int remain_time)
    {
        // Builds the remaining_time_ prefix followed by the number, e.g. 45 shows as that prefix
        // then 45.
        String str = String.format("%s%d", getString(R.string.remaining_time_), remain_time);
        lbl_remaining_time.setText(str);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only actions added in registerBroadcastReceiver arrive here; the names must match
            // exactly.
            if(action.equals("BROADCAST_GAME_START")){
                game_board.invalidate();
            }
            else if(action.equals("BROADCAST_GAME_OVER")){
                layout_game_over.setVisibility(View.VISIBLE);
                game_board.invalidate();
                handler.postDelayed(runnable_goto_score, 2000);
            }
            else if(action.equals("BROADCAST_COUNTDOWN")){
                int countdown = intent.getIntExtra("KEY_COUNTDOWN", 0);
                show_countdown(countdown);
            }
            else if (action.equals("BROADCAST_SCORE")){
                final int score = intent.getIntExtra("KEY_SCORE", 0);
                int step_score = intent.getIntExtra("KEY_STEP_SCORE", 0);

                // The flying label runs only for a positive step gain; otherwise just the total
                // changes.
                if(step_score > 0){
                    lbl_flying_score.setText(String.format("%d", step_score));
                    lbl_flying_score.setVisibility(View.VISIBLE);
                    // Board centre minus half the label width: with left 0, width 720 and label
                    // width 40, start_x is 0 + 360 - 20 = 340.
                    int start_x = game_board.getLeft() + game_board.getWidth() / 2 - lbl_flying_score.getWidth() / 2;
                    int start_y = game_board.getTop() + game_board.getHeight() / 2;
                    int[] location = new int[2];
                    lbl_score.getLocationOnScreen(location);

                    // Aims at 70% across the score label, 100 px above it: a label at screen x 20
                    // with width 100 gives end_x 20 + 70 = 90.
                    int end_x = location[0] + (int)(lbl_score.getWidth() * 0.7f);
                    int end_y = location[1] - 100;
                    Public.AnimationScore(lbl_flying_score, start_x, start_y, end_x, end_y);
                }

                // The score text updates 500 ms later, after the flying label has started moving.
                // score is final for capture by the runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show_score(score);
                    }
                }, 500);
            }
            else if (action.equals("BROADCAST_REMAINING_TIME")){
                int remaining_time = intent.getIntExtra("KEY_REMAINING_TIME", 0);
                show_remaining_time(remaining_time);
            }
            else if(action.equals("BROADCAST_INVALIDATE")){
                // Used by the game to request a redraw without any other screen change.
                game_board.invalidate();
            }
        }
    };

    /**
     * Covers six actions; the receiver stays registered from onCreate until onDestroy.
     */
    public void registerBroadcastReceiver() {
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
