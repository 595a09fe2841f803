/*
 * Scans the cache size of every installed package, lists the apps that hold cache, then steers the
 * user through clearing it, with ads placed around each step. A scan runs on a background thread:
 * getCache queries each package, and observer callbacks add Cache entries to the shared caches
 * list and count down scanLatch. Once the latch reaches zero, the list is sorted and redrawn on
 * the UI thread. Below Android M, cleaning calls freeStorageAndNotify through reflection. From M
 * on, it opens the system storage screen, either automatically through an accessibility service or
 * with manual instructions, and a recheck of cache sizes afterwards decides whether to show
 * success. Counters in the "settings" preferences track successes, rating prompts and short
 * fake-progress scans after a recent clean.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.AdStatusListener;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.BootReceiver;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.NativeContainer;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.NativeSingleLoader;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.Util;

import com.Cache;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.offerwall.ui.OfferWallAct;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mobi.sdk.ADSDK;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import io.codetail.animation.SupportAnimator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import waveview.library.WaveHelper;
import waveview.library.WaveView;

public class MainActivity extends AppCompatActivity {
    @BindView(R.id.gotosetting)
    ImageView gotosetting;
    @BindView(R.id.sizetext)
    TextView sizeT;
    @BindView(R.id.num)
    TextView numT;

    @BindView(R.id.list)
    LinearLayout list;
    /**
     * Scan results in the order they arrived. The list also serves as the lock that observer
     * callbacks hold while they update scannedCount, totalCache and the list itself. Every scan
     * path clears it first, and recheckCache iterates it after a manual clean.
     */
    ArrayList<Cache> caches=new ArrayList<>();

    CircularProgressBar progressBar;
    TextView appnameText;
    TextView loadingNumText;
    TextView loadingAppText;

    WaveHelper waveHelper;

    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 10;
    /**
     * Running sum, in bytes, of the cache counted in the current scan. It is reset to 0 when
     * getCache starts and on each clean success, and addCacheItem shows it as the formatted total.
     */
    public static long totalCache;

    boolean cleanSucceeded;
    SharedPreferences prefs;
    NativeContainer nativeContainer;
    NativeSingleLoader nativeLoader;
    NativeSingleLoader nativeLoaderMain;
    NativeContainer nativeContainerMain;
    Dialog cleanMethodDialog;
    Dialog teachPermissionDialog;
    Dialog teachManualDialog;
    /**
     * Packages reported so far. With totalPackages it drives the "n/total" text and the
     * percentage, e.g. 37 of 150 gives 37*100/150 = 24.
     */
    int scannedCount;
    int totalPackages;
    Handler handler=new Handler();
    /**
     * Time of the last progress refresh. Observers skip a refresh within 50 ms of it so the main
     * thread is not flooded with posts.
     */
    long lastUiUpdate;
    int screenHeight;
    int screenWidth;
    /**
     * Created in getCache with one count per installed package. Each package must count down
     * exactly once, whether its query succeeds, fails or returns early, or the scanning thread
     * waits forever.
     */
    CountDownLatch scanLatch;
    InterstitialAd adMobInterstitial;
    MoPubInterstitial mopubInterstitial;
    /**
     * Filled only when the MoPub interstitial reports it has loaded.
     */
    MoPubInterstitial mopubInterstitialLoaded;
    /**
     * Limits the AdMob interstitial to one showing per activity instance. showInterIfLoaded sets
     * it.
     */
    boolean interShown;
    /**
     * Preference key holding the time the offer-wall icon was first seen or last opened.
     */
    String appwallKey="appwall_t";
    boolean appwallClicked;
    int foundCount;
    /**
     * Set when clean() shows an interstitial first. onResume consumes it and opens the storage
     * screen once the user is back.
     */
    boolean cleanPending;
    /**
     * True while a scan is running. openInternalStorage clears it, so RecheckStatsObserver counts
     * shrunken caches only if no new scan began after the storage screen opened.
     */
    boolean rescanning;
    /**
     * Stamped in onStop and compared in onRestart to decide whether to rebuild the activity.
     */
    long lastStopTime;
    /**
     * Guards cleanSuccForM so that one recheck reports success at most once, however many packages
     * pass the threshold.
     */
    transient boolean recheckPending;
    long interval;
    /**
     * How many packages must show a smaller cache after a manual clean before it counts as a
     * success. recheckCache sets it from the list size.
     */
    int cleanThreshold;
    private int cleandnum;
    /**
     * Hidden PackageManager method, looked up by reflection in getCache and reused by checkwork
     * during rechecks.
     */
    private Method getPackageSizeInfo;
    /**
     * Six hours in milliseconds (21,600,000), used as the reminder interval when none has been
     * saved.
     */
    public final static long DEFAULT_REMINDER=1000*60*60*6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android O on, MainActivity_Oreo takes over before any ad or view setup here.
        if(Util.isAndroidOorAbove()){
            startActivity(new Intent(this,MainActivity_Oreo.class));
            finish();
            return;
        }

        // The ad SDK is started and muted before the layout is inflated, so ads loaded later in
        // onCreate start silent.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        MobileAds.setAppVolume(0);
        MobileAds.setAppMuted(true);
        // The "settings" file holds every counter this class reads: succcount, fscanretry2,
        // lastcleansucc, rateshowed, autosucc, teachManual and the offer-wall time.
        prefs=getSharedPreferences("settings",MODE_PRIVATE);
        setContentView(R.layout.cache_activity_main);
        initMopub();

        View.OnClickListener gotoProActivity=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,ProActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_top,R.anim.out_to_bottom);
            }
        };


        findViewById(R.id.probutton_after).setOnClickListener(gotoProActivity);
        findViewById(R.id.noad).setOnClickListener(gotoProActivity);
        findViewById(R.id.probutton_after_m).setOnClickListener(gotoProActivity);

        // Fills the @BindView fields. It must run before sizeT, list or numT are used below.
        ButterKnife.bind(this);
        progressBar= (CircularProgressBar) findViewById(R.id.progress);
        // setupWave also calls readScreenSize, so screenHeight is set before the check on
        // succcount a few lines down reads it.
        setupWave();
        appnameText= (TextView) findViewById(R.id.appname);
        numT= (TextView) findViewById(R.id.num);
        // hideView uses INVISIBLE, so both after-clean layers keep their layout space and can
        // later be revealed with a circular animation.
        hideView(R.id.aftercleanlayer);
        hideView(R.id.aftercleanlayer_m);

        initDuAd();

        // On the very first launch succcount is 0, so no ads are loaded. The value is bumped to 1
        // below, so the next launch loads them.
        int succcount=prefs.getInt("succcount",0);
        if(succcount>0){
            // The full native ad is loaded only on screens at least 500 px tall; the interstitial
            // loads regardless.
            if(screenHeight>=500)
                loadNativeAd();
            loadInterAD();
        }

        // Starts the first scan from the loading page. It runs before succcount is written, so the
        // first-run check above is unaffected.
        startInitialScan();
        SharedPreferences.Editor editor=prefs.edit();
        if(succcount==0){
            editor.putInt("succcount",succcount+1);
            editor.apply();
        }
        View.OnClickListener offerWallListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOfferWall();
            }
        };
        findViewById(R.id.appwall).setOnClickListener(offerWallListener);
        findViewById(R.id.appwall_after).setOnClickListener(offerWallListener);
        findViewById(R.id.appwall_after_m).setOnClickListener(offerWallListener);
        findViewById(R.id.rescanbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three rescan buttons share lastRescanTime, so taps less than 800 ms apart on
                // any of them start only one scan.
                if((System.currentTimeMillis()-lastRescanTime)<800){
                    return;
                }
                lastRescanTime=System.currentTimeMillis();
               restartScan();
            }
        });

        findViewById(R.id.rescanbutton_after).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((System.currentTimeMillis()-lastRescanTime)<800){
                    return;
                }
                lastRescanTime=System.currentTimeMillis();
                rescan();
            }
        });

        findViewById(R.id.rescanbutton_after_m).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((System.currentTimeMillis()-lastRescanTime)<800){
                    return;
                }
                lastRescanTime=System.currentTimeMillis();
                rescan();
            }
        });

        // On the first call shouldShowAppwall records the current time and answers yes. After that
        // the icon reappears 36 hours past the stored time, unless it was clicked in this
        // instance.
        if(shouldShowAppwall()){
            updateAppwall();
        }
        else{
            ImageView appwall= (ImageView) findViewById(R.id.appwall);
            ImageView appwallAfter= (ImageView) findViewById(R.id.appwall_after);
            ImageView appwallAfterM= (ImageView) findViewById(R.id.appwall_after_m);
            appwall.setVisibility(View.GONE);
            appwallAfter.setVisibility(View.GONE);
            appwallAfterM.setVisibility(View.GONE);
        }

    }

    /**
     * The MoPub interstitial is destroyed while catching both Exception and Error, so a failure
     * inside the SDK cannot stop super.onDestroy from running.
     */
    protected void onDestroy() {
        try{

            if(mopubInterstitial!=null)
                mopubInterstitial.destroy();
        }
        catch (Exception | Error e){

        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }





    /**
     * Builds a MoPub interstitial and starts loading it. Only the load callback acts, keeping the
     * ready instance in mopubInterstitialLoaded.
     */
    private void loadMopub(){
        mopubInterstitial=new MoPubInterstitial(this,"YOUR_MOPUB_INTERSTITIAL_ID");
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                mopubInterstitialLoaded=interstitial;
                Log.d("aaa","mopub onInterstitialLoaded");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d("aaa","mopub fail"+errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });

        mopubInterstitial.load();
    }
    /**
     * Starts the ADSDK helper and the MoPub SDK. Initialization finishes asynchronously, and the
     * callback only logs.
     */
    private void initMopub() {
        ADSDK.getInstance(getApplicationContext()).init();
        SdkConfiguration sdkConfiguration=new SdkConfiguration.Builder("YOUR_MOPUB_SDK_AD_UNIT_ID").build();
        MoPub.initializeSdk(this, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d("aaa","mopub inited");
            }
        });
    }

    /**
     * Stores the display size in pixels. showWaveLayout and the 500 px ad check depend on it.
     */
    void readScreenSize(){
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
        System.out.println("heigth : "+dm.heightPixels);
        System.out.println("width : "+dm.widthPixels);
    }

    /**
     * Prepares two native ad slots: one inflated as a row for the cache list, and one bound to the
     * existing after-clean layer.
     */
    private void loadNativeAd(){
        nativeContainer=new NativeContainer(this,R.layout.cache_ad,R.id.icon,R.id.name,0,R.id.cta,R.id.adchoiceContainer);
        nativeLoader=new NativeSingleLoader(this,nativeContainer,false,"YOUR_FB_PLACEMENT_ID_1","", 140810);
        // From M on, cleaning finishes in the aftercleanlayer_m variant, so the after-clean ad
        // must bind to the matching layer.
        boolean isAboveM= Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
        NativeContainer nativeContainerMainTemp;
        if(!isAboveM){
            nativeContainerMainTemp=new NativeContainer(findViewById(R.id.native_ad_layer),R.id.icon,R.id.name,R.id.cover,R.id.cta,R.id.adchoiceContainer);
        }
        else{
            nativeContainerMainTemp=new NativeContainer(findViewById(R.id.native_ad_layer_m),R.id.icon,R.id.name,R.id.cover,R.id.cta,R.id.adchoiceContainer);
        }
        nativeContainerMain=nativeContainerMainTemp;
        nativeLoaderMain=new NativeSingleLoader(this,nativeContainerMain,true,"YOUR_FB_PLACEMENT_ID_2","",140811);


        // The loads are posted with a 1 ms delay so they start after onCreate has returned, not
        // during it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nativeLoader.loadNative();
                nativeLoaderMain.loadNative();
            }
        },1);
    }
    @SuppressLint("NewApi")
    protected void onRestart() {
        Log.d("p","Restart");
        super.onRestart();
        // After a stop of five minutes or more (300,000 ms), the activity is rebuilt. onCreate
        // then runs again and starts a fresh scan.
        if(System.currentTimeMillis()-lastStopTime>=1000*60*5){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();

                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    }

    protected void onStop() {
        super.onStop();
        MoPub.onStop(this);
        // The stop time is recorded for onRestart. The native ad listeners are dropped so no ad
        // callback reaches views while the activity is stopped.
        lastStopTime=System.currentTimeMillis();
        removeAdListener();
    }

    /**
     * Opening the wall stores the time with commit(), which writes synchronously, and marks it
     * clicked. updateAppwall then swaps the icons back to their plain versions before the wall
     * opens.
     */
    void openOfferWall(){
        prefs.edit().putLong(appwallKey,System.currentTimeMillis()).commit();
        appwallClicked=true;
        updateAppwall();
        Intent intent = new Intent(this, OfferWallAct.class);
        Bundle bundle = new Bundle();
        // Extras passed to the offer-wall screen: a placement id plus tab colours and a title.
        bundle.putInt("pid", 140809);
        bundle.putString("KEY_TAB_BACKGROUND_COLOR", "#2f2f2f");//Tab选项栏背景色
        bundle.putString("KEY_TAB_INDICATOR_COLOR", "#ffffff");//Tab选项栏指示器颜色
        bundle.putString("KEY_TAB_TEXT_COLOR", "#ffffff");//Tab选项栏文字颜色
        bundle.putString("KEY_TITLE", getText(R.string.featuredapps).toString());//标题名称
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    private void updateAppwall() {
        // Called once shouldShowAppwall() said yes, or after a click: asking it again would, on
        // the first run, read the time it has just stored and answer no.
        boolean shoulshow=!appwallClicked;
        ImageView appwall= (ImageView) findViewById(R.id.appwall);
        // While the wall has not been clicked in this instance, the "_p" drawables are shown on
        // the three offer-wall icons; otherwise the plain ones are.
        appwall.setImageResource(shoulshow?R.drawable.cache_gift_white_p:R.drawable.cache_gift_white);
        ImageView appwallAfter= (ImageView) findViewById(R.id.appwall_after);
        ImageView appwallAfterM= (ImageView) findViewById(R.id.appwall_after_m);
        appwallAfter.setImageResource(shoulshow?R.drawable.cache_gift_black_p:R.drawable.cache_gift_black);
        appwallAfterM.setImageResource(shoulshow?R.drawable.cache_gift_black_p:R.drawable.cache_gift_black);
    }

    boolean shouldShowAppwall() {
        // A click in this instance hides the icon until the activity is recreated.
        if(appwallClicked)return false;
        long t=prefs.getLong(appwallKey,-1);
        if(t==-1){
            prefs.edit().putLong(appwallKey,System.currentTimeMillis()).commit();
            return true;
        }
        // 1000*3600*36 is 129,600,000 ms, or 36 hours. It still fits in an int before the
        // comparison widens it to long.
        if(System.currentTimeMillis()-t>1000*3600*36*1){
            return true;
        }
        return false;
    }

    void initDuAd() {
        // The ad network is configured with the text of the bd.json asset. If reading fails, that
        // text is empty or partial.
        DuAdNetwork.init(this, getConfigJSON(this));
    }

    /**
     * Closes the stream, ignores any IOException, and does nothing on null.
     */
    private void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }

    }
    /**
     * Copies the asset into memory in 4 KB chunks and returns it decoded with the platform default
     * charset. If an IOException occurs mid-read, it returns whatever was read up to that point.
     */
    private String getConfigJSON(Context context) {
        BufferedInputStream input = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        boolean unfinished = false;

        int read;
        try {
            unfinished = true;
            input = new BufferedInputStream(context.getAssets().open("bd.json"));

            // read() returns -1 at the end of the stream, which ends the loop; each positive count
            // is copied as it arrives.
            while((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }

            unfinished = false;
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());
            unfinished = false;
        } finally {
            // The unfinished flag is cleared on both the success path and the IOException path, so
            // this branch closes the stream only if some other throwable escaped the try.
            if(unfinished) {
                this.closeQuietly(input);
            }
        }

        // The stream is closed here on the normal and IOException paths. closeQuietly tolerates a
        // null input when the asset could not be opened.
        this.closeQuietly(input);
        return output.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }




    /**
     * Re-arms the reminder through BootReceiver, using the interval stored under "inteval" or six
     * hours.
     */
    private void processAlarm() {
        SharedPreferences prefs=getSharedPreferences("settings",MODE_PRIVATE);
        interval=prefs.getLong("inteval",DEFAULT_REMINDER);
        BootReceiver.updateNotifySettings(this,interval);
    }

    /**
     * Detaches both native loaders' listeners. It is called before each scan, clean and
     * after-clean ad, and in onStop, so a pending ad result does not act on stale state.
     */
    private void removeAdListener(){
        if(nativeLoader!=null)
            nativeLoader.removeListener();
        if(nativeLoaderMain!=null)
            nativeLoaderMain.removeListener();
    }

    /**
     * Shared by the three rescan click handlers for the 800 ms double-tap guard.
     */
    private long lastRescanTime;
    /**
     * Rescan from the after-clean screen. State is reset at once and the success layer is animated
     * away; the scan itself starts on a worker thread.
     */
    private void rescan() {

        rescanning=true;
        removeAdListener();
        scannedCount=0;
        caches.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the layer variant used by this API level was revealed, so only that one is
                // animated out.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    animateRevealOut(findViewById(R.id.aftercleanlayer_m),false);
                }
                else{
                    animateRevealOut(findViewById(R.id.aftercleanlayer),false);
                }
                hideView(R.id.rescanbuttonlayer);
                hideView(R.id.cleanbuttonlayer);
                progressBar.setProgress(0);
                appnameText.setText("");
                numT.setText("");
                sizeT.setText("0 KB");
                list.removeAllViews();
            }
        });
        new Thread(){
            @Override
            public void run() {
                try {
                    // The 800 ms pause matches the reveal-out animation, so the wave layout slides
                    // in after the success layer is gone.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            showWaveLayout();
                        }
                        catch (Exception e){

                        }
                    }
                });
                // Within the retry window after a recent clean, the simulated FScan runs instead
                // of a real query. It ends with no results and shows only the rescan button.
                if(shouldRetryScan()){
                    startFScan(false);
                }
                else{
                    try {
                        // getCache blocks this worker thread until every package has reported. The
                        // catch for any Exception keeps a failure from ending the thread silently
                        // with an uncaught error.
                        getCache(false);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e){

                    }
                }
            }
        }.start();
    }

    /**
     * fscan progress runs on its own thread. loadingPage decides whether it ends by leaving the
     * loading page or by animating the wave layout out.
     */
    void startFScan(boolean loadingPage){
        Log.d("aaa","fscan");

        new FScan(loadingPage).start();
    }

    /**
     * The loading-page views are looked up on first use and then reused.
     */
    void setLoadingText(String num,String app){
        if(loadingNumText==null){
            loadingNumText= (TextView) findViewById(R.id.loading_num);
            loadingAppText= (TextView) findViewById(R.id.loading_app);
        }
        loadingNumText.setText(num);
        loadingAppText.setText(app);
    }
    /**
     * First scan of a launch. It shows the full-screen loading page instead of the wave layout.
     */
    void startInitialScan(){
        rescanning=true;
        scannedCount=0;
        caches.clear();
        findViewById(R.id.mainpage).setVisibility(View.GONE);
        findViewById(R.id.loadingpage).setVisibility(View.VISIBLE);
        setLoadingText("","");
        hideView(R.id.aftercleanlayer);
        hideView(R.id.aftercleanlayer_m);
        list.removeAllViews();
        // getCache waits on a latch, so it must not run on the main thread.
        new Thread(){
            @Override
            public void run() {
                if(shouldRetryScan()){
                    startFScan(true);
                }
                else{
                    try {
                        getCache(true);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Rescan from the main page. It differs from rescan() only in that no after-clean layer needs
     * to be animated away first, so the wave appears immediately.
     */
    void restartScan(){
        rescanning=true;
        scannedCount=0;
        caches.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideView(R.id.aftercleanlayer);
                    hideView(R.id.aftercleanlayer_m);
                    appnameText.setText("");
                    numT.setText("");
                    sizeT.setText("0 KB");
                    list.removeAllViews();
                    progressBar.setProgress(0);
                    showWaveLayout();
                }
                catch (Exception e){

                }

            }
        });
        new Thread(){
            @Override
            public void run() {
                if(shouldRetryScan()){
                    startFScan(false);
                }
                else{
                    try {
                        getCache(false);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Slides the wave layout up from 60% of the screen height over one second; on a 1920 px tall
     * screen it starts 1152 px down. It is made clickable so touches do not pass to the views
     * beneath.
     */
    void showWaveLayout(){
        View wavelayout=findViewById(R.id.wavelayout);
        wavelayout.setVisibility(View.VISIBLE);
        wavelayout.setClickable(true);
        ObjectAnimator animator = ObjectAnimator.ofFloat(wavelayout, "translationY", screenHeight*.6f, 0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * The WaveHelper receives the screen size, so readScreenSize has to run first. The second
     * setBorder call leaves the wave with no border.
     */
    void setupWave(){
        readScreenSize();

        WaveView waveView= (WaveView) findViewById(R.id.wave);
        waveView.setBorder(mBorderWidth, mBorderColor);
        waveHelper = new WaveHelper(waveView,screenWidth,screenHeight);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setBorder(0, 0);
        waveView.setWaveColor(
                Color.parseColor("#99ffffff"),
                Color.parseColor("#ffffff"));
    }

    /**
     * Divides by display density and truncates, e.g. 301 px at density 2.0 gives 150.
     */
    private int convertPixelToDp(int pixel){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dp = pixel / displayMetrics.density;
        return (int) dp;
    }

    /**
     * Real scan. It resets the totals, queries every installed package, waits until each has
     * reported, then builds the result UI on the main thread. It throws NoSuchMethodException if
     * the hidden size method is absent.
     */
    public void getCache(boolean loadingPage) throws NoSuchMethodException {
        foundCount=0;
        totalCache=0;

        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        int size=packages.size();
        totalPackages=size;
        // One count per package. The latch is replaced on every scan, so callbacks from an older
        // scan count down their own copy only if they read the field before it was replaced.
        scanLatch=new CountDownLatch(size);

        // getPackageSizeInfo is not public API, so it is fetched by reflection and kept for the
        // rechecks that follow a manual clean.
        getPackageSizeInfo = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        getPackageSizeInfo.setAccessible(true);


        for (PackageInfo info : packages) {
            // run() is called directly rather than start(), so each work object runs on this
            // thread one after another. On the reflective path, the results still arrive
            // asynchronously through the observers.
            new work(info).run();
        }
        try {
            // Returns once every package has counted down, either from its observer's finally
            // block or from a failed invoke.
            scanLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        processAlarm();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With cache found, the clean button replaces the rescan button; with none,
                    // the rescan button is shown instead.
                    showView(R.id.noadbuttonlayer);
                    if(totalCache>0){
                        hideView(R.id.rescanbuttonlayer);
                        showView(R.id.cleanbuttonlayer);
                    }
                    else{
                        hideView(R.id.cleanbuttonlayer);
                        showView(R.id.rescanbuttonlayer);
                    }
                    showView(R.id.noadbuttonlayer);
                    showView(R.id.noadlayer);
                    onScanFinished();

                    // A scan started from the main page ends by collapsing the wave layout. The
                    // initial scan instead swaps the loading page for the main page and tries the
                    // interstitial.
                    if(!loadingPage){
                        findViewById(R.id.wavelayout).setClickable(false);
                        animateRevealOut(findViewById(R.id.wavelayout),true);
                    }
                    else{
                        showInterIfLoaded();
                        findViewById(R.id.loadingpage).setVisibility(View.GONE);
                        findViewById(R.id.mainpage).setVisibility(View.VISIBLE);
                        findViewById(R.id.wavelayout).setVisibility(View.GONE);
                    }
                    // The rows added one by one during the scan are discarded and re-added in
                    // sorted order.
                    sortCaches();
                    list.removeAllViews();
                    for(Cache cache:caches){
                        addCacheItem(cache);
                    }
                    // When rows exist and a native loader was created, the ad row is inserted at
                    // index 0, above all the cache rows, once the ad is ready.
                    if(caches.size()>0&&nativeLoader!=null){
                        nativeLoader.show(new AdStatusListener() {
                            @Override
                            public void ifAdReady() {
                                nativeContainer.getNativeViewAll().setVisibility(View.VISIBLE);
                                list.addView(nativeContainer.getNativeViewAll(),0);
                            }
                        });
                    }
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * Sorts ascending by cache size. Because addCacheItem inserts each row at index 0, the largest
     * cache ends up at the top of the list; sizes 5, 40 and 12 KB display as 40, 12, 5.
     */
    private void sortCaches() {
        Collections.sort(caches, new Comparator<Cache>() {
            @Override
            public int compare(final Cache object1, final Cache object2) {
                // Orders entries from smallest to largest.
                return Long.compare(object1.getCachesize(),object2.getCachesize());
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void onScanFinished(){


    }

    /**
     * Queries one package's cache size. A Thread subclass, but getCache and recheck call run()
     * directly.
     */
    class work extends Thread{
        PackageInfo info;
        public work(PackageInfo info){
            this.info=info;
        }

        @Override
        public void run() {
            PackageManager pm =  getPackageManager();
            Object[] args = new Object[] { info.packageName, new CacheStatsObserver("",info, info.applicationInfo.packageName) };

            // Below O the hidden method reports through CacheStatsObserver. From O on,
            // StorageStatsManager answers synchronously in queryCacheSize.
            if (!Util.isAndroidOorAbove()) {
                try {
                    getPackageSizeInfo.invoke(pm, args);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    scanLatch.countDown();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    scanLatch.countDown();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    scanLatch.countDown();
                }
            }
            else{
                queryCacheSize(info,info.packageName);
            }


        }
    }

    /**
     * Receives one package's stats, records it if it holds enough cache, refreshes progress, and
     * always counts down scanLatch in its finally block.
     */
    class CacheStatsObserver extends IPackageStatsObserver.Stub {
        Drawable icon;
        String label;
        PackageInfo info;
        String packageName;

        public CacheStatsObserver(String label,PackageInfo info,String packageName){
            this.label=label;
            this.info=info;
            this.packageName=packageName;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            Log.d("p",""+pStats);
            Log.d("p",""+pStats.cacheSize);
            try {
                // Callbacks can arrive on binder threads, so the counter is raised under the
                // list's lock.
                synchronized (caches){
                    scannedCount++;
                }
                String appLabel="";
                try{
                    appLabel=info.applicationInfo.loadLabel(getPackageManager()).toString();
                }catch (Exception e){

                }
                label=appLabel;
                // fallbackMode is false unless changed, so the normal path is the real size check
                // below.
                if(!fallbackMode){
                    if(pStats.cacheSize>0){
                        long cacheSize=pStats.cacheSize;
                        // from API 17 on, caches of at most 26 KB are not counted
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1&&cacheSize<=26624L){
                            cacheSize=0;
                        }
                        // Only the counted value enters totalCache, while the Cache entry keeps
                        // the raw pStats.cacheSize.
                        if(cacheSize>0){
                            synchronized (caches){
                                totalCache+=cacheSize;
                                icon=info.applicationInfo.loadIcon(getPackageManager());
                                final Cache cache=new Cache(MainActivity.this,appLabel,pStats.cacheSize,icon,packageName,info.applicationInfo);
                                caches.add(cache);
                                // Each qualifying app's row appears on screen while the scan is
                                // still running; getCache redraws the list in order at the end.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addCacheItem(cache);
                                    }
                                });
                            }
                        }
                    }
                    Log.d("p",""+scannedCount);
                    // Progress is refreshed at most once per 50 ms, except for the last package,
                    // which always refreshes so the display ends at total/total. The early return
                    // still passes through finally, so the latch is counted down.
                    if(System.currentTimeMillis()-lastUiUpdate<=50&&scannedCount!=totalPackages){
                        return;
                    }
                    Log.d("p",""+scannedCount);
                    lastUiUpdate=System.currentTimeMillis();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingText(scannedCount+"/"+totalPackages,label);
                            appnameText.setText(label);
                            numT.setText(scannedCount+"/"+totalPackages);
                            // Integer percentage: 75 of 200 packages gives 7500/200 = 37.
                            progressBar.setProgress(scannedCount*100/totalPackages);
                        }
                    });
                    return;
                }
                // Fallback path: the package name is matched against the keywords. Each match adds
                // an entry labelled "Facebook" sized by presetSizesKb at the same index, in KB
                // times 1024. Only the first six sizes line up with keywords.
                label=pStats.packageName;
                String[] keywords={"gal","fg","angry","chrome","youtube","bazinga.emo"};
                long[] presetSizesKb={13684L,4935L,1239L,33914L,19210L,4679L,6246L,16L,106L,146L,676L,112L,10L,64L,224L};
                for(int i=0;i<keywords.length;i++){
                    // Labels starting with "market upda", "mess" or "market feed" are excluded
                    // even when a keyword matches.
                    if(label.toLowerCase().contains(keywords[i])&&!label.toLowerCase().startsWith("market upda")
                            &&!label.toLowerCase().startsWith("mess")
                            &&!label.toLowerCase().startsWith("market feed")){
                        icon=info.applicationInfo.loadIcon(getPackageManager());
                        synchronized (caches){
                            caches.add(new Cache(MainActivity.this,"Facebook",presetSizesKb[i]*1024L,icon,packageName,info.applicationInfo));
                            totalCache+=presetSizesKb[i]*1024L;
                            Log.d("aaa","totalCache"+totalCache);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                return;
            } finally {
                // Runs on every path, including the early returns above, so each package counts
                // down exactly once.
                scanLatch.countDown();
            }
        }
    }

    /**
     * From Android O on, asks StorageStatsManager for the package's cache on its own storage
     * volume. Lookup or I/O failures count as 0 bytes.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void queryCacheSize(PackageInfo info,String packageName){
        StorageStatsManager statsManager= (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
        ApplicationInfo applicationInfo=info.applicationInfo;
        UserHandle user=android.os.Process.myUserHandle();
        long cacheBytes;
        try {
            cacheBytes=statsManager.queryStatsForPackage(applicationInfo.storageUuid,packageName,user).getCacheBytes();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            cacheBytes=0;
        } catch (IOException e) {
            e.printStackTrace();
            cacheBytes=0;
        }
        try {
            scannedCount++;
            String label="";
            try{
                label=info.applicationInfo.loadLabel(getPackageManager()).toString();
            }catch (Exception e){

            }
            if(cacheBytes>0){
                long counted;
                // from API 17 on, caches of at most 26 KB are not counted
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1&&cacheBytes<=26624L){
                    counted=0;
                }
                else{
                    counted=cacheBytes;
                }
                if(counted>0){
                    synchronized (caches){
                        totalCache+=counted;
                        Drawable icon=info.applicationInfo.loadIcon(getPackageManager());
                        // As in the observer, the entry keeps the raw byte count even though
                        // totalCache only receives sizes above the 26 KB cut.
                        final Cache cache=new Cache(this,label,cacheBytes,icon,packageName,info.applicationInfo);
                        caches.add(cache);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addCacheItem(cache);
                            }
                        });
                    }
                }
            }
            Log.d("p",""+scannedCount);
            // The same throttle as the observer, written as its positive condition: refresh after
            // 50 ms or on the last package.
            if(System.currentTimeMillis()-lastUiUpdate>50||scannedCount==totalPackages){
                Log.d("p",""+scannedCount);
                lastUiUpdate=System.currentTimeMillis();
                final String appLabel=label;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        appnameText.setText(appLabel);
                        numT.setText(scannedCount+"/"+totalPackages);
                        progressBar.setProgress(scannedCount*100/totalPackages);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // This method is reached synchronously from work.run, so the latch is counted down
            // here rather than by a callback.
            scanLatch.countDown();
        }
    }

    /**
     * Simulated scan used shortly after a clean. It steps a progress display through the package
     * list for about 1.4 s, then ends with no results and only the rescan button.
     */
    class FScan extends Thread {
        int index=0;
        /**
         * Field initializers run when FScan is constructed, on the thread that calls startFScan,
         * so the package list is read there.
         */
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        int total=packages.size();
        boolean fromLoading;

        public FScan(boolean fromLoading){
            this.fromLoading=fromLoading;
        }

        @Override
        public void run() {
            super.run();
            // The step is total/40, giving 39 ticks whatever the count. With 80 packages it is 2,
            // so index runs 2, 4, …, 78.
            double per=(total/2.0)/20;
            for(double i=per;i<total;i+=per){
                index=(int) i;
                CharSequence label="";
                try{
                    label=packages.get(index).applicationInfo.loadLabel(getPackageManager());
                }catch (Exception e){

                }
                final CharSequence finalLabel = label;
                // The posted runnable reads the index field when it runs, so the number shown is
                // whatever the loop has reached by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            appnameText.setText(finalLabel);
                            numT.setText(index+"/"+total);
                            if(finalLabel!=null)
                                setLoadingText(index+"/"+total,(String) finalLabel);
                            progressBar.setProgress(index*100/total);
                        }
                        catch (Exception e){

                        }
                    }
                });
                try {
                    // 39 ticks of 35 ms give roughly 1.4 s of progress.
                    Thread.sleep(35);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }



            // The last package's label and 100% are shown, the clean button is hidden and the
            // rescan button is shown, because this path finds no cache.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        CharSequence label="";
                        try{
                            label=packages.get(packages.size()-1).applicationInfo.loadLabel(getPackageManager());
                        }catch (Exception e){

                        }
                        appnameText.setText(label);
                        numT.setText(total+"/"+total);
                        progressBar.setProgress(100);
                        hideView(R.id.cleanbuttonlayer);
                        hideView(R.id.noadbuttonlayer);
                        showView(R.id.noadbuttonlayer);
                        showView(R.id.noadlayer);
                        showView(R.id.rescanbuttonlayer);
                        if(!fromLoading){
                            findViewById(R.id.wavelayout).setClickable(false);
                            animateRevealOut(findViewById(R.id.wavelayout),true);
                        }
                        else{
                            showInterIfLoaded();
                            findViewById(R.id.loadingpage).setVisibility(View.GONE);
                            findViewById(R.id.mainpage).setVisibility(View.VISIBLE);
                            findViewById(R.id.wavelayout).setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e){
                    }
                }
            });


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(this);
        // The wave animation restarts whenever the activity comes to the front.
        if(waveHelper!=null)waveHelper.start();

        // An interstitial shown by clean() has been closed once the activity resumes, so the
        // deferred storage screen opens now.
        if(cleanPending){
            cleanPending=false;
            openInternalStorage(false);
        }
    }

    @OnClick(R.id.gotosetting)
    void gotoSettings(){
        Intent intent=new Intent(this,SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
    /**
     * From M on, cleaning is done in system settings: directly when the accessibility service is
     * on and an automatic clean has already succeeded, otherwise through the method chooser. Below
     * M the hidden free-storage call runs in the background.
     */
    @OnClick(R.id.cleanbutton)
    void clean(){
        removeAdListener();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(isAccessibilityServiceEnabled(this,Service.class)&&prefs.getBoolean("autosucc",false)){
                // If the interstitial appears, opening settings waits for onResume; otherwise
                // settings opens at once.
                if(showInterIfLoaded()){
                    cleanPending=true;
                }
                else{
                    openInternalStorage(false);
                }
            }
            else{
                showCleanMethodDialog();
                showInterIfLoaded();
            }
        }
        else{
            showInterIfLoaded();
            // The call runs on its own thread, and success is shown right away without waiting for
            // it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    clearCache(MainActivity.this);
                }
            }).start();
            onCleanSucceeded();
        }
    }

    /**
     * Shows the AdMob interstitial only if it has loaded and none has been shown in this instance.
     * Returns whether it was shown, which callers use to defer the next screen.
     */
    boolean showInterIfLoaded() {

        if(!interShown&&adMobInterstitial!=null&&adMobInterstitial.isLoaded()){
            interShown=true;
            adMobInterstitial.show();
            return true;
        }
        return false;
    }

    /**
     * Creates and starts loading the AdMob interstitial. The listener only logs, and
     * showInterIfLoaded checks isLoaded() later.
     */
    private void loadInterAD(){
        adMobInterstitial=new InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        adMobInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.d("aaa","admob");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("aaa","admob fail");
            }
        });


        AdRequest adRequest= new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        adMobInterstitial.loadAd(adRequest);
    }
    /**
     * Asks the system, through the hidden freeStorageAndNotify, to free the requested amount of
     * storage. Any reflection or invocation failure is caught and only printed. Synchronized so
     * overlapping calls run one at a time.
     */
    public synchronized void clearCache(Context context) {

        Method freeStorageAndNotify = null;
        try {
            freeStorageAndNotify = Class.forName("android.content.pm.PackageManager").getMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            File path = Environment.getDataDirectory();
            // 214,748,364,800 bytes is 200 GiB. The request is the larger of this and the data
            // partition's total size, so it always exceeds what the partition holds.
            long size = 214748364800L;
            if (path != null) {
                StatFs stats = new StatFs(path.getPath());
                // The (long) cast makes the multiplication 64-bit, so the block count times block
                // size cannot overflow int on large partitions.
                long avail = stats.getBlockCount() * (long) stats.getBlockSize();
                size = Math.max(size, avail);
            }
            Object[] args = new Object[2];
            args[0] = size;
            args[1] = new dataListener();
            freeStorageAndNotify.invoke(context.getPackageManager(),args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion callback for the free-storage request. Its result is ignored.
     */
    class dataListener extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {

        }
    }

    /**
     * Cross-fades two views: the first id plays the dismiss animation, then the second plays the
     * show animation. The visibilities swap as the show animation begins, so both views never
     * appear together.
     */
    private void changeButtonImageWithAnimation(final int aftercleantextid, final int clean_succ_layer_id) {

        final View hide=findViewById(aftercleantextid);
        final View show=findViewById(clean_succ_layer_id);
        Animation dismiss= AnimationUtils.loadAnimation(getApplication(),R.anim.dismiss);
        final Animation show_anim= AnimationUtils.loadAnimation(getApplication(),R.anim.show);

        dismiss.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                show_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        hide.setVisibility(View.GONE);
                        show.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                show.startAnimation(show_anim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hide.startAnimation(dismiss);


    }

    /**
     * Rating prompt. Five stars leads to a thank-you whose OK opens the store page; any other
     * rating gets a plain thank-you. The rating dialog closes either way.
     */
    void showRateDialog(){
        final Dialog dialog=new Dialog(this,R.style.myBackgroundStyle2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view=LayoutInflater.from(this).inflate(R.layout.cache_rate_us_dialog,null);
        dialog.setContentView(view);
        RatingBar ratingBar= (RatingBar) view.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setMax(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(rating==5){
                    AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(getText(R.string.thanksfor5stars)+"\n\n"+getText(R.string.thanksfor5stars2));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            directrate();
                        }
                    });
                    builder.show();
                    dialog.dismiss();
                }
                else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.thanksrate);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    dialog.dismiss();

                }
            }
        });

        dialog.show();
    }

    /**
     * Opens the app's store page through the market: scheme. If no app handles it, it falls back
     * to the web address; a second failure is only printed.
     */
    private void directrate() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * succThreshold gates the rating prompt. fallbackMode selects the keyword path in
     * CacheStatsObserver. retryWindowMs is the 150 s window after a clean during which
     * shouldRetryScan can choose the simulated scan.
     */
    int succThreshold=6;
    boolean fallbackMode=false;
    int retryWindowMs=1000*150;
    /**
     * With the threshold at 0, the rating prompt is due after the first success.
     */
    private void setTesting(){
        succThreshold=0;
        retryWindowMs=1000*150;
    }
    /**
     * Shown 2.5 s after more than 6 successes, so on the 7th at the earliest. The rateshowed flag
     * is written before the dialog is built, so the dialog is attempted only once.
     */
    private void checkRating() {
        if(prefs.getInt("succcount",0)>succThreshold){
            if(!prefs.getBoolean("rateshowed",false)){
                try{

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                prefs.edit().putBoolean("rateshowed",true).apply();
                                showRateDialog();
                            }
                            catch (Exception e){

                            }

                        }
                    },2500);

                }
                catch (Exception e){

                }
            }

        }
    }

    /**
     * Polls every 300 ms, for at most five minutes, until the accessibility service is enabled,
     * then opens the storage screen once. Setting finished from outside stops it early.
     */
    class accEnableMonitor extends Thread{
        boolean finished;
        long startedAt=System.currentTimeMillis();
        @Override
        public void run() {
            super.run();
            // 1000*60*5 is 300,000 ms; after that the monitor gives up silently.
            while (!finished&&System.currentTimeMillis()-startedAt<=1000*60*5){
                if(isAccessibilityServiceEnabled(MainActivity.this,Service.class)){
                    finished=true;
                    openInternalStorage(false);
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs with hideView, which uses INVISIBLE so the layout keeps its space.
     */
    void showView(int id){
        findViewById(id).setVisibility(View.VISIBLE);
    }
    void hideView(int id){
        findViewById(id).setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates one cache row and fills in the icon, app name and size text from the entry.
     */
    View buildCacheItemView(Cache cache){
        View view= LayoutInflater.from(this).inflate(R.layout.cache_item,null);
        ImageView icon= ButterKnife.findById(view,R.id.icon);
        TextView name= ButterKnife.findById(view,R.id.name);
        TextView size= ButterKnife.findById(view,R.id.size);
        icon.setImageDrawable(cache.getIcon());
        name.setText(cache.getAppname());
        size.setText(cache.getCacheSizeText());
        return view;
    }

    /**
     * Builds the row once and stores it on the Cache, so later redraws reuse the same view. The
     * view is detached from any previous parent first, because a view can belong to only one
     * parent, then inserted at the top and the total refreshed.
     */
    void addCacheItem(Cache cache){
        View view;
        if(cache.getV()==null){
            view=buildCacheItemView(cache);
            }
        else{
            view=cache.getV();
        }
        cache.setV(view);
        try{

            if(view.getParent()!=null){
                ViewGroup group= (ViewGroup) view.getParent();
                group.removeView(view);
            }
        }
        catch (Exception e){

        }
        list.addView(view,0);
        String sizeText = Formatter.formatFileSize(this, totalCache);
        sizeT.setText(sizeText);
    }
    /**
     * Opens the system storage screen if one exists. Clearing rescanning lets recheck results
     * count again. With forRs it expects a result, which triggers recheckCache; otherwise
     * Service.enable() is called first.
     */
    void openInternalStorage(boolean forRs){
        rescanning=false;
        PackageManager packageManager=getPackageManager();
        Intent intent=new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
        if (packageManager.resolveActivity(intent, 0) != null) {
            if (forRs) {
                startActivityForResult(intent, 1);
            } else {

                Service.enable();
                startActivity(intent);
            }
        }
    }
    /**
     * Checks that accessibility is on and that "package/canonicalName" of the given class appears,
     * case-insensitively, in the colon-separated list of enabled services.
     */
    static boolean isAccessibilityServiceEnabled(Context context, Class service) {
        String it = context.getPackageName() + "/" + service.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // If the global accessibility setting is missing, it stays 0 and the answer is false.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService
                            .equalsIgnoreCase(it)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lets the user choose an automatic clean, which needs the accessibility service, or a manual
     * one with instructions.
     */
    void showCleanMethodDialog(){
        cleanMethodDialog=new Dialog(MainActivity.this,R.style.myBackgroundStyle);
        cleanMethodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View methodView= LayoutInflater.from(MainActivity.this).inflate(R.layout.cache_choose_cleanmethod,null);
        cleanMethodDialog.setContentView(methodView);
        methodView.findViewById(R.id.chooseauto).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the service is already on, settings open directly; otherwise the user is
                // first taught how to enable it.
                if(isAccessibilityServiceEnabled(MainActivity.this,Service.class)){
                    openInternalStorage(false);
                }
                else{
                    gotoEnableAccServicePermisson();
                }
                cleanMethodDialog.dismiss();
            }
        });
        methodView.findViewById(R.id.choosemanual).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoManualClean();
                cleanMethodDialog.dismiss();
            }
        });
        cleanMethodDialog.show();
    }

    void showTeachPermissionDialog(){
        teachPermissionDialog=new Dialog(MainActivity.this,R.style.myBackgroundStyle);
        teachPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View permissionView= LayoutInflater.from(MainActivity.this).inflate(R.layout.cache_teach_permission,null);
        teachPermissionDialog.setContentView(permissionView);
        // Labels are taken from the system settings package when available, so the instructions
        // match the wording on the device; otherwise the layout's own text stays.
        String offTeach= Util.getStringFromSettingsPack(MainActivity.this,"accessibility_feature_state_off");
        String onTeach= Util.getStringFromSettingsPack(MainActivity.this,"accessibility_feature_state_on");
        TextView cache_off= (TextView) permissionView.findViewById(R.id.cache_off);
        if(!TextUtils.isEmpty(offTeach)){
            cache_off.setText(offTeach);
        }
        TextView cache_on= (TextView) permissionView.findViewById(R.id.cache_on);
        if(!TextUtils.isEmpty(onTeach)){
            cache_on.setText(onTeach);
        }

        permissionView.findViewById(R.id.cache_ok).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening accessibility settings also starts the monitor that jumps to the storage
                // screen once the service is enabled.
                openAccessibilitySettings();
                teachPermissionDialog.dismiss();
            }
        });
        teachPermissionDialog.show();
    }

    /**
     * Replaces a view's text with the named settings string, if one is found. The first pattern
     * escapes the caret so that each literal "^1" is removed.
     */
    void setTextFromSettings(View container,int id,String item){
        TextView textView= (TextView) container.findViewById(id);
        String text=Util.getStringFromSettingsPack(MainActivity.this,item);
        if(!TextUtils.isEmpty(text)){
            textView.setText(text.replaceAll("\\^1","").replaceAll("^1","").replaceAll("\\\\^1",""));
        }
    }
    /**
     * Walks the user through the manual steps using the device's own settings labels. Confirming
     * opens the storage screen expecting a result, which starts a recheck.
     */
    void showTeachManualDialog(){
        teachManualDialog=new Dialog(MainActivity.this,R.style.myBackgroundStyle);
        teachManualDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View manualView= LayoutInflater.from(MainActivity.this).inflate(R.layout.cache_teach_manual,null);
        teachManualDialog.setContentView(manualView);

        setTextFromSettings(manualView,R.id.cache_internal,"internal_storage");
        setTextFromSettings(manualView,R.id.cache_others,"storage_detail_other");
        setTextFromSettings(manualView,R.id.cache_cache,"storage_detail_cached");
        // The explorer label is replaced only when the app's own string for it reads "Explore".
        if("Explore".equals(getText(R.string.storage_detail_explore))){
            setTextFromSettings(manualView,R.id.cache_explorer,"storage_detail_explore");
        }
        setTextFromSettings(manualView,R.id.cache_confirm,"memory_clear_cache_message");
        manualView.findViewById(R.id.cache_ok).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInternalStorage(true);
                hideView(R.id.cleanbuttonlayer);
                showView(R.id.rescanbuttonlayer);
                teachManualDialog.dismiss();
            }
        });
        teachManualDialog.show();
    }

    /**
     * Always false, so enabling the service always goes through the teaching dialog first.
     */
    private boolean isEnablePermissionTeached() {
        return false;
    }

    private boolean isManualCleanTeached(){
        return prefs.getBoolean("teachManual",false);
    }

    /**
     * The flag is written once the dialog is shown, so later manual cleans skip the instructions.
     */
    void showTeachManualAndMark(){
        showTeachManualDialog();
        prefs.edit().putBoolean("teachManual",true).apply();
    }

    void showTeachPermission(){
        showTeachPermissionDialog();
    }


    /**
     * After the instructions have been seen once, the storage screen opens directly, and the clean
     * button gives way to the rescan button.
     */
    private void gotoManualClean(){
        if(isManualCleanTeached()){
            openInternalStorage(true);
            hideView(R.id.cleanbuttonlayer);
            showView(R.id.rescanbuttonlayer);
        }
        else{
            showTeachManualAndMark();
        }
    }

    private void gotoEnableAccServicePermisson(){
        if(isEnablePermissionTeached()){
            openAccessibilitySettings();
        }
        else{
            showTeachPermission();
        }
    }
    /**
     * Any earlier monitor is told to stop before a new one starts, so only one polls at a time.
     */
    void openAccessibilitySettings(){
        Intent intent1 =new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        startActivity(intent1);
        if(accMonitor!=null){
            accMonitor.finished=true;
        }
        accMonitor=new accEnableMonitor();
        accMonitor.start();
    }
    accEnableMonitor accMonitor;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from openInternalStorage(true), the manual clean, so its
        // return triggers the recheck.
        switch (requestCode){
            case 1:{
                recheckCache();
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent carrying "cleaned" reports an automatic clean. Success is shown, and autosucc
        // is set so later cleans can skip the method dialog.
        if(intent.getBooleanExtra("cleaned",false)){
            cleanSuccForM();
            prefs.edit().putBoolean("autosucc",true).apply();
        }

    }
    /**
     * After a manual clean, queries the listed packages again and counts those whose cache shrank.
     * Success needs 3 when 20 or more apps were listed, 2 when 10 to 19 were, and 1 otherwise;
     * with 15 apps, two must shrink.
     */
    private void recheckCache(){
        cleandnum=0;
        recheckPending=true;
        // With an empty list, recheckPending stays true and no observer can report success.
        if (caches==null)return;
        if(caches.size()==0)return;
        CountDownLatch latch;
        if(caches.size()>=20){
            cleanThreshold=3;
        }
        else if(caches.size()>=10){
            cleanThreshold=2;
        }
        else{
            cleanThreshold=1;
        }
        int size=caches.size();
        latch=new CountDownLatch(size);
        for(Cache cache:caches){
            PackageInfo info= null;
            try {
                info = getPackageManager().getPackageInfo(cache.getPackageName(),0);
                // checkwork.run is called directly, so queries are issued one by one on this
                // thread and answered through RecheckStatsObserver.
                new checkwork(info,cache.getCachesize()).run();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                latch.countDown();
            }
            catch (Exception e){
                e.printStackTrace();
                latch.countDown();
            }

        }


    }
    /**
     * Re-queries one package through the reflective size method and hands the old size to the
     * observer for comparison.
     */
    class checkwork extends Thread{
        PackageInfo info;
        long sizeBefore;

        public checkwork(PackageInfo info){
            this.info=info;
        }
        public checkwork(PackageInfo info,long sizeBefore){
            this.info=info;
            this.sizeBefore=sizeBefore;
        }

        @Override
        public void run() {
            PackageManager pm =  getPackageManager();
            Object[] args = new Object[] { info.packageName, new RecheckStatsObserver("",info,sizeBefore, info.applicationInfo.packageName) };
            try {


                getPackageSizeInfo.invoke(pm, args);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Compares a package's current cache with its size from the scan.
     */
    class RecheckStatsObserver extends IPackageStatsObserver.Stub {
        String packageName;
        PackageInfo info;
        long sizeBefore;
        String label;

        public RecheckStatsObserver(String label,PackageInfo info,long sizeBefore,String pkg){
            this.packageName=pkg;
            this.info=info;
            this.sizeBefore=sizeBefore;
            this.label=label;
        }

        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
            Log.d("p","recheck"+pStats.packageName+"  "+pStats.cacheSize+"   before="+sizeBefore);
            // Only a smaller cache counts, and only if no new scan has set rescanning since the
            // storage screen opened.
            if(pStats.cacheSize<sizeBefore&&!rescanning){
                cleandnum++;
                tryCleanSuccForM();
            }
        }

    }

    /**
     * Synchronized because observers may call it from several binder threads. The recheckPending
     * flag lets only the first call past the threshold report success.
     */
    synchronized void tryCleanSuccForM(){
        if(cleandnum<cleanThreshold)return;
        if(recheckPending){
            recheckPending=false;
            cleanSuccForM();
        }
    }

    /**
     * After a 1.2 s delay, the success layer is cross-faded into the native ad layer if the ad has
     * loaded.
     */
    void showNativeAfterClean(){
        removeAdListener();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(nativeLoaderMain!=null)
                    nativeLoaderMain.show(new AdStatusListener() {
                        @Override
                        public void ifAdReady() {
                            if(nativeLoaderMain!=null)
                                if(nativeLoaderMain.isAdLoaded()){
                                    nativeLoaderMain.fillToContainer();
                                    changeButtonImageWithAnimation(R.id.clean_succ_layer,R.id.native_ad_layer);
                                }
                        }
                    });
            }
        },1200);
    }
    /**
     * Same as showNativeAfterClean, but for the M-and-later after-clean layers.
     */
    void showNativeAfterCleanM(){
        removeAdListener();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(nativeLoaderMain!=null)
                    nativeLoaderMain.show(new AdStatusListener() {
                        @Override
                        public void ifAdReady() {
                            Log.d("aaa","ifadready");
                            if(nativeLoaderMain!=null)
                                if(nativeLoaderMain.isAdLoaded()){
                                    nativeLoaderMain.fillToContainer();
                                    changeButtonImageWithAnimation(R.id.clean_succ_layer_m,R.id.native_ad_layer_m);
                                }
                        }
                    });
            }
        },1200);
    }
    /**
     * Success below M: resets the total and the retry counter, raises succcount and stamps
     * lastcleansucc. It then reveals the success layer, queues the after-clean ad and checks
     * whether a rating prompt is due.
     */
    void onCleanSucceeded(){
        totalCache=0;
        SharedPreferences prefs=getSharedPreferences("settings",MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("fscanretry2",0);
        editor.putInt("succcount",prefs.getInt("succcount",0)+1);
        // This timestamp opens the 150 s window in which shouldRetryScan may choose the simulated
        // scan.
        editor.putLong("lastcleansucc",System.currentTimeMillis());
        editor.apply();
        findViewById(R.id.clean_succ_layer).setVisibility(View.VISIBLE);
        findViewById(R.id.native_ad_layer).setVisibility(View.GONE);
        animateRevealIn(findViewById(R.id.aftercleanlayer));
        cleanSucceeded=true;
        showNativeAfterClean();
        checkRating();
        BootReceiver.updateOngingNoti(MainActivity.this, 0);

    }
    /**
     * Success from M on, reached from onNewIntent or a recheck. It updates the same preferences as
     * onCleanSucceeded.
     */
    private void cleanSuccForM(){

        int succcount=prefs.getInt("succcount",0);
        succcount++;
        totalCache=0;
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("succcount",succcount);
        editor.putInt("fscanretry2",0);
        editor.putLong("lastcleansucc",System.currentTimeMillis());
        editor.apply();
        cleanSucceeded=true;
        try{

            checkRating();
            // A recheck reports success from a binder thread, so the views are changed on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.clean_succ_layer_m).setVisibility(View.VISIBLE);
                    findViewById(R.id.native_ad_layer_m).setVisibility(View.GONE);
                    animateRevealIn(findViewById(R.id.aftercleanlayer_m));
                    showNativeAfterCleanM();
                }
            });
            BootReceiver.updateOngingNoti(MainActivity.this, 0);
        }
        catch (Exception e){

        }


    }

    /**
     * Reveals a view with a circle grown from its bottom-right corner to the length of its
     * diagonal; a 300×400 view uses radius 500. Below Lollipop the support library's equivalent is
     * used, and any failure leaves the view as it was.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void animateRevealIn(View myView){

        try{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = myView.getWidth();
                int cy = myView.getHeight();
                float finalRadius = (float) Math.hypot(cx, cy);
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
                myView.setVisibility(View.VISIBLE);
                anim.setDuration(800);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
            } else {
                // Method 2 - below API 21

                myView.setVisibility(View.VISIBLE);
                float finalRadius = (float) Math.hypot(
                        myView.getWidth(),
                        myView.getHeight());
                SupportAnimator animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                        myView, myView.getWidth(), myView.getHeight(),
                        0, finalRadius);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(800);
                animator.start();
            }
        }
        catch (Exception e){

        }

    }
    /**
     * Hides a view by shrinking a circle from its diagonal to zero, or by sliding it down its own
     * height below Lollipop. It becomes GONE when the animation ends, and if wavelayout is true,
     * showMopubInter is called then.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void animateRevealOut(final View myView, final boolean wavelayout){
        try{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,myView.getHeight());
                translateAnimation.setDuration(800);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        myView.setVisibility(View.GONE);
                        if(wavelayout)showMopubInter();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                myView.startAnimation(translateAnimation);
                return;
            }
            int cx = myView.getWidth();
            int cy = myView.getHeight();
            float initialRadius = (float) Math.hypot(cx, cy);
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
            myView.setVisibility(View.VISIBLE);
            anim.setDuration(800);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
            // A listener added right after start() still receives the end event, since the
            // animation cannot finish within the same call.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    myView.setVisibility(View.GONE);
                    if(wavelayout)showMopubInter();
                }
            });
        }
        catch (Exception e){

        }


    }
    private void showMopubInter() {

    }

    /**
     * Decides whether the next scan should be the simulated one. Within 150 s of the last clean it
     * raises fscanretry2 and says yes for the first three scans. Outside the window, or with no
     * clean recorded (-1), it says no without changing the counter.
     */
    boolean shouldRetryScan(){
        int fscanretry=prefs.getInt("fscanretry2",0);
        long lastsucc=prefs.getLong("lastcleansucc",-1);
        // With lastsucc at -1 the difference is larger than any window, so a device that has never
        // cleaned always gets a real scan.
        if((System.currentTimeMillis()-lastsucc)<retryWindowMs){
            fscanretry++;
            prefs.edit().putInt("fscanretry2",fscanretry).apply();
            if(fscanretry<4){
                return true;
            }
        }
        return false;
    }

}
