/*
 * Covers the backup round trip, the restore's checks on the archive, file deletion and the OBB
 * listener. Each test launches with mounted external storage and writes two files into the user
 * folder, one of them in a subfolder. restore() calls MyBackupAgent.onRestore with an empty backup
 * data stream, so these tests rely on the agent reading the saved_data archive from the files
 * folder. HD3DActivity writes that archive when stopped; some tests write it by hand.
 */
package fr.selretro.HomeDesign3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupManager;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.storage.IObbActionListener;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.SparseArray;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class BackupAndFilesTest extends AppTest {

	private HD3DActivity activity;
	private File userFolder;
	private File archive;

	@Before
	public void launchWithUserData() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = launch();
		userFolder = new File(PlatformSpecifications.backupPath());
		archive = new File(activity.getFilesDir(), "saved_data");
		write(new File(userFolder, "house.txt"), "Living room");
		write(new File(userFolder, "rooms" + File.separator + "kitchen.txt"), "Kitchen");
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private void restore() throws IOException {
		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		// The empty file supplies the BackupDataInput stream. The state file is created if absent,
		// and 30 goes in as the appVersionCode argument.
		File empty = new File(activity.getCacheDir(), "empty_backup_data");
		new FileOutputStream(empty).close();
		try (FileInputStream input = new FileInputStream(empty);
				ParcelFileDescriptor newState = ParcelFileDescriptor.open(new File(activity.getCacheDir(), "state"),
						ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
			agent.onRestore(new BackupDataInput(input.getFD()), 30, newState);
		}
	}

	@Test
	public void backupOnStopThenRestoreBringsTheUserFolderBack() throws Exception {
		// Stopping runs HD3DActivity.onStop, which packs the user folder into saved_data and calls
		// BackupManager.dataChanged.
		controller.pause().stop();
		assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());
		FilesManagement.deleteSafely(userFolder);
		assertFalse(userFolder.exists());

		restore();
		assertEquals("Living room", read(new File(userFolder, "house.txt")));
		assertEquals("Kitchen", read(new File(userFolder, "rooms" + File.separator + "kitchen.txt")));
	}

	@Test
	public void restoreRefusesAnEntryOutsideTheUserFolder() throws Exception {
		// A hand-written archive in writeEntries' format: isFile true, a path that climbs out of
		// the user folder through "..", a length of 1 and one byte.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(archive))) {
			out.writeBoolean(true);
			out.writeUTF(".." + File.separator + "escaped.txt");
			out.writeLong(1);
			out.writeByte('x');
		}
		assertThrows(IOException.class, this::restore);
		assertFalse(new File(userFolder.getParentFile(), "escaped.txt").exists());
		assertEquals("Living room", read(new File(userFolder, "house.txt")));
	}

	@Test
	public void restoreRefusesAnArchiveCutOffInsideAFile() throws Exception {
		// The entry announces 20 bytes, but only the 5 of "Short" follow, so the stream ends
		// inside the file's data.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(archive))) {
			out.writeBoolean(true);
			out.writeUTF("house.txt");
			out.writeLong(20);
			out.writeBytes("Short");
		}
		assertThrows(IOException.class, this::restore);
		// Both files must be unchanged, so a failed restore must neither clear nor partly
		// overwrite the folder.
		assertEquals("Living room", read(new File(userFolder, "house.txt")));
		assertEquals("Kitchen", read(new File(userFolder, "rooms" + File.separator + "kitchen.txt")));
	}

	@Test
	public void selfChecksPassWithAssertionsOn() {
		// Proves the JVM runs with assertions on; otherwise any assert statements inside the self
		// checks below would be skipped.
		assertThrows(AssertionError.class, () -> {
			assert false;
		});
		FilesManagement.tests();
		MyBackupAgent.tests();
	}

	@Test
	public void filesAreDeletedSafelyOrWithAnError() throws Exception {
		File missing = new File(userFolder, "missing");
		// On a missing file, deleteSafely is expected to return quietly, while deleteRecursively
		// throws IOException.
		FilesManagement.deleteSafely(missing);
		assertThrows(IOException.class, () -> FilesManagement.deleteRecursively(missing));

		FilesManagement.deleteSafely(userFolder);
		assertFalse(userFolder.exists());
		// The user folder must go, and its parent must be left with no entries.
		assertEquals(0, userFolder.getParentFile().list().length);
	}

	@Test
	public void obbListenerKeepsTheLastStateOfEachPath() throws Exception {
		File obb = new File(activity.getFilesDir(), "main.obb");
		new FileOutputStream(obb).close();
		ObbStateChangeListener listener = PlatformSpecifications.obbStateChangeListener;
		// -1 is what the listener gives for a path it has no state for.
		assertEquals(-1, listener.getState(obb.getPath()));
		StorageManager storageManager = activity.getApplication().getSystemService(StorageManager.class);
		// Reaches StorageManager's private callback binder and its table of pending requests by
		// reflection, so the test can deliver the result the platform would send.
		IObbActionListener storageCallbacks = ReflectionHelpers.getField(storageManager, "mObbActionListener");
		SparseArray<?> pending = ReflectionHelpers.getField(storageCallbacks, "mListeners");
		// Two results for the same path in a row: the second must replace the first.
		for (int state : new int[] { OnObbStateChangeListener.MOUNTED, OnObbStateChangeListener.ERROR_ALREADY_MOUNTED }) {
			assertTrue(PlatformSpecifications.mountObb(obb.getPath()));
			storageCallbacks.onObbResult(obb.getPath(), pending.keyAt(0), state);
			// The result reaches the listener through the main looper, so the looper is idled
			// before the state is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(state, listener.getState(obb.getPath()));
		}
		assertEquals(-1, listener.getState("other.obb"));
	}
}
