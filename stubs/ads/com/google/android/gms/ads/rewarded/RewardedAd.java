/* Stand-in for Google Mobile Ads: a rewarded video; watching it earns one reward. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        request.answer(callback, new RewardedAd());
    }

    /**
     * Reports shown, reward, dismissed at once; the real SDK waits for the viewer.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        play(new Runnable() {
            public void run() {
                listener.onUserEarnedReward(new RewardItem() {
                });
            }
        });
    }
}
