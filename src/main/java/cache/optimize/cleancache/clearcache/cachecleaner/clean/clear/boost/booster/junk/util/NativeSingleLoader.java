/*
 * Loads one native ad through the ad SDK's NativeAd and shows it in a NativeContainer. loadNative
 * starts the request, and attatchTo or show may come before or after it finishes. If the ad is
 * already loaded they fill the views at once; otherwise they park the listener in readyListener,
 * and the load callback later fills the views, adds the root to parentView if set, and calls the
 * listener. The flags adLoaded, listenerNotified and filled are only ever set to true, so the
 * callback notifies at most once and the views are filled at most once.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class NativeSingleLoader {

    /**
     * Static and shared by all loaders; it is read each time a load starts.
     */
    public static boolean enableFbTestMode;
    boolean adLoaded;
    boolean showPending;
    private NativeAd fbNativeManager1;
    private NativeAd fbNativeManager2;
    private String fbId1;
    private String fbId2;
    private int baiduId;

    private Context context;
    private NativeContainer native_container;
    AdStatusListener readyListener;
    /**
     * Set when the load callback hands the ad to readyListener, so later callbacks for this loader
     * do not repeat the hand-off.
     */
    boolean listenerNotified;
    /**
     * Set by the first fillToContainer call, which is the only call that fills the views.
     */
    boolean filled;
    ViewGroup parentView;
    boolean visibleOnFill;
    private boolean containBigCover;

    /**
     * Each construction initializes the shared ImageLoader singleton with its default
     * configuration.
     */
    public NativeSingleLoader(Context context, NativeContainer container,
                              boolean withBigCover, String fb1, String fb2, int baidu) {
        this.context = context;
        this.fbId1 = fb1;
        this.fbId2 = fb2;
        this.baiduId = baidu;
        this.containBigCover = withBigCover;
        this.native_container = container;

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);

    }

    public void loadNative() {

            Log.d("aaa","load native");
        // Loads only with the primary id fbId1, and only on API 14 and later; on older devices
        // nothing loads and no listener is called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
           loadFbNative();

        }

    }

    public boolean isAdLoaded() {

        Log.d("aaa","adloaded="+adLoaded);
        return adLoaded;
    }


    /**
     * Detaches the root from parent first, because addView fails for a child that already has a
     * parent. If the ad is ready, it is filled, added and reported at once; otherwise the load
     * callback does the same. parent must not be null once the ad has loaded.
     */
    public void attatchTo(ViewGroup parent, AdStatusListener listener) {
        if(parent!= null){
            parent.removeView(native_container.getNativeViewAll());
        }

        this.parentView =  parent;
        if (isAdLoaded()) {
            fillToContainer();
            parent.addView(native_container.getNativeViewAll());
            if(listener != null){
                listener.ifAdReady();
            }

        } else {
            readyListener = listener;
        }
    }

    /**
     * Unlike attatchTo, this fills the views but adds the root to no parent. listener must be
     * non-null when the ad is already loaded, because it is then called directly. When the ad is
     * not loaded, the listener waits for the load callback, which also adds the root to any
     * parentView left by an earlier attatchTo.
     */
    public void show(AdStatusListener listener) {

        Log.d("aaa","show");
        if (isAdLoaded()) {
            Log.d("aaa","ad loaded");
            showPending = false;
            readyListener = null;
            fillToContainer();
            listener.ifAdReady();

        } else {
            Log.d("aaa","ad not loaded");
            showPending = true;
            readyListener = listener;
        }
    }

    /**
     * Once the pending listener is gone, the load callback still sets adLoaded but fills and adds
     * nothing; a later attatchTo or show then does that work.
     */
    public void removeListener() {
        this.readyListener = null;
    }

    public void fillToContainer() {
        // The flag is set before the ad check, so a call made while no ad is loaded still uses up
        // the single fill.
        if(filled){
            return;
        }
        filled = true;
        Log.d("aaa","fillToContainer");

        if (fbNativeManager1 != null && fbNativeManager1.isAdLoaded()) {
            fillFbAd(context, native_container, fbNativeManager1);
            if(visibleOnFill){
                native_container.getNativeViewAll().setVisibility(View.VISIBLE);
            }
            return;
        }

    }

    /**
     * Follows the same flow as loadFbNative but with fbId2, and the listener reacts to
     * onMediaDownloaded instead of onAdLoaded, so the ad counts as ready once its media has
     * downloaded.
     */
    private void loadFbNative2() {
        if (enableFbTestMode) {
            // In test mode, a fixed device id and the hash saved under "deviceIdHash" in
            // "FBAdPrefs" (default "1") are registered as test devices.
            AdSettings.addTestDevice("e59f1fd7ca3a7b887b5e3c0e6893e760");
            if (enableFbTestMode) {
                String hash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash", "1");
                AdSettings.addTestDevice(hash);

                Log.d("aaa", "h=" + hash);
            }
        }

        fbNativeManager2 = new NativeAd(context, fbId2);
        fbNativeManager2.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d("aaa","fb2 loaded");
                adLoaded = true;
                if(readyListener != null && !listenerNotified){
                    listenerNotified = true;

                    fillToContainer();
                    if(parentView != null){
                        parentView.addView(native_container.getNativeViewAll());
                    }
                    readyListener.ifAdReady();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbNativeManager2.loadAd();

    }


    private void loadFbNative() {
        if (enableFbTestMode) {
            AdSettings.addTestDevice("e59f1fd7ca3a7b887b5e3c0e6893e760");
            if (enableFbTestMode) {
                String hash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash", "1");
                AdSettings.addTestDevice(hash);

                Log.d("aaa", "h=" + hash);
            }
        }

        fbNativeManager1 = new NativeAd(context, fbId1);
        fbNativeManager1.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("aaa","fb1 onAdLoaded");
                // adLoaded is set before the listener check, so any later attatchTo or show takes
                // its immediate path.
                adLoaded = true;

                Log.d("aaa","adloaded="+adLoaded);
                if(readyListener != null && !listenerNotified){
                    listenerNotified = true;
                    fillToContainer();
                    if(parentView != null){
                        parentView.addView(native_container.getNativeViewAll());
                    }
                    readyListener.ifAdReady();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbNativeManager1.loadAd();
    }


    /**
     * Static helper. It inserts the AdChoices view at index 0, so running it twice on one
     * container would add a second one; the filled flag prevents that when it is reached through
     * fillToContainer.
     */
    static  void fillFbAd(Context context,NativeContainer container,NativeAd nativeAd){
        if(container == null || nativeAd == null){
            return;
        }
        Log.d("aaa","fill fb Ad");

        // AdChoices view goes first in its container
        container.adChoicesContainer.addView(new AdChoicesView(context, nativeAd, true),0);

        AdIconView mAdIcon = container.getIconView();
        TextView mAdTitle = container.getTitleTextView();
        MediaView mAdMedia = container.getMediaView();
        TextView mAdCallToAction = container.getCtaView();

        // Set the Text.
        List<View> clickableViews = new ArrayList<>();

        // Only the advertiser name and the call-to-action text are set here; the icon and media
        // views are handed to registerViewForInteraction below.
        container.getTitleTextView().setText(nativeAd.getAdvertiserName());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        mAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        mAdCallToAction.setText(nativeAd.getAdCallToAction());


        clickableViews.add(mAdTitle);
        clickableViews.add(mAdCallToAction);

// Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(container.getNativeViewAll(),mAdMedia,mAdIcon,clickableViews);
    }
}
