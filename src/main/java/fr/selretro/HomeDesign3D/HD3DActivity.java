package fr.selretro.HomeDesign3D;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The launcher activity: creates the app's parts, forwards its lifecycle to them and receives the
 * Play Store purchase result.
 */
public class HD3DActivity extends Activity {

	/** Held while the user's data is packed, backed up or restored. */
	static final Object sDataLock = new Object();
	static final int BUY_INAPP_REQUEST_CODE = 1001;

	AdManager adManager;
	InAppInterface inAppInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SingletonQtApplication) getApplication()).setCurrentActivity(this);
		// The native core must be loaded before any CppBindings call.
		System.loadLibrary("HomeDesign3D");
		adManager = new AdManager(this);
		adManager.setAdBannerId(CppBindings.getAdMobBannerId());
		inAppInterface = new InAppInterface(this);
		inAppInterface.initializeInAppBillingService(CppBindings.getStoreName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		adManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			backupApplicationData(new File(PlatformSpecifications.backupPath()), new File(getFilesDir(), "saved_data"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		adManager.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != BUY_INAPP_REQUEST_CODE)
			return;
		if (resultCode == RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			try {
				String sku = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
				PlatformSpecifications.analyticsLogEvent("Buy inapp", new String[] { "inapp-id", sku }, 0);
				CppBindings.unlockInApp(sku);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CppBindings.setStoreActivityJustFinished();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean allGranted = grantResults.length > 0;
		for (int result : grantResults)
			allGranted &= result == PackageManager.PERMISSION_GRANTED;
		CppBindings.onRequestPermissionsResult(requestCode, allGranted);
	}

	/**
	 * Packs every entry below sourceDir, parents before their children, in the format that
	 * MyBackupAgent reads: isFile, the path relative to sourceDir and, for a file, its length and
	 * bytes.
	 */
	public void backupApplicationData(File sourceDir, File archive) throws IOException {
		synchronized (sDataLock) {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(archive)));
			try {
				writeEntries(out, sourceDir, "");
			} finally {
				out.close();
			}
		}
		new BackupManager(this).dataChanged();
	}

	private static void writeEntries(DataOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			String path = prefix + child.getName();
			out.writeBoolean(child.isFile());
			out.writeUTF(path);
			if (child.isFile()) {
				out.writeLong(child.length());
				Files.copy(child.toPath(), out);
			} else {
				writeEntries(out, child, path + File.separator);
			}
		}
	}
}
