// Stand-in for the Facebook Audience Network SDK's NativeAdsManager: "loads" the asked number of
// placeholder ads at once, since there is no ad network here.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        ads.clear();
        next = 0;
        for (int i = 1; i <= numAdsRequested; i++) {
            ads.add(new NativeAd(placementId, i));
        }
        if (listener != null) {
            listener.onAdsLoaded();
        }
    }

    public NativeAd nextNativeAd() {
        if (next >= ads.size()) {
            return null;
        }
        return ads.get(next++);
    }
}
