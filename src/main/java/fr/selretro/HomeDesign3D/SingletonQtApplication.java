package fr.selretro.HomeDesign3D;

import android.app.Application;

/**
 * The manifest's Application: gives the app's parts the process-wide instance and the running
 * HD3DActivity.
 */
public class SingletonQtApplication extends Application {

	private static SingletonQtApplication mInstance = null;
	private HD3DActivity mCurrentActivity = null;

	public static SingletonQtApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public HD3DActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	void setCurrentActivity(HD3DActivity activity) {
		mCurrentActivity = activity;
	}
}
