/*
 * Base class of the app's Robolectric tests. Before each test it resets ShadowCppBindings,
 * AppstoreStandIn and InAppInterface's static state. launch() starts the activity that the
 * manifest names as launcher and keeps its controller for later lifecycle steps.
 */
package fr.selretro.HomeDesign3D;

import android.content.Intent;

import com.amazon.AppstoreStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Resets the native core and store stand-ins, and launches the app as Android's launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<? extends HD3DActivity> controller;

	@Before
	public void resetStandIns() {
		ShadowCppBindings.reset();
		AppstoreStandIn.reset();
		InAppInterface.inAppInfos.clear();
		InAppInterface.amazonInAppVersion = "v1";
	}

	protected HD3DActivity launch() throws ClassNotFoundException {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, so a subclass declared there is the
		// one tested. asSubclass throws ClassCastException if that class is not an HD3DActivity.
		Class<? extends HD3DActivity> activity = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(HD3DActivity.class);
		controller = Robolectric.buildActivity(activity, launcher).setup();
		return controller.get();
	}
}
