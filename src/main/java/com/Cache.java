package com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;

/**
 * One scanned app: its label, cache size in bytes, icon, package and application info, and the
 * row view that shows it in the list, kept so the row can be reused.
 */
public class Cache {
    private Context context;
    private String appname;
    private long cachesize;
    private Drawable icon;
    private String packageName;
    private ApplicationInfo applicationInfo;
    private View v;

    public Cache(Context context, String appname, long cachesize, Drawable icon, String packageName,
                 ApplicationInfo applicationInfo) {
        this.context = context;
        this.appname = appname;
        this.cachesize = cachesize;
        this.icon = icon;
        this.packageName = packageName;
        this.applicationInfo = applicationInfo;
    }

    public String getAppname() {
        return appname;
    }

    public long getCachesize() {
        return cachesize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public View getV() {
        return v;
    }

    public void setV(View v) {
        this.v = v;
    }

    /**
     * The size as the system formats file sizes, e.g. "1.5 MB".
     */
    public String getCacheSizeText() {
        return Formatter.formatFileSize(context, cachesize);
    }
}
