// Stand-in for Google Mobile Ads' AdSize (not served by the registries here): a banner's size in dp.
package com.google.android.gms.ads;

public final class AdSize {
	/** The full width of the screen, a phone banner's height. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int widthDp;
	final int heightDp;

	public AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
