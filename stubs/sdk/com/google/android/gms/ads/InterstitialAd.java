// Stand-in for Google Mobile Ads' InterstitialAd (not served by the registries here): loadAd
// reports onAdLoaded later on the main thread; show puts up a plain full-screen placeholder,
// and closing it reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener adListener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null)
				adListener.onAdLoaded();
		});
	}

	public void show() {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView placeholder = new TextView(context);
		placeholder.setBackgroundColor(Color.rgb(33, 150, 243));
		placeholder.setTextColor(Color.WHITE);
		placeholder.setText("Ad");
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(d -> {
			if (adListener != null)
				adListener.onAdClosed();
		});
		dialog.show();
	}
}
