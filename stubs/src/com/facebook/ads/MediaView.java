// Stand-in for the Facebook Audience Network SDK's MediaView: shows a plain colour in place of
// the ad's media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF7A8CA3);
    }
}
