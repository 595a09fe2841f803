/*
 * Scans the launchable apps of an Android O or later device for cache data, lists them, and clears
 * their caches one package at a time by opening each app's storage page in system Settings.
 * startScan or rescan resets the screen, then a background thread runs getCache, which measures
 * every package through measureCache and posts one row per app to the UI. Once the scan ends, the
 * list is sorted and the clean or rescan button is shown. clean checks that the accessibility
 * Service is on, may show an interstitial first, and then runs CleanAppsCacheTask. That task opens
 * Settings for each pending package, waits for an "end" broadcast naming that package, and reopens
 * the page when its Monitor times out. State is shared through the caches list, the static
 * totalCache, and counters in the "settings" preferences, such as succcount, fscanretry2 and
 * lastcleansucc.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.BootReceiver;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.CacheGetterOreo;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.Util;

import com.Cache;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.offerwall.ui.OfferWallAct;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import io.codetail.animation.SupportAnimator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import waveview.library.WaveHelper;
import waveview.library.WaveView;

public class MainActivity_Oreo extends AppCompatActivity {

    /**
     * Set to true when a scan starts.
     */
    boolean scanning;
    /**
     * Number of packages measured so far in the current scan. Together with totalPackages it
     * drives the "n/total" text and the progress percentage.
     */
    int scannedCount;
    /**
     * Number of distinct packages queued for measurement. It also sets the starting count of
     * latch.
     */
    int totalPackages;
    int cacheCount;
    private Method getPackageSizeInfo;
    /**
     * Created by getCache with one count per queued package. measureCache counts it down in its
     * finally block, so await returns only after every package has been handled, even if measuring
     * one of them fails.
     */
    CountDownLatch latch;
    /**
     * Total bytes of the caches shown in the list, summed under the caches lock in measureCache.
     * getCache and cleanSuccForM reset it to 0, and addCacheView shows it as the headline size.
     */
    public static long totalCache;
    @BindView(R.id.num)
    TextView numT;
    @BindView(R.id.sizetext)
    TextView sizeT;
    @BindView(R.id.gotosetting) ImageView gotosetting;
    @BindView(R.id.list) LinearLayout list;
    InterstitialAd interstitialAd;
    /**
     * Set once the offer wall is opened in this activity instance. From then on shouldShowAppwall
     * answers no and updateAppwall switches to the plain gift icons.
     */
    boolean offerWallClicked;
    MyReceiver receiver;
    private int cleandnum;
    long lastProgressTime;
    Dialog dialog;
    /**
     * Limits the interstitial to one showing per activity instance. It also tells
     * scheduleAdCheck's delayed check whether the ad was shown.
     */
    boolean interstitialShown;
    /**
     * Recorded in onStop. onRestart compares it against now to decide whether the screen is stale
     * enough to rebuild.
     */
    long lastStopTime;
    boolean cleanSucc;
    /**
     * Set by recheckCache from the number of listed caches: 1 for 1–9, 2 for 10–19, 3 for 20 or
     * more.
     */
    int recheckLevel;
    transient boolean needRecheck;
    /**
     * The cleaning run in progress, if any. It is stopped before a new one starts and in
     * onDestroy, so only one result receiver is registered at a time.
     */
    CleanAppsCacheTask cleanTask;
    /**
     * Time of the last accepted rescan tap. Taps that come within 800 ms of it are ignored.
     */
    long lastClickTime;
    int screenWidth;
    int screenHeight;
    String logTag = "aaa";
    CircularProgressBar progressBar;
    TextView appNameText;
    SharedPreferences prefs;
    /**
     * Shared between the scan thread, which appends under this list's lock, and the UI thread,
     * which sorts it, renders it and removes cleaned entries. After sortCaches it holds entries in
     * ascending cache size.
     */
    ArrayList<Cache> caches = new ArrayList<>();
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours. processAlarm uses it when no
     * "inteval" preference is stored.
     */
    public static final long DEFAULT_REMINDER = 1000 * 60 * 60 * 6;
    /**
     * Preference key for the time the offer wall was first offered or last opened.
     * shouldShowAppwall measures its 36-hour gap from this value.
     */
    String appwallKey = "appwall_t";

    long reminderInterval;
    WaveHelper waveHelper;

    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 10;
    /**
     * The polling thread started by openAccessibilitySettings. A new call sets the old monitor's
     * enabled flag so its loop ends, which leaves only one monitor polling.
     */
    accEnableMonitor accMonitor;
    /**
     * checkRating shows the rating dialog once succcount is greater than this value.
     */
    int ratingThreshold = 6;
    boolean flag = false;
    /**
     * 150 * 1000 = 150,000 ms. Within this long after a successful clean, shouldRetryScan may
     * replace a real scan with the simulated FScan.
     */
    int retryWindow = 150 * 1000;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from scan
     * threads through it run on the UI thread.
     */
    Handler handler = new Handler();


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Without usage-access permission, the permission screen is opened in place of this
        // activity, and nothing else in onCreate runs.
        if ( !Util.checkUsagePermission( this ) ) {
            startActivity( new Intent( this, CheckPermission_Oreo.class ) );
            finish();
            return;
        }

        // Initializes the mobile ads SDK with the app id before any ad is requested.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");


        // The "settings" preferences hold every counter this activity reads and writes, so they
        // must be loaded before the layout and scan code touches them.
        prefs = getSharedPreferences( "settings", MODE_PRIVATE );
        setContentView( R.layout.cache_activity_main );
        // ButterKnife fills numT, sizeT, gotosetting and list here and wires the @OnClick methods.
        // None of these views can be used earlier.
        ButterKnife.bind( this );

        progressBar = ( CircularProgressBar ) findViewById( R.id.progress );
        // initWaveView reads the screen size first. screenHeight is then valid for the native-ad
        // check below and for the slide-in in showWaveLayout.
        initWaveView();

        appNameText = ( TextView ) findViewById( R.id.appname );
        numT = ( TextView ) findViewById( R.id.num );

        // Both after-clean layers start hidden. The _m layer is the one revealed after a clean on
        // Android M and later.
        hideView( R.id.aftercleanlayer );
        hideView( R.id.aftercleanlayer_m );

        // Reads the offer-wall configuration from assets and initializes that ad network before
        // the offer wall can be opened.
        initDuAds();

        // succcount is 0 only on the very first launch. Interstitials therefore load only from the
        // second launch on, and the native ad only on screens at least 500 px tall.
        int cleanSuccCount = prefs.getInt( "succcount", 0 );
        if ( cleanSuccCount > 0 ) {
            loadInterAD();

            if ( screenHeight >= 500 ) {
                loadNativeAd();
            }
        }


        // The scan starts on every creation. startScan itself decides between a real scan and the
        // simulated FScan.
        startScan();


        SharedPreferences.Editor editor = prefs.edit();
        // Raising succcount from 0 to 1 marks the first launch as done. Successful cleans then add
        // 1 each, so checkRating's count includes this first step.
        if ( cleanSuccCount == 0 ) {
            editor.putInt( "succcount", cleanSuccCount + 1 );
            editor.apply();
        }

        findViewById( R.id.appwall ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showOfferWall();
            }
        } );

        findViewById( R.id.appwall_after ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showOfferWall();
            }
        } );
        findViewById( R.id.appwall_after_m ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showOfferWall();
            }
        } );


        // A tap counts only if at least 800 ms have passed since the last accepted one. For
        // example, taps at t=0 ms and t=500 ms start a single scan, while a third tap at t=900 ms
        // starts another. All three rescan buttons share lastClickTime.
        findViewById( R.id.rescanbutton ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( System.currentTimeMillis() - lastClickTime >= 800 ) {
                    lastClickTime = System.currentTimeMillis();
                    startScan();
                }
            }
        } );
        // The buttons on the after-clean layer call rescan instead of startScan. rescan first
        // animates that layer away and never takes the simulated-scan path.
        findViewById( R.id.rescanbutton_after ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( System.currentTimeMillis() - lastClickTime >= 800 ) {
                    lastClickTime = System.currentTimeMillis();
                    rescan();
                }
            }
        } );
        findViewById( R.id.rescanbutton_after_m ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( System.currentTimeMillis() - lastClickTime >= 800 ) {
                    lastClickTime = System.currentTimeMillis();
                    rescan();
                }
            }
        } );
        // When the offer wall is not due, all three gift icons are removed from the layout (GONE),
        // not just hidden.
        if ( shouldShowAppwall() ) {
            updateAppwall();
        } else {
            ImageView appwall = ( ImageView ) findViewById( R.id.appwall );
            ImageView appwallAfter = ( ImageView ) findViewById( R.id.appwall_after );
            ImageView appwallAfterM = ( ImageView ) findViewById( R.id.appwall_after_m );
            appwall.setVisibility( View.GONE );
            appwallAfter.setVisibility( View.GONE );
            appwallAfterM.setVisibility( View.GONE );
        }
    }



    /**
     * Builds the pending package list from caches in reverse order. Because sortCaches leaves
     * caches in ascending size, the largest cache is cleaned first: sizes [10 KB, 2 MB, 50 MB]
     * give the order 50 MB, 2 MB, 10 KB. Entries that are null or have no package name are
     * skipped. A running task is stopped first so its receiver is unregistered before the new task
     * registers its own.
     */
    void startCleanTask() {
        Service.disable();
        if ( cleanTask != null ) {
            cleanTask.stopTask();
        }
        List<String> pendingPackages = new ArrayList<String>();
        if ( caches != null ) {
            for ( int i = 0; i < caches.size(); i++ ) {
                Cache cache = caches.get( caches.size() - 1 - i );
                if ( cache != null && !TextUtils.isEmpty( cache.getPackageName() ) ) {
                    pendingPackages.add( cache.getPackageName() );
                }
            }
        }
        cleanTask = new CleanAppsCacheTask( pendingPackages );
        Log.d( logTag, "startCleanAppsCacheTask: " + cleanTask );
        cleanTask.startTask();
    }


    /**
     * Stores the default display size in pixels. WaveHelper, the wave slide-in distance and the
     * native-ad height check all use these values.
     */
    void readScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( dm );
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        System.out.println( "heigth : " + dm.heightPixels );
        System.out.println( "width : " + dm.widthPixels );
    }

    @Override
    @SuppressLint( "NewApi" )
    protected void onRestart() {
        Log.d( "p", "Restart" );
        super.onRestart();

        // Returning after 5 minutes or more (300,000 ms) in the background rebuilds the activity,
        // which starts a fresh scan. Before HONEYCOMB, the same intent is restarted with all
        // transition animations off. The size refresh below still runs on this instance.
        if ( System.currentTimeMillis() - lastStopTime >= 1000 * 60 * 5 ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                recreate();
            } else {
                Intent intent = getIntent();
                intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                finish();

                overridePendingTransition( 0, 0 );
                startActivity( intent );
                overridePendingTransition( 0, 0 );
            }
        }
        // Recomputes the total from the entries still in caches, not from totalCache. This total
        // then drives both the headline size and the ongoing notification, and any failure while
        // doing so is only printed.
        long size = 0;
        try {
            if ( caches != null ) {
                for ( Cache c : caches ) {
                    if ( c != null ) {
                        size = size + c.getCachesize();
                    }
                }
            }
            String cachesize = Formatter.formatFileSize( this, size );
            sizeT.setText( cachesize );

            BootReceiver.updateOngingNoti( this, size );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Only the time is kept here. onRestart uses it to decide whether to recreate the screen.
        lastStopTime = System.currentTimeMillis();
        removeAdListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the task unregisters its broadcast receiver so it does not outlive the
        // activity.
        if ( cleanTask != null ) {
            cleanTask.stopTask();
        }
    }


    /**
     * The click time is saved with commit, which writes to disk before returning, and it restarts
     * the 36-hour wait in shouldShowAppwall. The icons switch to their plain variants before the
     * offer wall opens. The bundle passes a fixed pid, the tab colors, and a localized title.
     */
    void showOfferWall() {
        prefs.edit().putLong( appwallKey, System.currentTimeMillis() ).commit();
        offerWallClicked = true;
        updateAppwall();
        Intent intent = new Intent( this, OfferWallAct.class );
        Bundle bundle = new Bundle();
        bundle.putInt( "pid", 140809 );
        bundle.putString( "KEY_TAB_BACKGROUND_COLOR", "#2f2f2f" );
        bundle.putString( "KEY_TAB_INDICATOR_COLOR", "#ffffff" );
        bundle.putString( "KEY_TAB_TEXT_COLOR", "#ffffff" );

        bundle.putString( "KEY_TITLE", getText( R.string.featuredapps ).toString() );

        intent.putExtras( bundle );
        startActivity( intent );
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
    }

    private void updateAppwall() {
        // Called once shouldShowAppwall() said yes, or after a click: asking it again would, on
        // the first run, read the time it has just stored and answer no.
        boolean shouldShowApp = !offerWallClicked;
        ImageView appwall = ( ImageView ) findViewById( R.id.appwall );
        // Each icon has a variant whose resource name ends in _p. It is used while the offer wall
        // has not been clicked, and the plain icon is used after that.
        appwall.setImageResource( shouldShowApp ? R.drawable.cache_gift_white_p : R.drawable.cache_gift_white );
        ImageView appwallAfter = ( ImageView ) findViewById( R.id.appwall_after );
        ImageView appwallAfterM = ( ImageView ) findViewById( R.id.appwall_after_m );
        appwallAfter.setImageResource( shouldShowApp ? R.drawable.cache_gift_black_p : R.drawable.cache_gift_black );
        appwallAfterM.setImageResource( shouldShowApp ? R.drawable.cache_gift_black_p : R.drawable.cache_gift_black );
    }

    /**
     * Answers no once the offer wall was opened in this instance. On the first call ever, it
     * stores now and answers yes. After that it answers yes only when more than 1000 * 60 * 60 *
     * 36 = 129,600,000 ms have passed since the stored time.
     */
    boolean shouldShowAppwall() {
        if ( offerWallClicked ) {
            return false;
        }
        long time = prefs.getLong( appwallKey, -1 );
        if ( time == -1 ) {
            prefs.edit().putLong( appwallKey, System.currentTimeMillis() ).commit();
            return true;
        }

        if ( System.currentTimeMillis() - time > 1000 * 60 * 60 * 36 ) {
            return true;
        }

        return false;
    }

    void initDuAds() {
        DuAdNetwork.init( this, getConfigJSON( this ) );
    }

    /**
     * Closes a stream that may be null. An IOException thrown while closing is ignored.
     */
    private void closeQuietly( Closeable resource ) {
        try {
            if ( null != resource ) {
                resource.close();
            }
        } catch ( IOException e ) {

        }
    }

    /**
     * Reads the asset bd.json in 4096-byte chunks into memory and returns it as a string. If
     * opening or reading fails, the error is logged and whatever was read so far is returned,
     * which may be an empty string. The stream is closed in every case.
     */
    private String getConfigJSON( Context context ) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream buffout = new ByteArrayOutputStream();
        try {
            bis = new BufferedInputStream( context.getAssets().open( "bd.json" ) );
            byte[] buffer = new byte[4096];
            int size = 0;
            // read returns -1 at the end of the stream. With a non-empty buffer, every other call
            // returns a positive count, so this loop copies the whole file.
            while ( ( size = bis.read( buffer ) ) > 0 ) {
                buffout.write( buffer, 0, size );
            }
        } catch ( IOException e ) {
            Log.e( "", "IOException :" + e.getMessage() );
        } finally {
            closeQuietly( bis );
        }
        return buffout.toString();
    }



    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Reads the reminder interval under the key "inteval", defaulting to six hours, and passes it
     * to BootReceiver. getCache runs this after every completed scan.
     */
    private void processAlarm() {
        reminderInterval = getSharedPreferences( "settings", MODE_PRIVATE ).getLong( "inteval", DEFAULT_REMINDER );
        BootReceiver.updateNotifySettings( this, reminderInterval );
    }


    /**
     * Clears the results and scans again: the UI is reset on the main thread
     * while a background thread measures the app caches.
     */
    private void rescan() {
        // The state is reset on the calling thread before anything is posted. This way the list is
        // already empty when the new scan thread starts adding entries.
        scanning = true;
        removeAdListener();
        scannedCount = 0;
        caches.clear();
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // On M and later, the result screen is the _m layer. Only the layer that matches
                // the running version is animated away.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    hideWithAnimation( findViewById( R.id.aftercleanlayer_m ), false );
                } else {
                    hideWithAnimation( findViewById( R.id.aftercleanlayer ), false );
                }

                hideView( R.id.rescanbuttonlayer );
                hideView( R.id.cleanbuttonlayer );
                progressBar.setProgress( 0 );
                appNameText.setText( "" );
                numT.setText( "" );
                sizeT.setText( "0 KB" );
                list.removeAllViews();
            }
        } );

        new Thread() {
            @Override
            public void run() {
                try {
                    // The 800 ms pause matches hideWithAnimation's 800 ms duration. The wave
                    // layout therefore slides in only after the old result layer has gone.
                    Thread.sleep( 800 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showWaveLayout();
                        } catch ( Exception e ) {

                        }
                    }
                } );
                // getCache runs on this worker thread and blocks it until every package is
                // measured. Any other exception thrown by the scan is dropped here.
                try {
                    getCache();
                } catch ( NoSuchMethodException e ) {
                    e.printStackTrace();
                } catch ( Exception e ) {

                }
            }
        }.start();
    }

    /**
     * The simulated scan runs on its own thread. Its constructor reads the installed package list
     * on the calling thread.
     */
    void startFScan() {
        Log.d( "aaa", "fscan" );
        new FScan().start();
    }

    /**
     * Unlike rescan, this method resets the views immediately without animation. On its worker
     * thread it checks shouldRetryScan before measuring anything.
     */
    void startScan() {
        scanning = true;
        scannedCount = 0;
        caches.clear();

        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    hideView( R.id.aftercleanlayer );
                    hideView( R.id.aftercleanlayer_m );
                    appNameText.setText( "" );
                    numT.setText( "" );
                    sizeT.setText( "0 KB" );
                    list.removeAllViews();
                    progressBar.setProgress( 0 );
                    showWaveLayout();
                } catch ( Exception e ) {

                }
            }
        } );
        new Thread() {
            @Override
            public void run() {
                // Shortly after a successful clean, up to three scans in a row show only simulated
                // progress, and the real measurement is skipped.
                if ( shouldRetryScan() ) {
                    startFScan();
                    return;
                }

                try {
                    getCache();
                } catch ( NoSuchMethodException e ) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Making the wave layout clickable lets it take the taps while it covers the screen, so
     * touches do not reach the controls underneath during a scan. It then slides up to its resting
     * place over one second, starting 60% of the screen height lower. On a 1920 px tall screen, it
     * starts 1152 px down.
     */
    void showWaveLayout() {
        View view = findViewById( R.id.wavelayout );
        view.setVisibility( View.VISIBLE );
        view.setClickable( true );
        ObjectAnimator bottom2top = ObjectAnimator.ofFloat( view, "translationY", screenHeight * 0.6f, 0 );
        bottom2top.setInterpolator( new DecelerateInterpolator() );
        bottom2top.setDuration( 1000 );
        bottom2top.start();
    }

    /**
     * readScreenMetrics must run first because WaveHelper is built with the screen size. After the
     * helper is created, the border is set to zero width and the wave gets a translucent and a
     * solid white color.
     */
    void initWaveView() {
        readScreenMetrics();
        WaveView waveView = ( WaveView ) findViewById( R.id.wave );
        waveView.setBorder( mBorderWidth, mBorderColor );

        waveHelper = new WaveHelper( waveView, screenWidth, screenHeight );
        waveView.setShapeType( WaveView.ShapeType.SQUARE );
        waveView.setBorder( 0, 0 );
        waveView.setWaveColor(
                Color.parseColor( "#99ffffff" ),
                Color.parseColor( "#ffffff" ) );
    }






    /**
     * Convert px to dp unit
     *
     * @param px
     * @return
     */
    private int convertPixelToDp( int px ) {
        // Divides by the display density and truncates. For example, 300 px at density 2.0 gives
        // 150, and 301 px at density 1.5 gives 200.
        return ( int ) ( px / getResources().getDisplayMetrics().density );
    }

    /**
     * Must run off the UI thread because it blocks on latch. Both callers run it on a worker
     * thread.
     */
    public void getCache() throws NoSuchMethodException {
        cacheCount = 0;
        totalCache = 0;
        CacheGetterOreo.RecentProcessChecker checker = new CacheGetterOreo.RecentProcessChecker( this );
        Intent intent = new Intent( Intent.ACTION_MAIN, null );
        intent.addCategory( Intent.CATEGORY_LAUNCHER );
        // Only apps with a launcher activity are measured. Each match is looked up again with
        // getPackageInfo, and a package that is missing by then is skipped.
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities( intent, 0 );
        List<PackageInfo> packs = new ArrayList<PackageInfo>();
        // A package with several launcher activities is measured once.
        Set<String> listed = new HashSet<String>();

        for ( ResolveInfo info : apps ) {
            if ( info != null && info.activityInfo != null && info.activityInfo.packageName != null ) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(info.activityInfo.packageName, 0);

                    // isRecentCleanedPack is evaluated for every app. Its answer skips the package
                    // only while the FILTER_RECENT_CACHE flag is true.
                    if( checker.isRecentCleanedPack( info.activityInfo.packageName ) && CacheGetterOreo.FILTER_RECENT_CACHE ) {
                        Log.d( logTag, "recent processed pass " + info.activityInfo.packageName );
                        continue;
                    }
                    if( packageInfo != null && listed.add( packageInfo.packageName ) ) {
                        packs.add( packageInfo );
                    }

                } catch ( PackageManager.NameNotFoundException e ) {
                    e.printStackTrace();
                }
            }
        }
        // An empty package list gives a latch of 0, so await returns at once and the scan ends
        // with totalCache at 0.
        totalPackages = packs.size();
        latch = new CountDownLatch( totalPackages );
        // getMethod throws NoSuchMethodException if this reflective method is absent. The
        // exception propagates before any package is measured and ends the scan in the caller.
        getPackageSizeInfo = getPackageManager().getClass().getMethod( "getPackageSizeInfo",
                String.class, IPackageStatsObserver.class );
        getPackageSizeInfo.setAccessible( true );
        // run is called directly, not start, so measurement happens one package at a time on this
        // worker thread. Each call finishes by counting the latch down.
        for ( PackageInfo info : packs ) {
            new work( info ).run();
        }
        try {
            latch.await();
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }
        processAlarm();
        // Posted after measurement. It therefore runs after the runnables that added rows along
        // the way, and it replaces those rows with the sorted list.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    // The clean button appears only when some listed cache has a positive size.
                    // Otherwise the rescan button takes its place.
                    if ( totalCache > 0 ) {
                        hideView( R.id.rescanbuttonlayer );
                        showView( R.id.cleanbuttonlayer );
                    } else {
                        hideView( R.id.cleanbuttonlayer );
                        showView( R.id.rescanbuttonlayer );
                    }
                    updateCleanState();
                    findViewById( R.id.wavelayout ).setClickable( false );
                    hideWithAnimation( findViewById( R.id.wavelayout ), true );
                    sortCaches();
                    list.removeAllViews();
                    // addCacheView inserts each view at the top, so adding in ascending order puts
                    // the largest cache first. Sizes sorted as 1 MB, 3 MB, 5 MB end up on screen
                    // as 5 MB, 3 MB, 1 MB.
                    for ( Cache c : caches ) {
                        addCacheView( c );
                    }

                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            }
        } );

    }

    /**
     * Sorts caches in place, ascending by cache bytes. startCleanTask and the list rendering both
     * rely on this order.
     */
    private void sortCaches(){
        Collections.sort( caches, new Comparator<Cache>() {
            @Override
            public int compare(Cache cache1, Cache cache2) {
                return Long.compare(cache1.getCachesize(),cache2.getCachesize());
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wave animation is restarted every time the activity comes to the foreground.
        waveHelper.start();
        // pendingClean is set by clean when an interstitial was shown. The cleaning run starts
        // once this activity is back in the foreground, such as after the ad is closed.
        if( pendingClean ) {
            pendingClean = false;
            startCleanTask();

        }

    }



    @OnClick( R.id.gotosetting )
    void gotoSettings() {
        startActivity( new Intent( this, SettingsActivity.class ) );
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
    }
    boolean pendingClean;

    /**
     * With the accessibility Service enabled, cleaning starts at once unless the interstitial can
     * be shown first. If the Service is off, accessibility settings open and, 500 ms later,
     * TeachPermissionActivity opens on top of them. accEnableMonitor then starts cleaning as soon
     * as the Service becomes enabled.
     */
    @OnClick( R.id.cleanbuttonlayer )
    void clean() {
        removeAdListener();
        if( isAccessibilityEnabled( this, Service.class ) ) {
            if( showInterstitial()) {
                pendingClean = true;
            } else {
                startCleanTask();
            }

        } else {
            openAccessibilitySettings();
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    Util.gotoActivity(MainActivity_Oreo.this,TeachPermissionActivity.class);
                }
            }, 500 );
        }
    }



    /**
     * Returns true only when it actually showed the ad, which happens at most once per instance
     * and only after the ad has loaded. Because loadInterAD runs only when succcount is above 0,
     * this returns false on the very first launch.
     */
    boolean showInterstitial() {
        if ( !interstitialShown && interstitialAd != null && interstitialAd.isLoaded() ) {
            interstitialShown = true;
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh interstitial, logs whether it loads, and requests it with a test device
     * registered.
     */
    private void loadInterAD() {
        interstitialAd = new InterstitialAd( this );
        interstitialAd.setAdUnitId( "YOUR_INTERSTITIAL_AD_UNIT_ID" );
        interstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d( "aaa", "admob" );
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d( "aaa", "admob fail" );
            }
        } );

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Runs the dismiss animation on the first view. When it ends, the show animation starts on the
     * second view. At the start of the show animation, the views swap visibility, so the second
     * one becomes visible as its animation begins.
     */
    private void changeButtonImageWithAnimation(int fromId,int toId) {
        final View from = findViewById( fromId );
        final View to = findViewById( toId );
        Animation dismiss = AnimationUtils.loadAnimation( getApplication(), R.anim.dismiss );
        final Animation show = AnimationUtils.loadAnimation( getApplication(), R.anim.show );
        dismiss.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd( Animation animation ) {

                show.setAnimationListener( new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart( Animation animation ) {
                        from.setVisibility( View.GONE );
                        to.setVisibility( View.VISIBLE );
                    }

                    @Override
                    public void onAnimationEnd( Animation animation ) {

                    }

                    @Override
                    public void onAnimationRepeat( Animation animation ) {

                    }
                } );
                to.startAnimation( show );
            }

            @Override
            public void onAnimationRepeat( Animation animation ) {

            }

            @Override
            public void onAnimationStart( Animation animation ) {

            }
        } );

        from.startAnimation( dismiss );

    }



    /**
     * A whole-star rating bar with five stars. The first change closes the dialog. Five stars
     * opens a thank-you prompt whose OK button leads to the store page, and any other rating opens
     * a plain thank-you whose OK does nothing.
     */
    void showRateDialog() {
        final Dialog ratedialog = new Dialog( this, R.style.myBackgroundStyle2 );
        ratedialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        View content = LayoutInflater.from( this ).inflate( R.layout.cache_rate_us_dialog, null );
        ratedialog.setContentView( content );
        RatingBar rb = ( RatingBar ) content.findViewById( R.id.ratingBar );
        rb.setNumStars( 5 );
        rb.setStepSize( 1 );
        rb.setMax( 5 );
        rb.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged( RatingBar ratingBar, float rating, boolean fromUser ) {
                if ( rating == 5 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity_Oreo.this );
                    builder.setMessage( getText( R.string.thanksfor5stars ) + "\n\n" + getText( R.string.thanksfor5stars2 ) );
                    builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i ) {
                            directrate();
                        }
                    } );
                    builder.show();
                    ratedialog.dismiss();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity_Oreo.this );
                    builder.setMessage( R.string.thanksrate );

                    builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i ) {

                        }
                    } );
                    builder.show();
                    ratedialog.dismiss();
                }
            }
        } );
        ratedialog.show();
    }


    /**
     * The market: link needs a store app that handles it. If startActivity throws, the same page
     * is opened through the https Play Store URL instead, and a second failure is only printed.
     */
    private void directrate() {
        try {
            Uri uri = Uri.parse( "market://details?id=" + getPackageName() );
            Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( goToMarket );

        } catch ( Exception e ) {
            try {
                e.printStackTrace();
                Uri uri = Uri.parse( "https://play.google.com/store/apps/details?id=" + getPackageName() );
                Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
                startActivity( goToMarket );

            } catch ( Exception e1 ) {
                e1.printStackTrace();
            }
        }

    }



    /**
     * With ratingThreshold set to 0, checkRating shows the dialog after the first successful
     * clean. retryWindow is set to the same 150,000 ms it starts with.
     */
    private void setTesting() {
        ratingThreshold = 0;
        retryWindow = 150 * 1000;
    }

    /**
     * Shown once, 2.5 s after more than ratingThreshold cleans have succeeded. rateshowed is
     * stored before the dialog appears.
     */
    private void checkRating() {
        int count = prefs.getInt( "succcount", 0 );

        // Needs succcount above the threshold. With the default of 6, this means a count of 7,
        // which is reached after the sixth successful clean because the first launch already
        // stored 1.
        if ( count > ratingThreshold && !prefs.getBoolean( "rateshowed", false ) ) {
            try {
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            prefs.edit().putBoolean( "rateshowed", true ).apply();
                            showRateDialog();
                        } catch ( Exception e ) {

                        }
                    }
                }, 2500 );
            } catch ( Exception e ) {

            }
        }

    }

    /**
     * showView makes a view VISIBLE, and hideView makes it INVISIBLE. INVISIBLE keeps the view's
     * space in the layout, unlike the GONE used by the animations.
     */
    void showView( int id ) {
        findViewById( id ).setVisibility( View.VISIBLE );
    }

    void hideView( int id ) {
        findViewById( id ).setVisibility( View.INVISIBLE );
    }




    /**
     * Inflates one list row and fills in the app icon, the app name, and the formatted cache size
     * text.
     */
    View createCacheView( Cache c ) {
        View v = LayoutInflater.from( this ).inflate( R.layout.cache_item, null );
        ImageView icon = ButterKnife.findById( v, R.id.icon );
        TextView name = ButterKnife.findById( v, R.id.name );
        TextView size = ButterKnife.findById( v, R.id.size );
        icon.setImageDrawable( c.getIcon() );
        name.setText( c.getAppname() );
        size.setText( c.getCacheSizeText() );
        return v;
    }


    /**
     * The row view is created once per Cache and kept in it. Before a row is added again, it is
     * detached from any previous parent, because a view can have only one parent. Each row is
     * inserted at the top, and the headline is refreshed from totalCache.
     */
    void addCacheView( Cache cache ) {
        View v;
        if ( cache.getV() == null ) {
            v = createCacheView( cache );
        } else {
            v = cache.getV();
        }
        cache.setV( v );
        try {
            if ( v.getParent() != null ) {
                ViewGroup  parentView = ( ViewGroup ) v.getParent() ;
                parentView.removeView( v );
            }
        } catch ( Exception e ) {

        }
        list.addView( v, 0 );
        String cachesize = Formatter.formatFileSize( this, totalCache );
        sizeT.setText( cachesize );
    }

    /**
     * Looks for "package/CanonicalClassName" among the colon-separated entries of
     * ENABLED_ACCESSIBILITY_SERVICES, ignoring case. The list is checked only when
     * ACCESSIBILITY_ENABLED is 1. A missing setting leaves the flag at 0, and the method returns
     * false.
     */
    static boolean isAccessibilityEnabled( Context context, Class accService ) {
        int accessibilityEnabled = 0;
        final String service = context.getPackageName() + "/" + accService.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED );
        } catch ( Settings.SettingNotFoundException e ) {
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter( ':' );

        if ( accessibilityEnabled == 1 ) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES );
            if ( settingValue != null ) {
                mStringColonSplitter.setString( settingValue );
                while ( mStringColonSplitter.hasNext() ) {
                    String accessibilityService = mStringColonSplitter.next();

                    if ( accessibilityService.equalsIgnoreCase( service ) ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    Dialog teachPermissionDialog;
    Dialog teachManualDialog;
    /**
     * Shows the guide for enabling the accessibility service, using the on/off labels taken from
     * the Settings app when they can be found. Its OK button opens accessibility settings, which
     * also starts accEnableMonitor.
     */
    void showTeachPermission() {
        teachPermissionDialog = new Dialog( this, R.style.myBackgroundStyle );
        teachPermissionDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        View c = LayoutInflater.from( this ).inflate( R.layout.cache_teach_permission, null );
        teachPermissionDialog.setContentView( c );
        String offText = Util.getStringFromSettingsPack( this, "accessibility_feature_state_off" );
        String onText = Util.getStringFromSettingsPack( this, "accessibility_feature_state_on" );
        TextView offView = ( TextView ) c.findViewById( R.id.cache_off );
        if ( !TextUtils.isEmpty( offText ) ) {
            offView.setText( offText );
        }
        TextView onView = ( TextView ) c.findViewById( R.id.cache_on );
        if ( !TextUtils.isEmpty( onText ) ) {
            onView.setText( onText );
        }
        c.findViewById( R.id.cache_ok ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                openAccessibilitySettings();
                teachPermissionDialog.dismiss();
            }
        } );
        teachPermissionDialog.show();
    }

    /**
     * Overwrites the label only when the Settings app gives a non-empty string. Each replaceAll
     * takes a regular expression, and the first one removes every literal "^1" marker.
     */
    void setTextFromSettings( View c, int resId, String key ) {
        TextView t = ( TextView ) c.findViewById( resId );
        String s = Util.getStringFromSettingsPack( MainActivity_Oreo.this, key );
        if ( !TextUtils.isEmpty( s ) ) {
            s = s.replaceAll( "\\^1", "" );
            s = s.replaceAll( "^1", "" );
            s = s.replaceAll( "\\\\^1", "" );
            t.setText( s );
        }
    }

    /**
     * Shows the guide for clearing caches by hand, with its labels taken from the Settings app.
     * The explorer label is replaced only when the app's own storage_detail_explore string is
     * exactly "Explore". OK swaps the clean button for the rescan button.
     */
    void showTeachManual() {
        teachManualDialog = new Dialog( this, R.style.myBackgroundStyle );
        teachManualDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        View c = LayoutInflater.from( this ).inflate( R.layout.cache_teach_manual, null );
        teachManualDialog.setContentView( c );
        setTextFromSettings(c,R.id.cache_internal, "internal_storage" );
        setTextFromSettings(c,R.id.cache_others, "storage_detail_other" );
        setTextFromSettings(c,R.id.cache_cache, "storage_detail_cached" );
        CharSequence explorerS = getText( R.string.storage_detail_explore );
        if ( "Explore".equals( explorerS ) ) {
            setTextFromSettings(c,R.id.cache_explorer, "storage_detail_explore" );
        }

        setTextFromSettings(c,R.id.cache_confirm, "memory_clear_cache_message" );

        c.findViewById( R.id.cache_ok ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                hideView( R.id.cleanbuttonlayer );
                showView( R.id.rescanbuttonlayer );
                teachManualDialog.dismiss();
            }
        } );
        teachManualDialog.show();
    }

    private boolean isManualCleanTeached() {
        return prefs.getBoolean( "teachManual", false );
    }

    /**
     * The flag is stored once the guide has been shown. From then on, gotoManualClean only swaps
     * the buttons.
     */
    void teachManual() {
        showTeachManual();
        prefs.edit().putBoolean( "teachManual", true ).apply();
    }

    void teachPermission() {
        showTeachPermission();
    }

    final void gotoManualClean() {
        if ( isManualCleanTeached() ) {
            hideView( R.id.cleanbuttonlayer );
            showView( R.id.rescanbuttonlayer );
        } else {
            teachManual();
        }
    }

    private boolean isEnablePermissionTeached() {
        return false;
    }

    /**
     * isEnablePermissionTeached always returns false, so this method always shows the permission
     * guide instead of opening settings directly.
     */
    final void gotoEnableAccServicePermisson() {
        if ( isEnablePermissionTeached() ) {
            openAccessibilitySettings();
        } else {
            teachPermission();
        }
    }


    /**
     * Each call stops the previous monitor by setting its enabled flag, which ends that loop. A
     * new monitor then polls while the user is in settings.
     */
    void openAccessibilitySettings() {
        startActivity( new Intent( Settings.ACTION_ACCESSIBILITY_SETTINGS ) );
        if( accMonitor != null ) {
            accMonitor.enabled = true;
        }
        accMonitor = new accEnableMonitor();
        accMonitor.start();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // A result for request code 1 prepares a recheck sized by the current list.
        if ( requestCode == 1 ) {
            recheckCache();
        }
    }

    /**
     * Checks every 300 ms, for at most 5 * 60 * 1000 = 300,000 ms, whether the accessibility
     * Service is enabled. The first time it is, the monitor starts the cleaning run from this
     * background thread and stops polling.
     */
    class accEnableMonitor extends Thread {
        long startTime = System.currentTimeMillis();
        boolean enabled;
        @Override
        public void run() {
            super.run();
            while( !enabled && System.currentTimeMillis() - startTime <= 5 * 60 * 1000 ) {
                if( isAccessibilityEnabled( MainActivity_Oreo.this, Service.class ) ) {
                    enabled = true;
                    startCleanTask();
                }
                try {
                    Thread.sleep( 300 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }

        }


    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // An intent with the extra cleaned=true records a successful clean, sets the "autosucc"
        // flag, and shows the result screen.
        if( intent.getBooleanExtra( "cleaned", false ) ) {
            cleanSuccForM();
            prefs.edit().putBoolean( "autosucc", true ).apply();
            return;
        }


    }


    /**
     * Sets needRecheck and resets cleandnum. With no cached entries it returns early, and
     * recheckLevel keeps its old value. Otherwise 15 entries give level 2, and 25 entries give
     * level 3.
     */
    private void recheckCache() {
        cleandnum = 0;
        needRecheck = true;
        if ( caches == null ) {
            return;
        }
        if ( caches.size() == 0 ) {
            return;
        }

        if ( caches.size() >= 20 ) {
            recheckLevel = 3;
        } else if ( caches.size() >= 10 ) {
            recheckLevel = 2;
        } else {
            recheckLevel = 1;
        }
    }



    /**
     * Thread subclass whose run is called directly by getCache. It measures on the caller's
     * thread, and only on Android O or later.
     */
    class work extends Thread {
        PackageInfo info;

        public work( PackageInfo info ) {
            this.info = info;
        }

        @Override
        public void run() {
            if ( Util.isAndroidOorAbove() ) {
                measureCache( info, info.packageName );
            }
        }

    }

    /**
     * Cache bytes come from StorageStatsManager for the package on its own storage volume and for
     * the current user. Any failure leaves the size at 0 and is only printed. Every call is
     * counted as scanned whether or not it fails.
     */
    @RequiresApi( api = Build.VERSION_CODES.O )
    void measureCache( final PackageInfo packageInfo, String clearPack ) {

        StorageStatsManager storageStatsManager = ( StorageStatsManager ) getSystemService( Context.STORAGE_STATS_SERVICE );
        ApplicationInfo appInfo =  packageInfo.applicationInfo ;
        StorageStats stats = null;
        long cacheSize = 0;
        UserHandle myUserHandle = android.os.Process.myUserHandle();
        try {
            stats = storageStatsManager.queryStatsForPackage( appInfo.storageUuid, clearPack, myUserHandle );
            cacheSize = stats.getCacheBytes();

        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            scannedCount++;
            String appname = "";
            try {
                appname =packageInfo.applicationInfo.loadLabel( getPackageManager() ).toString();
            } catch ( Exception e ) {

            }
            // Caches of at most 1024 * 25 = 25,600 bytes are left out of the list and the total
            // while FILTER_SMALL_CACHE is set. For example, 20,000 bytes is skipped and 30,000
            // bytes is listed. Skipped packages still advance the progress.
            boolean small = cacheSize <= 1024 * 25 && CacheGetterOreo.FILTER_SMALL_CACHE;
            if ( !small ) {
                // The total, the list entry and the posted row are updated together under the
                // caches lock, the same list the UI thread sorts and renders.
                synchronized ( caches ) {
                    totalCache += cacheSize;
                    Drawable icon = packageInfo.applicationInfo.loadIcon( getPackageManager() );
                    final Cache cache = new Cache( this, appname, cacheSize, icon, clearPack,packageInfo.applicationInfo);
                    caches.add( cache );
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            addCacheView( cache );
                        }
                    } );
                }
            }
            Log.d( "p", "" + scannedCount );

            // Progress updates are posted at most once every 50 ms, but the last package always
            // posts one so the bar reaches 100%. For example, 37 of 150 shows 37 * 100 / 150 = 24
            // (integer division).
            if ( System.currentTimeMillis() - lastProgressTime > 50 || scannedCount == totalPackages ) {
                Log.d( "p", "" + scannedCount );
                lastProgressTime = System.currentTimeMillis();
                final String cappname = appname;

                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        appNameText.setText( cappname );
                        numT.setText( scannedCount + "/" + totalPackages );
                        progressBar.setProgress( scannedCount * 100  / totalPackages );
                    }
                } );
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            // Runs even when measuring throws, so latch.await in getCache cannot be left waiting
            // on this package.
            latch.countDown();
        }
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    void revealView( final View myView ) {
        try {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                int cx = myView.getWidth();
                int cy = myView.getHeight();
                float finalRadius = ( float ) Math.hypot( cx, cy );
                Animator anim =
                        ViewAnimationUtils.createCircularReveal( myView, cx, cy, 0, finalRadius );
                myView.setVisibility( View.VISIBLE );
                anim.setDuration( 800 );
                anim.setInterpolator( new AccelerateDecelerateInterpolator() );
                anim.start();
            } else {
                myView.setVisibility( View.VISIBLE );
                int cx = myView.getWidth();
                int cy = myView.getHeight();
                float finalRadius = ( float ) Math.hypot( cx, cy );
                SupportAnimator anim =
                        io.codetail.animation.ViewAnimationUtils.createCircularReveal( myView, cx, cy, 0, finalRadius );
                anim.setInterpolator( new AccelerateDecelerateInterpolator() );
                anim.setDuration( 800 );
                anim.start();
            }

        } catch ( Exception e ) {

        }
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    void hideWithAnimation( final View view, boolean wavelayout ) {
        try {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                TranslateAnimation anim = new TranslateAnimation( 0F, 0F, 0f, view.getHeight() );
                anim.setDuration( 800 );
                anim.setAnimationListener( new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart( Animation animation ) {

                    }

                    @Override
                    public void onAnimationEnd( Animation animation ) {
                        view.setVisibility( View.GONE );
                    }

                    @Override
                    public void onAnimationRepeat( Animation animation ) {

                    }
                } );

                view.startAnimation( anim );
                return;
            }
            int cx = view.getWidth();
            int cy = view.getHeight();
            float finalRadius = ( float ) Math.hypot( cx, cy );
            Animator anim =
                    ViewAnimationUtils.createCircularReveal( view, cx, cy, finalRadius, 0 );
            view.setVisibility( View.VISIBLE );
            anim.setDuration( 800 );
            anim.setInterpolator( new AccelerateDecelerateInterpolator() );
            anim.start();
            anim.addListener( new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd( Animator animation ) {
                    view.setVisibility( View.GONE );
                }
            } );

        }catch ( Exception e ) {

        }
    }

    /**
     * Inside retryWindow after the last successful clean, each call adds 1 to fscanretry2 and
     * returns true while the new value is below 4. Values 1, 2 and 3 return true, and 4 returns
     * false. cleanSuccForM resets the counter. With no stored success time, the time difference is
     * huge and the method returns false.
     */
    boolean shouldRetryScan() {
        int retry = prefs.getInt( "fscanretry2", 0 );
        if ( System.currentTimeMillis() - prefs.getLong( "lastcleansucc", -1 ) < retryWindow ) {
            int next = retry + 1;
            prefs.edit().putInt( "fscanretry2", next ).apply();
            return next < 4;
        }
        return false;
    }

    /**
     * Posts a check that runs 1.2 s later and tests interstitialShown.
     */
    void scheduleAdCheck() {
        removeAdListener();

        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if ( interstitialShown ) {
                    return;
                }
            }
        }, 1200 );
    }

    /**
     * Records a successful clean. It adds 1 to succcount, clears the retry counter, and stamps
     * lastcleansucc, which opens the retry window for the simulated scan. The static total is
     * zeroed, a rating prompt may be scheduled, and the success layer is revealed. The ongoing
     * notification is updated to 0 bytes.
     */
    private void cleanSuccForM() {

        int count = prefs.getInt( "succcount", 0 );
        count++;
        totalCache = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt( "succcount", count );
        editor.putInt( "fscanretry2", 0 );
        editor.putLong( "lastcleansucc", System.currentTimeMillis() );
        editor.apply();
        cleanSucc = true;
        try {
            checkRating();
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    findViewById( R.id.clean_succ_layer_m).setVisibility( View.VISIBLE );
                    findViewById( R.id.native_ad_layer_m).setVisibility( View.GONE );
                    revealView(  findViewById( R.id.aftercleanlayer_m) );
                    scheduleAdCheck();
                }
            } );
            BootReceiver.updateOngingNoti( this, 0 );
        } catch ( Exception e ) {
            e.printStackTrace();
        }


    }


    class dataListener extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted( String packageName, boolean succeeded ) {
        }
    }

    private void loadNativeAd() {

    }

    private void removeAdListener() {

    }



    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    void updateCleanState() {

    }

    /**
     * Receives the per-package completion broadcasts for one task. Only the action "end" + taskId
     * is accepted, so broadcasts from earlier tasks with other ids are ignored. The package name
     * is read from the "pack" extra, and a null intent gives an empty name.
     */
    class MyReceiver extends BroadcastReceiver {
        long taskId;

        MyReceiver( long taskId ) {
            this.taskId = taskId;
        }

        boolean isEndAction( String action ) {
            return ( "end" + taskId ).equals( action );
        }
        String packName( Intent intent ) {
            if( intent != null ) {
                return intent.getStringExtra( "pack" );
            }
            return "";
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            Log.d( logTag, "onReceive: " );
            // Registered without a handler, so onReceive runs on the main thread. onReceiveResult
            // and the Monitor's UI-thread check therefore never run at the same time.
            if ( intent != null && intent.getAction() != null ) {
                if ( isEndAction( intent.getAction() ) ) {
                    Log.d( logTag, "isMyAction: " );
                    if( cleanTask != null ) {
                        cleanTask.onReceiveResult( packName(intent) );
                    }
                }
            }
        }
    }

    /**
     * Matches only this task's "end" + taskId action.
     */
    class myFilter extends IntentFilter {
        public myFilter( long taskId ) {
            addAction( "end" + taskId );
        }
    }

    /**
     * Clears one package at a time. It opens the package's storage page in Settings, waits for the
     * matching broadcast, then moves on to the next pending package. A Monitor reopens the page if
     * no result arrives in time, up to maxRetries reopenings per package.
     */
    class CleanAppsCacheTask {
        List<String> pendingPackages = new ArrayList<>();
        long taskId;
        long lastUpdate = System.currentTimeMillis();
        List<String> processedPackages = new ArrayList<>();
        String currentPackage;
        int maxRetries = 3;

        int retryLeft = maxRetries;

        Monitor monitor;
        long waitTime = 5;
        long detailStartTime;
        long resultTime;

        CleanAppsCacheTask( List<String> pendingPackages ) {
            this.pendingPackages = pendingPackages;
        }

        void startTask() {
            if( pendingPackages == null ) {
                return;
            }
            if( pendingPackages.size() == 0 ) {
                return;
            }
            // The start time serves as a task id. It is unique to each run, and both Service and
            // the broadcast action carry it.
            taskId = System.currentTimeMillis();
            Service.enable();
            Service.setTaskID(taskId);
            // A receiver left from an earlier task is unregistered before the new one is
            // registered. Failures, such as one that is already unregistered, are only printed.
            if( receiver != null ) {
                try {
                    unregisterReceiver(receiver);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            receiver = new MyReceiver( taskId );
            myFilter filter = new myFilter( taskId );
            registerReceiver( receiver,filter );
            gotoAppDetails( pendingPackages.get( 0 ) );

        }

        /**
         * Unregisters this task's result receiver. It is called on restart, in onDestroy, and when
         * the last package is done.
         */
        void stopTask() {
            try {
                unregisterReceiver( receiver );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }



        /**
         * Saves every processed package under "processed" in the "oreo" preferences, each followed
         * by ";;;;". For example, a and b give "a;;;;b;;;;". The time of the update is stored with
         * the list.
         */
        private void updateFilter() {
            lastUpdate = System.currentTimeMillis();
            StringBuffer sb = new StringBuffer();
            for ( String s : processedPackages ) {
                if( !TextUtils.isEmpty( s ) ) {

                }
                sb.append( s + ";;;;" );
            }
            SharedPreferences prefs = getSharedPreferences( "oreo", MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString( "processed", sb.toString() );
            editor.putLong( "lastprocess", lastUpdate );
            editor.apply();
        }

        public void onReceiveResult( String packName ) {
            resultTime = System.currentTimeMillis();
            Log.d( logTag, "onReceiveResult: " + packName );
            // A result counts only if it names the package currently open. Late or repeated
            // results for other packages are ignored.
            if (TextUtils.isEmpty( packName ) || !packName.equals( currentPackage ) ) {
                return;
            }
            if( pendingPackages.indexOf( currentPackage ) != -1 ) {
                pendingPackages.remove( currentPackage );
                if( caches != null ) {
                    for( Cache c : caches ) {
                        if ( c != null  ) {
                            if( packName.equals( c.getPackageName() ) ) {
                                // The loop breaks right after removing the entry. Continuing a
                                // for-each loop after removing from the list would throw
                                // ConcurrentModificationException.
                                caches.remove( c );
                                processedPackages.add( c.getPackageName() );
                                updateFilter();
                                final View v = c.getV();
                                if( list != null ) {
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if( list.indexOfChild( v ) != -1 ) {
                                                    Log.d( logTag, "remove pack from list ui :" + currentPackage );
                                                    list.removeView( v );
                                                } else {
                                                    Log.d( logTag, "not in list ui :" + currentPackage );
                                                }
                                            } catch ( Exception e ) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } );
                                }
                                break;
                            }
                        }
                    }
                }
                // A successful package resets the retry budget. Each package gets its own
                // maxRetries reopenings.
                retryLeft = maxRetries;
                Log.d( logTag, "remove pack: " + currentPackage );

            } else {
                Log.e( logTag, "can't find pack:" + currentPackage  );
            }
            if( monitor != null ) {
                monitor.cancel();
            }

            if ( pendingPackages.size() > 0 ) {
                Service.enable();
                String nextPackage = pendingPackages.get( 0 );
                // The time the previous package took, from opening its page to its result, sets
                // the next Monitor timeout.
                waitTime = resultTime - detailStartTime;
                gotoAppDetails( nextPackage );
            } else {
                Log.d( "aaa", "cleanappcache task end " );
                stopTask();

                // After the last package, the success is recorded and the existing activity is
                // brought back to the front, instead of a new one being started.
                cleanSuccForM();
                Intent intent = new Intent( MainActivity_Oreo.this, MainActivity_Oreo.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                startActivity( intent );
            }

        }



        /**
         * Tells Service which package to act on, remembers when the page was opened, and opens
         * that app's details screen. The extras name the storage fragment to show and turn off
         * headers. Any older Monitor is cancelled, and a new one is started with a timeout based
         * on waitTime.
         */
        void gotoAppDetails( String packName ) {
            Log.d( logTag, "gotoAppsDetailsPage: " + packName );
            if( packName == null ) {
                return;
            }
            Service.enable();
            Service.packageName = packName;
            currentPackage = packName;
            detailStartTime = System.currentTimeMillis();
            Intent in = new Intent();
            in.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
            Uri packageUri = Uri.fromParts( "package", packName, null );
            in.putExtra( ":android:show_fragment", "com.android.settings.applications.AppStorageSettings" );
            in.putExtra( ":android:no_headers", true );
            in.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            in.setData( packageUri );
            startActivity( in );
            if( monitor != null ) {
                monitor.cancel();
            }
            monitor = new Monitor( packName );
            monitor.setWaitTime( waitTime );
            monitor.start();


            overridePendingTransition( 0, 0 );
        }
        /**
         * Waits after a details page is opened. If no result has cancelled it by then, it reopens
         * the same page. Cancelling does not interrupt the sleep; the monitor simply does nothing
         * when it wakes.
         */
        class Monitor extends Thread {
            String packageName;
            long duration = 7 * 1000;
            boolean cancelled;

            public Monitor( String packageName ) {
                this.packageName = packageName;
            }

            /**
             * duration = waitTime + 2000 ms, with exceptions at both ends. Waits below 7000 ms
             * give 7000 ms, so the initial waitTime of 5 ms gives 7000. Waits of 15000 ms or more
             * give 15000 ms. A 9000 ms wait gives 11000, and 14000 gives 16000.
             */
            public void setWaitTime( long waitTime ) {
                duration = waitTime + 2 * 1000;
                if( waitTime >= 15 * 1000 ) {
                    duration = 15 * 1000;
                }

                if( waitTime < 7 * 1000 ) {
                    duration = 7 * 1000;
                }
            }

            public void cancel() {
                cancelled = true;
            }

            @Override
            public void run() {
                super.run();
                Log.d( logTag , "start waiting " + duration  );
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Log.d( logTag, "run: wait processt=" + waitTime + "   wait =" + duration  );
                        // Displays the measured processing time and the chosen timeout as a short
                        // toast each time a monitor starts.
                        Toast.makeText( MainActivity_Oreo.this,"wait processt=" + waitTime + "   wait =" + duration ,Toast.LENGTH_SHORT ).show();
                    }
                } );
                try {
                    Thread.sleep( duration );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }

                // Checked on the UI thread, where results arrive, so a result that cancels this
                // monitor cannot slip in between the check and the reopening.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if( !cancelled ) {
                            // retryLeft starts at 3. The page is reopened while the decremented
                            // value stays at 0 or above, which allows three reopenings. The fourth
                            // timeout brings it to -1 and stops reopening.
                            --retryLeft;
                            if ( retryLeft >= 0 ) {
                                Log.d( logTag, "timeout re-goto details " );
                                gotoAppDetails( packageName );
                            }
                        }
                    }
                } );
            }
        }
    }

    /**
     * Simulates scan progress over the installed packages without measuring anything. It ends with
     * the rescan button, since no cache is listed.
     */
    class FScan extends Thread {
        int total = 0;
        int index = 0;
        List<PackageInfo> packages;
        FScan() {
            packages = getPackageManager().getInstalledPackages( 0 );
            total = packages.size();
        }


        @Override
        public void run() {
            super.run();
            // The progress moves in steps of total / 40. For 200 packages, the step is 5, the
            // indexes shown are 5 through 195, and the run takes about 39 steps of 35 ms each.
            // With no packages, the step is 0 and the loop does not run.
            double per = total / 2.0 / 20.0;
            double j = per;
            for( ; j < total ; j = j + per ) {
                index = (int) j;
                CharSequence appname = "";
                try {
                    appname = packages.get( index ).applicationInfo.loadLabel( getPackageManager() );
                } catch ( Exception e ) {
                }
                final CharSequence finalLabel = appname;
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            appNameText.setText( finalLabel );
                            numT.setText( index + "/" + total );
                            progressBar.setProgress( index * 100 / total );
                        } catch ( Exception e ) {

                        }
                    }
                } );
                try {
                    Thread.sleep( 35 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }

            }

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {
                        CharSequence appname = "";
                        try {
                            // With an empty package list, this lookup throws and the label stays
                            // empty, while the counter still shows "0/0" and the bar 100%.
                            appname = packages.get( packages.size() -1 ).applicationInfo.loadLabel( getPackageManager() );
                        } catch ( Exception e ) {
                        }
                        appNameText.setText( appname );
                        numT.setText( total + "/" + total );
                        progressBar.setProgress( 100 );


                        hideView( R.id.cleanbuttonlayer );
                        showView( R.id.rescanbuttonlayer );
                        findViewById( R.id.wavelayout ).setClickable( false );
                        hideWithAnimation( findViewById( R.id.wavelayout ), true );
                    }catch ( Exception e ){

                    }
                }
            } );
        }
    }
}
