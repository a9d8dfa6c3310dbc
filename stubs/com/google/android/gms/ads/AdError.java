// Stand-in for Google Mobile Ads (not served here): no ad is fetched or shown.
package com.google.android.gms.ads;

public class AdError {
	/**
	 * A fixed text here; the real AdError gives the SDK's reported message.
	 */
	public String getMessage() {
		return "no ad service here";
	}
}
