// Stand-in for Google Mobile Ads' NativeExpressAdView, which is not served: a plain view showing
// the word "Ad". No ad service is reached and nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {

    public NativeExpressAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setPadding(0, 48, 0, 48);
    }
}
