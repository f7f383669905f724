// Stand-in for the ad service's SDK, which is not rebuilt here: a banner that shows a plain
// placeholder once an ad is requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void loadAd(AdRequest request) {
        // This only shows placeholder text; the real loadAd fetches an ad.
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Ad banner");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
