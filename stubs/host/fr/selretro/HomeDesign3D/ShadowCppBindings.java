// Stand-in for the app's native core (C++, a 3D engine), which is not here: a Robolectric shadow of
// CppBindings' native methods, registered in robolectric.properties. It keeps what Java tells it
// and answers from it; getStoreName, getAdMobBannerId and getFirstInAppName are the native build's
// settings, which a test sets. reset() clears it between tests.
package fr.selretro.HomeDesign3D;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CppBindings.class)
public class ShadowCppBindings {
	public static volatile String storeName;
	public static volatile String adMobBannerId;
	public static volatile String firstInAppName;

	public static volatile int storeAvailable;
	public static volatile int adBannerSize;
	public static final Set<String> unlockedInApps = ConcurrentHashMap.newKeySet();
	public static volatile int storeAvailableJustCheckedCalls;
	public static volatile int storeActivityJustFinishedCalls;
	public static volatile int setStoreActivityJustFinishedCalls;
	public static volatile int storeInAppDatasChangedCalls;
	/** { requestCode, 1 when all permissions were granted, else 0 }. */
	public static volatile int[] lastPermissionsResult;

	public static void reset() {
		storeName = "amazon";
		adMobBannerId = null;
		firstInAppName = null;
		storeAvailable = -1;
		adBannerSize = -1;
		unlockedInApps.clear();
		storeAvailableJustCheckedCalls = 0;
		storeActivityJustFinishedCalls = 0;
		setStoreActivityJustFinishedCalls = 0;
		storeInAppDatasChangedCalls = 0;
		lastPermissionsResult = null;
	}

	static {
		reset();
	}

	@Implementation
	protected static void storeAvailableJustChecked() {
		storeAvailableJustCheckedCalls++;
	}

	@Implementation
	protected static String getStoreName() {
		return storeName;
	}

	@Implementation
	protected static void setAdBannerSize(int size) {
		adBannerSize = size;
	}

	@Implementation
	protected static String getAdMobBannerId() {
		return adMobBannerId;
	}

	@Implementation
	protected static void onRequestPermissionsResult(int requestCode, boolean allPermissionsGranted) {
		lastPermissionsResult = new int[] { requestCode, allPermissionsGranted ? 1 : 0 };
	}

	@Implementation
	protected static void unlockInApp(String identifier) {
		unlockedInApps.add(identifier);
	}

	@Implementation
	protected static boolean isFeatureUnlocked(String featureName) {
		return unlockedInApps.contains(featureName);
	}

	@Implementation
	protected static void setStoreAvailable(int available) {
		storeAvailable = available;
	}

	@Implementation
	protected static String qsTr(String context) {
		return context;
	}

	@Implementation
	protected static void setStoreActivityJustFinished() {
		setStoreActivityJustFinishedCalls++;
	}

	@Implementation
	protected static void storeActivityJustFinished() {
		storeActivityJustFinishedCalls++;
	}

	@Implementation
	protected static void storeInAppDatasChanged() {
		storeInAppDatasChangedCalls++;
	}

	@Implementation
	protected static String getFirstInAppName() {
		return firstInAppName;
	}
}
