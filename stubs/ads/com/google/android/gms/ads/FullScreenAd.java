/*
 * Stand-in for Google Mobile Ads: a loaded full-screen ad. Showing it plays no video; it reports
 * shown, then (for a rewarded ad) the reward, then dismissed.
 */
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the SDK, callbacks fire within show.
     */
    protected void play(Runnable whileShown) {
        callback.onAdShowedFullScreenContent();
        whileShown.run();
        callback.onAdDismissedFullScreenContent();
    }
}
