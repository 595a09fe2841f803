// Stand-in for the DU ad network SDK (not rebuilt here): initialisation does nothing.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {
    public static void init(Context context, String configJson) {
    }
}
