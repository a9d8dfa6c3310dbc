// Stand-in for Google Mobile Ads (not served here): the interstitial always loads; shown, it reports itself
// shown and then dismissed at once, so that the code after the ad runs.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
		// Reports the load before load returns; the real load is asynchronous and may fail.
		loadCallback.onAdLoaded(new InterstitialAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		callback.onAdShowedFullScreenContent();
		callback.onAdImpression();
		callback.onAdDismissedFullScreenContent();
	}
}
