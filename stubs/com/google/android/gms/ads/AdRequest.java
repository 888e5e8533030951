// Stand-in for Google Mobile Ads' AdRequest, which is not served: a plain type. No ad service is
// reached.
package com.google.android.gms.ads;

public class AdRequest {
}
