package fr.selretro.HomeDesign3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class FilesManagement {
	
	/**
	 * Children are deleted before their directory, since a non-empty directory cannot be deleted.
	 * The first failing entry throws and stops the walk, leaving the remaining entries in place.
	 */
	public static void deleteRecursively(File file) throws IOException {		
	    if (file.isDirectory()) {	    	
	    	for (File child : file.listFiles()) {
	    		deleteRecursively(child);
	    	}	    	
	    }
	    if (!file.delete()) {
	    	throw new FileNotFoundException("Failed to delete file or directory : " + file);
	    }	    
	}

	/**
	 * Renames to a unique name in the same parent before deleting, so the original path is freed
	 * at once even if deletion stops partway. Delete errors are ignored, and a missing file does
	 * nothing.
	 */
	public static void deleteSafely(File file) {
		if (file.exists()) {
			File fileToDelete = new File(file.getParent() + File.separator + "Home_Design_3D_To_Delete_" + UUID.randomUUID());
			file.renameTo(fileToDelete);
			try {
				deleteRecursively(fileToDelete);
			} catch (Exception e) {}
		}
	}

	/**
	 * Self-check that deletes a directory holding one file, then a lone file, then the test
	 * directory. The asserts only fire when assertions are enabled.
	 */
	public static void tests() {
		try {
			File unitTestsDirectory = new File(PlatformSpecifications.backupPath() + File.separator + "unittests");
			unitTestsDirectory.mkdirs();
			System.out.println("\tTesting deleteSafely on a directory containing a file.");
			File directoryToDelete = new File(unitTestsDirectory.getPath() + File.separator + "directory_to_remove");
			File fileToDelete = new File(directoryToDelete.getPath() + File.separator + "file_to_remove.txt");
			
			directoryToDelete.mkdirs();
			
			RandomAccessFile rndFile = null;
			try {
				rndFile = new RandomAccessFile(fileToDelete, "rw");			
				rndFile.writeBytes("Hello world!");		
			} catch (Exception ex) {
				ex.printStackTrace();
				assert(false);
			} finally {
				if (rndFile != null)
					rndFile.close();
			}
			
			deleteSafely(directoryToDelete);
			
			System.out.println("\tTesting deleteSafely a file.");
			
			File fileToDeleteSafely = new File(PlatformSpecifications.backupPath() + File.separator + "unittests" + File.separator + "file_to_remove.txt");
			
			RandomAccessFile randomAccessTestFile = null;
			try {
				randomAccessTestFile = new RandomAccessFile(fileToDeleteSafely, "rw");
				randomAccessTestFile.writeBytes("Hello world!");
			} catch (Exception ex) {
				ex.printStackTrace();
				assert(false);
			} finally {
				if (randomAccessTestFile != null)
					randomAccessTestFile.close();
			}

			deleteSafely(fileToDeleteSafely);
			deleteSafely(unitTestsDirectory);
		} catch (Exception ex) {
			ex.printStackTrace();
			assert(false);
		}
	}

}
