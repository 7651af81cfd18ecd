/* Stand-in for Google Mobile Ads: an interstitial ad. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    /**
     * Context and ad unit id are ignored; the real SDK requests an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        request.answer(callback, new InterstitialAd());
    }

    public void show(Activity activity) {
        play(new Runnable() {
            public void run() {
            }
        });
    }
}
