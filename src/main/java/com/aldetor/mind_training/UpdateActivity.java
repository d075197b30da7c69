/*
 * Checks whether a newer build of this app exists, downloads it and hands the APK to the system
 * package installer, showing each stage in the update layout. onCreate registers a receiver for
 * three Update broadcasts and posts check_version one second later. A check-complete broadcast
 * either ends the flow or posts start_update. Percent broadcasts drive the progress label, and
 * download-complete launches the installer and finishes the activity. All UI work is posted
 * through a Handler created on the main thread, and the b_completed flag on the shared Update
 * stops late percent updates once the flow has ended.
 */
package com.aldetor.mind_training;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldetor.common.Public;

import java.io.File;

public class UpdateActivity extends Activity {
    private Button btn_back;
    public TextView lbl_current_version;
    public TextView lbl_new_version;
    public TextView lbl_progress;
    public TextView lbl_info;
    public ProgressBar progress;
    public Handler handler;
    public Update update;

    /**
     * Runs on the main thread through handler; the result arrives later as a
     * BROADCAST_CHECK_COMPLETE broadcast rather than as a return value.
     */
    public Runnable check_version = new Runnable() {
        @Override
        public void run() {
            update.check_version_json(UpdateActivity.this, Update.APP_ID_MIND_TRAINING);
        }
    };

    public Runnable start_update = new Runnable() {
        @Override
        public void run() {
            update.start_update();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.update);
        // The Handler binds to the main thread's looper here, so every runnable posted through it
        // may touch views.
        handler = new Handler();
        update = new Update();
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        lbl_progress = (TextView) findViewById(R.id.lbl_progress);
        lbl_current_version = (TextView) findViewById(R.id.lbl_current_version);
        lbl_new_version = (TextView) findViewById(R.id.lbl_new_version);
        lbl_info = (TextView) findViewById(R.id.lbl_update_status);

        IntentFilter filter_update = new IntentFilter();
        filter_update.addAction(Update.BROADCAST_CHECK_COMPLETE);
        filter_update.addAction(Update.BROADCAST_DOWN_COMPLETE);
        filter_update.addAction(Update.BROADCAST_DOWN_PERCENT);
        // The receiver must be registered before check_version is posted, or an early completion
        // broadcast would be lost. onDestroy unregisters it, keeping the pair balanced.
        registerReceiver(mBroadcastReceiver, filter_update);
        lbl_info.setText(getString(R.string.checking_new_version));
        lbl_info.invalidate();
        handler.postDelayed(check_version, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once, so the label is set whenever the activity
        // returns to the foreground.
        String strTmp = String.format("%s%s", getString(R.string.current_version_), Public.getAppVersionName(this));
        lbl_current_version.setText(strTmp);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a download runs, so the user cannot leave mid-transfer; once it
        // finishes or fails, back works normally.
        if (update != null && update.is_downloading()) {
            return;
        }
        super.onBackPressed();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (Update.BROADCAST_CHECK_COMPLETE.equals(action)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty app_version is treated as a failed check. Otherwise both
                        // versions are compared as floats: current "1.0" against new "1.1" gives
                        // 1.0 < 1.1, so found_new_version is shown and start_update is posted
                        // after one second.
                        if (!"".equals(update.app_version)) {
                            float current_version = Float
                                    .parseFloat(Public.getAppVersionName(UpdateActivity.this));
                            float new_version = Float.parseFloat(update.app_version);
                            String str = String
                                    .format("%s%s", getString(R.string.new_version_), update.app_version);
                            lbl_new_version.setText(str);
                            if (current_version >= new_version) {
                                progress.setVisibility(View.INVISIBLE);
                                // Marking the flow completed makes the percent handler ignore any
                                // progress broadcasts that arrive afterwards.
                                update.b_completed = true;
                                lbl_info.setText(getString(R.string.latest_version_already));
                            } else {
                                lbl_info.setText(getString(R.string.found_new_version));
                                handler.postDelayed(start_update, 1000);
                            }
                        } else {
                            progress.setVisibility(View.INVISIBLE);
                            update.b_completed = true;
                            lbl_info.setText(getString(R.string.failed_get_version));
                        }
                    }
                }, 1);
            } else if (Update.BROADCAST_DOWN_PERCENT.equals(action)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips progress updates once the check has already ended the flow, so a
                        // stale percentage cannot overwrite the final status text.
                        if (update.b_completed) return;
                        lbl_info.setText(getString(R.string.downloading));
                        // Assumes the broadcast carries extras holding an int under
                        // Update.PERCENT.
                        int value = intent.getExtras().getInt(Update.PERCENT);
                        show_percent_value(value);
                    }
                }, 1);
            } else if (Update.BROADCAST_DOWN_COMPLETE.equals(action)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty download path signals a failed download; only the label
                        // changes, and the activity stays open.
                        if ("".equals(update.file_download_path)) {
                            lbl_info.setText(getString(R.string.download_failed));
                            return;
                        }
                        lbl_info.setText(getString(R.string.download_complete));
                        show_percent_value(100);
                    }
                }, 1);
                // The installer launch runs synchronously in onReceive, while the label update
                // above is only posted and may not show before finish() is called.
                if (!"".equals(update.file_download_path)) {
                    File apkfile = new File(update.file_download_path);
                    if (apkfile.exists()) {
                        // Launch the package installer for the downloaded APK
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(context,
                                    "com.aldetor.mind_training.fileProvider", apkfile);
                            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // addFlags is used because setFlags on the line above replaced all
                            // earlier flags; the read grant lets the installer open the content
                            // URI.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(i);
                        // The activity closes itself once the installer has been started.
                        finish();
                    }
                }
            }
        }
    };

    public void show_percent_value(int pro) {
        Log.e("Robin", "update==" + pro);
        // The doubled percent sign writes a literal "%", so 42 becomes "42%".
        String strTmp = String.format("%d%%", pro);
        lbl_progress.setText(strTmp);
    }
}
