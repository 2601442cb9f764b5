package fr.selretro.HomeDesign3D;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Platform services for the native core and the Java parts: storage, analytics and OBB mounting.
 */
public class PlatformSpecifications {

	/** The listener handed to every mountObb: the native core reads its getState(path). */
	public static final ObbStateChangeListener obbStateChangeListener = new ObbStateChangeListener();

	/** The folder of the user's data, on external storage. */
	public static String backupPath() {
		return SingletonQtApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
	}

	/** Waits at most one second for mounted external storage, then throws. */
	public static void waitForExternalStorageAvailable() throws IOException, InterruptedException {
		for (int i = 0; i < 10; i++) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				return;
			Thread.sleep(100);
		}
		throw new IOException("External storage not available: " + Environment.getExternalStorageState());
	}

	/** No analytics package is linked in: the event goes to the log. */
	public static void analyticsLogEvent(String event, String[] keyValuePairs, int value) {
		System.out.println("analytics : " + event + " " + Arrays.toString(keyValuePairs) + " " + value);
	}

	public static boolean mountObb(String path) {
		StorageManager storageManager = (StorageManager) SingletonQtApplication.getInstance()
				.getSystemService(Context.STORAGE_SERVICE);
		return storageManager.mountObb(path, null, obbStateChangeListener);
	}
}
