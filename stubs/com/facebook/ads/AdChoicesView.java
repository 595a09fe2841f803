// Stand-in for the Facebook Audience Network SDK: the AdChoices mark, a small "Ad" label here.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("Ad");
    }
}
