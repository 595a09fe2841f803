/*
 * Settings screen for the cache reminder interval. ButterKnife binds the interval row to
 * chooseInteval, which shows a single-choice dialog of labels. Each label maps to an interval
 * value that BootReceiver stores, and the back button and system back both leave with a slide-out
 * animation.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.BootReceiver;

public class SettingsActivity extends AppCompatActivity {
    @BindView(R.id.intervalchooser)
    View intervalchooser;
    SharedPreferences prefs;
    AlertDialog intervalDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_settings);
        ButterKnife.bind(this);
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * labels and intervals are parallel arrays: -2 means always and -1 means never, and the rest
     * are milliseconds, so 3 hours is 3*3600*1000 = 10,800,000. The stored interval preselects its
     * row; if no entry matches, index stays -1 and no row is checked.
     */
    @OnClick(R.id.intervalchooser)
    void chooseInteval() {
        String allways = (String) getResources().getText(R.string.cache_remind_allways);
        String hour3 = (String) getResources().getText(R.string.cache_remind3hour);
        String hour6 = (String) getResources().getText(R.string.cache_remind6hour);
        String hour12 = (String) getResources().getText(R.string.cache_remind12hour);
        String day1 = (String) getResources().getText(R.string.cache_remind1day);
        String neverRemind = (String) getResources().getText(R.string.cache_no_remind);
        final String[] labels = {allways, hour3, hour6, hour12, day1, neverRemind};
        final long[] intervals = {-2, 3 * 3600 * 1000L
                , 6 * 3600 * 1000L, 12 * 3600 * 1000L, 24 * 3600 * 1000L, -1};

        long alarmInteval = BootReceiver.getAlarmInteval(this);
        int index = -1;
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == alarmInteval) {
                index = i;
            }
        }

        // The dialog is built on the first call and kept, so later calls reuse the same instance
        // and its listener.
        if (intervalDialog == null) {
            intervalDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cache_NotificationSettings)
                    .setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only indexes inside the labels array are mapped to an interval, so
                            // any other value neither saves nor dismisses.
                            if (which >= 0 && which <= labels.length - 1) {
                                long interval = intervals[which];
                                BootReceiver.updateNotifySettings(SettingsActivity.this, interval);
                                dialog.dismiss();
                            }
                        }
                    }).create();
        }
        // getWindow can return null, so the animation style is set only when a window exists.
        Window window = intervalDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mystyle);
        }
        intervalDialog.show();
    }
}
