// Stand-in for Google Mobile Ads' AdListener (not served by the registries here).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
