package fr.selretro.HomeDesign3D;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the banner and interstitial state for one activity; every view change is posted to the UI
 * thread.
 */
public class AdManager {

	HD3DActivity activity;
	boolean mAdViewBannerVisible;
	AdView mAdViewBanner;
	String mAdViewBannerId;
	String mInterstitialId;
	InterstitialAd mInterstitialAd;
	
	public AdManager(HD3DActivity activity) {
		this.activity = activity;
		mAdViewBanner = null;
		mAdViewBannerVisible = false;
		mAdViewBannerId = null;
	}
	
	/**
	 * Rebuilds the banner from scratch: any existing banner is torn down first, then a new one is
	 * created only when it is visible, the ads-disabled feature is locked and an id is set.
	 */
	private void updateAdBanner() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Destroy previous banner.
				if (mAdViewBanner != null) {				
					System.out.println("hide banner pubs");					
					mAdViewBanner.setVisibility(View.GONE);
					// The full-screen layout that held the banner leaves the activity with it.
					View adLayout = (View) mAdViewBanner.getParent();
					((ViewGroup) adLayout.getParent()).removeView(adLayout);
					mAdViewBanner.destroy();			    
					mAdViewBanner = null;
					// Native side is told the banner takes no space once it is removed.
					CppBindings.setAdBannerSize(0);
		        }
				// Add new banner if needed.
				if (mAdViewBannerVisible && !CppBindings.isFeatureUnlocked("Store.adsDisabled") && mAdViewBannerId != null) {
					RelativeLayout adLayout;
						mAdViewBanner = new AdView(activity);
						adLayout = new RelativeLayout(activity);
					    mAdViewBanner.setAdSize(AdSize.SMART_BANNER);
					    mAdViewBanner.setAdUnitId(mAdViewBannerId);
				        // Add the layout holding the AdView to the view hierarchy.
				        LayoutParams adLayoutParams = new LayoutParams(
					              LayoutParams.MATCH_PARENT, 
					              LayoutParams.MATCH_PARENT);
				        // A full-screen RelativeLayout overlays the content so that gravity can
				        // pin the banner to the bottom center.
				        activity.addContentView(adLayout, adLayoutParams);

				    AdRequest.Builder builder = new AdRequest.Builder();				    				        
					mAdViewBanner.loadAd(builder.build());
					adLayout.addView(mAdViewBanner);
					adLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					// Keeps the overlay above content views added earlier.
					adLayout.bringToFront();
			        mAdViewBanner.setAdListener(new AdListener() {
			        	@Override
			        	public void onAdLoaded() {
			        		System.out.println("onAdBannerLoaded");
			        		// Cycling the visibility requests a new layout pass for the loaded ad.
			        		mAdViewBanner.setVisibility(View.GONE);
			        		mAdViewBanner.setVisibility(View.VISIBLE);
			        		// Native side receives the banner height in pixels; 0 means no banner.
			        		CppBindings.setAdBannerSize(mAdViewBanner.getHeight());       		
			        	}		        	
			        });						
				}
			}
		});	    
	}		
	
	public void destroy() {
		if (mAdViewBanner != null) {
			mAdViewBanner.destroy();
	    }
	}
	
	/**
	 * Loads an interstitial and shows it as soon as it loads; a later call replaces the stored id
	 * and ad.
	 */
	public void displayAdInterstitial(String interstitialId) {
		mInterstitialId = interstitialId;
		
		try {			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Uses the application's current activity rather than the one held by this
					// manager.
					HD3DActivity activity = SingletonQtApplication.getInstance().getCurrentActivity();
					mInterstitialAd = new InterstitialAd(activity);
					mInterstitialAd.setAdUnitId(mInterstitialId);

					AdRequest adRequest = new AdRequest.Builder()
					.build();
					mInterstitialAd.loadAd(adRequest);
					mInterstitialAd.setAdListener(new AdListener() {
				    	@Override
				    	public void onAdLoaded() {				    		
				    		System.out.println("onAdLoaded");
				    		mInterstitialAd.show();
				    	}
				    	@Override
				    	public void onAdClosed() {				    		
				    		System.out.println("onAdClosed");
				    	}
				    	
				    });

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	public void pause() {
		if (mAdViewBanner != null) {
			mAdViewBanner.pause();
		}
	}
	
	public void resume() {
		if (mAdViewBanner != null) {
			mAdViewBanner.resume();
		}
	}
	
	 /**
	  * A changed id rebuilds the banner on the UI thread.
	  */
	 public void setAdBannerId(String adBannerId) {
		 if (mAdViewBannerId != adBannerId && (mAdViewBannerId == null || adBannerId == null || !mAdViewBannerId.equals(adBannerId))) {
			 mAdViewBannerId = adBannerId;		 
			 updateAdBanner();
		 }
	 }
	 
	 /**
	  * Rebuilds only on an actual change, so repeated calls with the same value do nothing.
	  */
	 public void setBannerVisible(boolean visible) {
		 if (mAdViewBannerVisible != visible) {
			 mAdViewBannerVisible = visible;		 
			 updateAdBanner();
		 }
	 }
}
