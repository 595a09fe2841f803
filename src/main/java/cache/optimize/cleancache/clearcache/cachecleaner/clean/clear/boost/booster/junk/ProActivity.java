/*
 * Shows a settings screen with a back control, two buttons that open the store listing of a
 * separate pro package, and an interval chooser bound through ButterKnife. The chooser reads the
 * current reminder interval from BootReceiver.getAlarmInteval and marks the matching entry in a
 * single-choice dialog. The picked interval is written back with
 * BootReceiver.updateNotifySettings. Back navigation, by the control or the system key, finishes
 * with the in_from_bottom/out_to_top transition.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.BootReceiver;

public class ProActivity extends AppCompatActivity {
    SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro);
        // Must follow setContentView so the binding can find intervalchooser and attach
        // chooseInteval.
        ButterKnife.bind(this);
        preferences=getSharedPreferences("settings",MODE_PRIVATE);
        View back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the exit uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.in_from_bottom,R.anim.out_to_top);
            }
        });
        View gotopro=findViewById(R.id.gotopro);
            gotopro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStorePage();
                }
            });
        View gotopro2=findViewById(R.id.gotopro2);
            gotopro2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStorePage();
                }
            });
    }
    void openStorePage(){
        // Tries the store app's market: scheme first. If no activity handles it, startActivity
        // throws and the web page URL is used instead; a second failure is only logged.
        try {
            Uri uri = Uri.parse("market://details?id=cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.pro");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.pro");
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_bottom,R.anim.out_to_top);
    }

    AlertDialog intervalDialog;
    @OnClick(R.id.intervalchooser)
    void chooseInteval(){
        String allways= (String) this.getResources().getText(R.string.cache_remind_allways);
        String hour3= (String) this.getResources().getText(R.string.cache_remind3hour);
        String hour6= (String) this.getResources().getText(R.string.cache_remind6hour);
        String hour12= (String) this.getResources().getText(R.string.cache_remind12hour);
        String day1= (String) this.getResources().getText(R.string.cache_remind1day);
        String neverRemind= (String) this.getResources().getText(R.string.cache_no_remind);
        final String[] items={allways,hour3,hour6,hour12,day1,neverRemind};
        // Index-aligned with items: entry i is the interval in milliseconds for label i, e.g.
        // index 1 is 1000*60*60*3 = 10,800,000 ms. -2 and -1 pair with the always and never
        // labels. The products fit in int; the largest is 86,400,000.
        final long[] intervals={-2,1000*60*60*3,1000*60*60*6,1000*60*60*12,1000*60*60*24,-1};
        long interval = BootReceiver.getAlarmInteval(this);
        int select=-1;
        // Finds the entry equal to the stored interval; if none matches, select stays -1 and no
        // item is checked.
        for (int i=0;i<intervals.length;i++){
            if (intervals[i]==interval) select=i;
        }
        // The dialog is built on the first call and reused on later ones.
        if (intervalDialog==null) {
            intervalDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cache_NotificationSettings)
                    .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejects any index outside the six entries before reading intervals.
                            if (which >= 0 && which <= items.length - 1) {
                                long interval = intervals[which];
                                BootReceiver.updateNotifySettings(ProActivity.this, interval);
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();
        }
        Window window=intervalDialog.getWindow();
        if (window!=null){
            window.setWindowAnimations(R.style.mystyle);
        }
        intervalDialog.show();
    }
}
