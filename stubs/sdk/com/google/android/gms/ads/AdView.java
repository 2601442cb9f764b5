// Stand-in for Google Mobile Ads' AdView (not served by the registries here): no ad network, a
// solid placeholder of its AdSize's height. loadAd reports onAdLoaded on the main thread after a
// short delay, as a network answer would come.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 193, 7));
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		setContentDescription("Ad " + adUnitId);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (!destroyed && adListener != null)
				adListener.onAdLoaded();
		}, 100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
	}
}
