/*
 * Covers the Google Play path: the native store name is googlePlay, and a PlayStoreBillingService
 * with two products answers the billing bind. That service is registered only in tests that call
 * bindPlayStore, so the other tests see no billing service. launchAndConnect waits for the
 * connection popup to close before anything is checked.
 */
package fr.selretro.HomeDesign3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class GooglePlayStoreTest extends AppTest {

	private PlayStoreBillingService playStore;

	@Before
	public void setUpPlayStore() throws Exception {
		ShadowCppBindings.storeName = "googlePlay";
		ShadowCppBindings.firstInAppName = "premium";
		playStore = new PlayStoreBillingService(RuntimeEnvironment.getApplication());
		playStore.addProduct("premium", "Premium", "4,99 €", "All the furniture");
		playStore.addProduct("adsDisabled", "No ads", "1,99 €", "Removes the ads");
	}

	private void bindPlayStore() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands this binder to bindService calls whose intent has this action and the
		// Play Store package.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), playStore);
	}

	/** Launches the app and waits for the connection's wait popup to be hidden. */
	private HD3DActivity launchAndConnect() throws Exception {
		HD3DActivity activity = launch();
		AlertDialog waitPopup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(waitPopup.isShowing());
		// Sleeps and idles the main looper in turns for up to ten seconds of real time. On
		// timeout, the assertFalse below fails instead of the test hanging.
		for (long end = System.currentTimeMillis() + 10000; waitPopup.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(waitPopup.isShowing());
		return activity;
	}

	@Test
	public void connectingMakesTheStoreAvailableAndUnlocksOwnedInApps() throws Exception {
		playStore.own("adsDisabled");
		bindPlayStore();
		launchAndConnect();
		assertEquals(1, ShadowCppBindings.storeAvailable);
		assertTrue(ShadowCppBindings.unlockedInApps.contains("adsDisabled"));
		assertFalse(ShadowCppBindings.unlockedInApps.contains("premium"));
	}

	@Test
	public void storeIsUnavailableWithoutBillingService() throws Exception {
		// With no service answering the bind, the store must be reported unavailable with 0, not
		// left at reset's -1.
		launchAndConnect();
		assertEquals(0, ShadowCppBindings.storeAvailable);
	}

	@Test
	public void inAppInfoComesFromTheStoreOrIsAnError() throws Exception {
		bindPlayStore();
		InAppInterface store = launchAndConnect().inAppInterface;
		assertEquals("Premium", store.getInAppInfo("inapp", "premium", "title"));
		assertTrue(store.getInAppInfo("inapp", "unknown", "title").startsWith("ERROR - Cant find inapp"));
		// A field missing from the details JSON, such as rating, also gives an error string.
		assertTrue(store.getInAppInfo("inapp", "premium", "rating").startsWith("ERROR - "));
	}

	@Test
	public void boughtInAppIsUnlockedFromThePurchaseResult() throws Exception {
		bindPlayStore();
		HD3DActivity activity = launchAndConnect();
		// buyInApp returns 0 once the buy intent is started with request code 1001, the only code
		// HD3DActivity.onActivityResult handles.
		assertEquals(0, activity.inAppInterface.buyInApp("premium"));
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(1001, request.requestCode);

		Intent cancelled = new Intent().putExtra("RESPONSE_CODE", 1);
		// A cancelled result unlocks nothing but still calls setStoreActivityJustFinished, hence 2
		// calls after the bought result.
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, cancelled);
		assertFalse(ShadowCppBindings.unlockedInApps.contains("premium"));
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\",\"purchaseToken\":\"t\"}");
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, bought);
		assertTrue(ShadowCppBindings.unlockedInApps.contains("premium"));
		assertEquals(2, ShadowCppBindings.setStoreActivityJustFinishedCalls);

		// After a disconnect, buyInApp returns -1 and the store is reported unavailable.
		activity.inAppInterface.onServiceDisconnected(null);
		assertEquals(-1, activity.inAppInterface.buyInApp("premium"));
		assertEquals(0, ShadowCppBindings.storeAvailable);
	}

	@Test
	public void resetConsumesOwnedPurchases() throws Exception {
		playStore.own("premium");
		playStore.own("adsDisabled");
		bindPlayStore();
		InAppInterface store = launchAndConnect().inAppInterface;
		// Two owned purchases are listed. resetInApps returns 0 after consuming both, which
		// empties PlayStoreBillingService's owned map.
		assertEquals(2, store.restoreInApps().length);
		assertEquals(0, store.resetInApps());
		assertEquals(0, store.restoreInApps().length);
	}
}
