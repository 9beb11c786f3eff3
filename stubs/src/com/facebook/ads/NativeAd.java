// Stand-in for the Facebook Audience Network SDK's NativeAd: a plain placeholder ad with fixed
// texts and a 1200x628 cover, since there is no ad network here.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NativeAdBase implements Ad {
    private final String placementId;
    private final int number;

    NativeAd(String placementId, int number) {
        this.placementId = placementId;
        this.number = number;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public String getAdHeadline() {
        return "Sample ad " + number;
    }

    public String getAdBodyText() {
        return "This is a placeholder ad.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public Image getAdCoverImage() {
        return new Image(1200, 628);
    }

    /**
     * Does nothing, as do the other overloads and unregisterView; the SDK ties these views to
     * click and impression tracking.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView,
            List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView,
            List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
    }

    public void unregisterView() {
    }

    public void setAdListener(NativeAdListener listener) {
    }
}
