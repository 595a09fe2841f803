/*
 * Gates entry to MainActivity_Oreo on usage-access permission. If Util.checkUsagePermission passes
 * at creation or on resume, the activity starts MainActivity_Oreo and finishes. Otherwise it shows
 * a dialog that cannot be cancelled, whose OK button opens the system usage-access settings.
 * Opening settings also starts a UsageAccessMonitor thread that polls the permission and forwards
 * once it is granted. A monitor's permissionGranted flag is also its stop signal, and a grant, a
 * new settings request or onResume sets it.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.Util;

public class CheckPermission_Oreo extends AppCompatActivity {
/**
 * Kept in a field so onDestroy can dismiss it when the activity goes away.
 */
Dialog permissionDialog;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkp_oreo);
        if (Util.checkUsagePermission(this)){
            startActivity(new Intent(this,MainActivity_Oreo.class));
            finish();
        }else {
            showPermissionDialog();
        }
    }
    void showPermissionDialog(){
        permissionDialog= new Dialog(this, R.style.myBackgroundStyle);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.cache_teach_usagepermission,null);
        permissionDialog.setContentView(view);
        // Labels come from the settings package's strings when found; a null or empty result keeps
        // the layout's own text.
        String offText= Util.getStringFromSettingsPack(this,"accessibility_feature_state_off");
        String permitText= Util.getStringFromSettingsPack(this,"permit_usage_access");
        if (!TextUtils.isEmpty(offText)) ((TextView)view.findViewById(R.id.cache_off)).setText(offText);
        if (!TextUtils.isEmpty(permitText)) ((TextView)view.findViewById(R.id.cache_on)).setText(permitText);
        //noinspection ConstantConditions
        view.findViewById(R.id.cache_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUsageAccessSettings();
            }
        });
        // With both flags false, the dialog can only be left through the OK button or by leaving
        // the activity.
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }
    void openUsageAccessSettings(){
        startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
        // Stops the monitor from an earlier tap at its next loop check, so only the new thread
        // keeps polling.
        if (permissionMonitor!=null){
            permissionMonitor.permissionGranted=true;
        }
        permissionMonitor= new UsageAccessMonitor();
        permissionMonitor.start();
    }

    UsageAccessMonitor permissionMonitor;
    class UsageAccessMonitor extends Thread{
        long startTime= System.currentTimeMillis();
        /**
         * volatile because the UI thread writes it while the polling loop reads it.
         */
        volatile boolean permissionGranted;
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void run() {
            super.run();
            // Checks every 300 ms for at most 1000*60*5 = 300,000 ms (five minutes), about 1000
            // checks, unless the flag is set first.
            while (!permissionGranted&&System.currentTimeMillis()-startTime<=1000*60*5){
                if (Util.checkUsagePermission(CheckPermission_Oreo.this)){
                    permissionGranted=true;
                    startActivity(new Intent(CheckPermission_Oreo.this,MainActivity_Oreo.class));
                    finish();
                }
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onResume() {
        super.onResume();
        // Returning from settings resumes this activity, which checks the permission itself below,
        // so the monitor is stopped.
        if (permissionMonitor!=null){
            permissionMonitor.permissionGranted=true;
        }
        if (Util.checkUsagePermission(this)){
            startActivity(new Intent(this,MainActivity_Oreo.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDialog!=null){
            permissionDialog.dismiss();
        }
    }
}
