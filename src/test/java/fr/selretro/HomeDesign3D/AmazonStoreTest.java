/*
 * Runs one set of Amazon store tests against both IAP versions. Jobs holds the tests, and each
 * nested subclass only picks the version, so the Enclosed runner runs every Jobs test once per
 * version, plus one extra test for v2. Before each test, the AppstoreStandIn catalog is filled and
 * the store is taken from the launched activity. AppstoreStandIn answers through the main looper,
 * so tests idle it before checking ShadowCppBindings.
 */
package fr.selretro.HomeDesign3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.AppstoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;

/** The same store jobs through IAP v1 (PurchasingManager) and IAP v2 (PurchasingService). */
@RunWith(Enclosed.class)
public class AmazonStoreTest {

	public abstract static class Jobs extends AppTest {
		InAppInterface store;

		abstract String version();

		@Before
		public void launchOnAmazon() throws Exception {
			// JUnit runs AppTest's @Before first, so this overrides its v1 default. It must come
			// before launch, because onCreate builds the InAppInterface.
			InAppInterface.amazonInAppVersion = version();
			AppstoreStandIn.addProduct("premium", "Premium", "4.99", "All the furniture");
			AppstoreStandIn.addProduct("adsDisabled", "No ads", "1.99", "Removes the ads");
			store = launch().inAppInterface;
		}

		static void runMainLooper() {
			shadowOf(Looper.getMainLooper()).idle();
		}

		@Test
		public void storeCheckMakesTheStoreAvailableAndUnlocksOwnedInApps() {
			AppstoreStandIn.owned.add("adsDisabled");
			store.checkStoreAvailable();
			runMainLooper();
			assertEquals(1, ShadowCppBindings.storeAvailable);
			assertEquals(1, ShadowCppBindings.storeAvailableJustCheckedCalls);
			assertTrue(ShadowCppBindings.unlockedInApps.contains("adsDisabled"));
			assertFalse(ShadowCppBindings.unlockedInApps.contains("premium"));
		}

		@Test
		public void inAppInfoArrivesFromTheCatalog() {
			// The first request gets an error string while the catalog is fetched. Once the looper
			// has run, the title and price are answered and storeInAppDatasChanged has been called
			// once.
			assertTrue(store.getInAppInfo("inapp", "premium", "title").startsWith("ERROR - "));
			runMainLooper();
			assertEquals("Premium", store.getInAppInfo("inapp", "premium", "title"));
			assertEquals("4.99", store.getInAppInfo("inapp", "premium", "price"));
			assertEquals(1, ShadowCppBindings.storeInAppDatasChangedCalls);

			store.getInAppInfo("inapp", "unknown", "title");
			runMainLooper();
			assertTrue(store.getInAppInfo("inapp", "unknown", "title").startsWith("ERROR - Cant find inapp"));
		}

		@Test
		public void onlyAnApprovedPurchaseUnlocks() {
			// Without approvePurchase, AppstoreStandIn.purchase fails, yet the store activity
			// still counts as finished. One purchase uses up one approval.
			store.buyInApp("premium");
			runMainLooper();
			assertFalse(ShadowCppBindings.unlockedInApps.contains("premium"));
			assertEquals(1, ShadowCppBindings.storeActivityJustFinishedCalls);

			AppstoreStandIn.approvePurchase("premium");
			store.buyInApp("premium");
			runMainLooper();
			assertTrue(ShadowCppBindings.unlockedInApps.contains("premium"));
			assertEquals(2, ShadowCppBindings.storeActivityJustFinishedCalls);
		}

		@Test
		public void restoreUnlocksOwnedInApps() {
			AppstoreStandIn.owned.add("premium");
			store.restoreInApps();
			runMainLooper();
			assertTrue(ShadowCppBindings.unlockedInApps.contains("premium"));
			assertFalse(ShadowCppBindings.unlockedInApps.contains("adsDisabled"));
		}
	}

	public static class IapV1 extends Jobs {
		@Override
		String version() {
			return "v1";
		}
	}

	public static class IapV2 extends Jobs {
		@Override
		String version() {
			return "v2";
		}

		@Test
		public void purchaseIsFulfilled() {
			AppstoreStandIn.approvePurchase("premium");
			store.buyInApp("premium");
			runMainLooper();
			assertTrue(AppstoreStandIn.fulfilledReceipts.contains(AppstoreStandIn.receiptId("premium")));
		}
	}
}
