// Stand-in for Google Mobile Ads' AdView, which is not served: a plain empty view. No ad service
// is reached and nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
