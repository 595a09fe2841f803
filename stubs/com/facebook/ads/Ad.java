// Stand-in for the Facebook Audience Network SDK (not on any reachable registry): a loaded ad.
package com.facebook.ads;

public interface Ad {
}
