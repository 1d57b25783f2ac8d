// Stand-in for Google Mobile Ads' AdView (not served by any registry here): an empty banner that
// keeps the request it is asked to load, and loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    // Read only by tests: the request that was last asked for.
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
