/*
 * Launches the app through AppTest and drives its AdManager, checking the banner view inside the
 * content view, the banner height reported through ShadowCppBindings, and the interstitial dialog.
 * Ad settings go on ShadowCppBindings before launch, because HD3DActivity.onCreate reads the
 * banner id there. After each AdManager call, the main looper runs so that posted work takes
 * effect.
 */
package fr.selretro.HomeDesign3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdManagerTest extends AppTest {

	private static void runMainLooper() {
		// Moves the main looper's clock ahead by a second as well as running due tasks, so tasks
		// posted with a delay of up to one second also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Depth-first search of the view tree that returns the first AdView found, or null when there
	 * is none.
	 */
	private static AdView findAdView(View view) {
		if (view instanceof AdView)
			return (AdView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdView found = findAdView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void bannerIsShownAtItsHeightThenRemoved() throws Exception {
		ShadowCppBindings.adMobBannerId = "banner-id";
		HD3DActivity activity = launch();
		activity.adManager.setBannerVisible(true);
		runMainLooper();
		View content = activity.findViewById(android.R.id.content);
		AdView banner = findAdView(content);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(ShadowCppBindings.adBannerSize > 0);
		// The size given to the native core must equal the banner view's height.
		assertEquals(banner.getHeight(), ShadowCppBindings.adBannerSize);

		activity.adManager.setBannerVisible(false);
		runMainLooper();
		assertNull(activity.adManager.mAdViewBanner);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, ShadowCppBindings.adBannerSize);
	}

	@Test
	public void noBannerWhenAdsAreDisabled() throws Exception {
		ShadowCppBindings.adMobBannerId = "banner-id";
		// isFeatureUnlocked in ShadowCppBindings now reports Store.adsDisabled, and the test
		// expects that no banner is created.
		ShadowCppBindings.unlockedInApps.add("Store.adsDisabled");
		HD3DActivity activity = launch();
		activity.adManager.setBannerVisible(true);
		runMainLooper();
		assertNull(activity.adManager.mAdViewBanner);
		assertNull(findAdView(activity.findViewById(android.R.id.content)));
	}

	@Test
	public void interstitialIsShownOnceLoaded() throws Exception {
		HD3DActivity activity = launch();
		activity.adManager.displayAdInterstitial("interstitial-id");
		runMainLooper();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		shown.dismiss();
	}
}
