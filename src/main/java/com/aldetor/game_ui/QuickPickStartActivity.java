/*
 * Start screen for the quick-pick game. It shows the speed title and the stored best score. Back
 * closes it, start swaps it for QuickPickActivity, and info opens GameTheoryActivity above it. All
 * three buttons share Public.touchListener besides their click handlers, and each resume redraws
 * the Bluetooth icon from Public.mChatService.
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

public class QuickPickStartActivity extends Activity {

    private ImageButton btn_back;
    private TextView lbl_title;
    private TextView lbl_best_score;
    private ImageButton img_bluetooth;

    private ImageButton btn_start;
    private ImageButton btn_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pick_start);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        lbl_title = (TextView) findViewById(R.id.lbl_title);
        lbl_best_score = (TextView) findViewById(R.id.lbl_best_score);
        img_bluetooth = (ImageButton) findViewById(R.id.img_bluetooth);

        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_info = (ImageButton) findViewById(R.id.btn_info);

        btn_back.setOnTouchListener(Public.touchListener);
        btn_start.setOnTouchListener(Public.touchListener);
        btn_info.setOnTouchListener(Public.touchListener);

        lbl_title.setText(getString(R.string.speed));
        // The best score from Public.user is appended to the best_score_ prefix once, in onCreate.
        lbl_best_score.setText(getString(R.string.best_score_) + Public.user.best_score_quick_pick);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuickPickStartActivity.this, QuickPickActivity.class);
                startActivity(intent);
                // Finishing here leaves this screen out of the back stack below the game.
                finish();
            }
        });

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared Public.game_index is set to 4 because the intent has no extras, so
                // this field is the only selection the theory screen can receive. This screen
                // stays open, and back returns to it.
                Public.game_index = 4;
                Intent intent = new Intent(QuickPickStartActivity.this, GameTheoryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Public.mChatService != null) {
            // Any state other than 3 shows the disconnected icon. A null chat service leaves the
            // image unchanged.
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
