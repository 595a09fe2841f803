// Stand-in for the MoPub SDK: told when initialisation ends.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
