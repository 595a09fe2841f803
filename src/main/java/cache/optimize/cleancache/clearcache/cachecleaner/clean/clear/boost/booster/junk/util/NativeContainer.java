/*
 * Holds the views of one native ad layout, found by resource id in a root view that is either
 * passed in or inflated from a layout resource. NativeSingleLoader reads these views, including
 * adChoicesContainer directly, to fill and register the ad.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;

public class NativeContainer {

    View nativeView;

    TextView titleView;
    TextView ctaView;
    AdIconView iconView;
    MediaView mediaView;


    /**
     * Package-private; receives the AdChoices view that NativeSingleLoader.fillFbAd inserts.
     */
    ViewGroup adChoicesContainer;

    /**
     * Each setter replaces one stored view without touching the others or looking anything up.
     */
    public void setNativeViewAll(View views){
        this.nativeView = views;
    }

    public void setMediaView(MediaView views){
        this.mediaView = views;
    }

    public void setTitleTextView(TextView views){
        this.titleView = views;
    }

    public void setCtaView(TextView views){
        this.ctaView = views;
    }


    /**
     * Wraps an existing root view; each id is looked up inside it, and an id missing from that
     * layout leaves its field null.
     */
    public NativeContainer(View v,int iconid,int titleid,int mediaid,int cta,
                           int container){
        this.nativeView = v;
        iconView = (AdIconView) nativeView.findViewById(iconid);
        // A media id of 0 skips the lookup, leaving mediaView null unless setMediaView is called.
        if(mediaid != 0){
            mediaView = (MediaView) nativeView.findViewById(mediaid);
        }

        titleView = (TextView) nativeView.findViewById(titleid);
        ctaView = (TextView) nativeView.findViewById(cta);
        adChoicesContainer = (ViewGroup) nativeView.findViewById(container);
    }


    public NativeContainer(Context context,int layout, int iconid,int titleid,int mediaid,int cta,
                           int container){
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the root stays unattached until a caller adds
        // it.
        View v = li.inflate(layout, null);
        this.nativeView = v;
        iconView = (AdIconView) nativeView.findViewById(iconid);
        if(mediaid != 0){
            mediaView = (MediaView) nativeView.findViewById(mediaid);
        }

        titleView = (TextView) nativeView.findViewById(titleid);
        ctaView = (TextView) nativeView.findViewById(cta);
        adChoicesContainer = (ViewGroup) nativeView.findViewById(container);
    }


    public View getNativeViewAll(){
        return nativeView;
    }

    public AdIconView getIconView(){
        return iconView;
    }

    public MediaView getMediaView(){
        return mediaView;
    }

    public TextView getTitleTextView(){
        return titleView;
    }

    public TextView getCtaView(){
        return ctaView;
    }
}
