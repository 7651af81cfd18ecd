/*
 * Stand-in for Google Mobile Ads (not on Maven Central): no ad server is reached. A request is
 * answered on the main thread with "no fill" (a LoadAdError), unless a test has called
 * setFillForTest(true).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private static boolean fill;

    /** For tests only: whether the next answers deliver an ad. */
    public static void setFillForTest(boolean fill) {
        AdRequest.fill = fill;
    }

    public <T> void answer(final AdLoadCallback<T> callback, final T ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (fill) callback.onAdLoaded(ad);
                else callback.onAdFailedToLoad(new LoadAdError("No ad to show."));
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
