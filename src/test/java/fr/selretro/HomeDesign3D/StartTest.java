/*
 * Checks that launching registers the activity with SingletonQtApplication and creates its parts.
 * Also checks that onRequestPermissionsResult folds the grant results into one flag, which is sent
 * with the request code to the native core.
 */
package fr.selretro.HomeDesign3D;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launcherStartsTheAppParts() throws Exception {
		HD3DActivity activity = launch();
		assertSame(activity, SingletonQtApplication.getInstance().getCurrentActivity());
		assertNotNull(activity.adManager);
		assertSame(activity.inAppInterface, InAppInterface.getInstance());
		// marketPlace must be the store name the native core gave at launch, which is amazon after
		// reset.
		assertEquals(ShadowCppBindings.storeName, activity.inAppInterface.marketPlace);
	}

	@Test
	public void permissionResultsReachTheNativeCore() throws Exception {
		HD3DActivity activity = launch();
		String[] permissions = { "android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES" };
		activity.onRequestPermissionsResult(7, permissions, new int[] { PERMISSION_GRANTED, PERMISSION_DENIED });
		// One denial makes the flag 0: code 7 with {GRANTED, DENIED} gives {7, 0}.
		assertArrayEquals(new int[] { 7, 0 }, ShadowCppBindings.lastPermissionsResult);
		activity.onRequestPermissionsResult(8, permissions, new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED });
		assertArrayEquals(new int[] { 8, 1 }, ShadowCppBindings.lastPermissionsResult);
		// An empty result array, which Android sends when the request is interrupted, counts as
		// not granted, because allGranted starts false when grantResults.length is 0.
		activity.onRequestPermissionsResult(9, permissions, new int[0]);
		assertArrayEquals(new int[] { 9, 0 }, ShadowCppBindings.lastPermissionsResult);
	}
}
