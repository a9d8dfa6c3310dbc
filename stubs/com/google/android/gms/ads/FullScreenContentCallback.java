// Stand-in for Google Mobile Ads (not served here): no ad is fetched or shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
	public void onAdDismissedFullScreenContent() {}

	public void onAdImpression() {}

	public void onAdFailedToShowFullScreenContent(AdError adError) {}

	public void onAdShowedFullScreenContent() {}
}
