/*
 * Android backup agent that saves two app files through a FileBackupHelper and, on restore,
 * unpacks the restored "saved_data" archive into the directory given by
 * PlatformSpecifications.backupPath(). Backup and restore both run while holding
 * HD3DActivity.sDataLock. internalOnRestore checks the version and the archive, then writes every
 * entry into a sibling "_new" directory. It then swaps that directory with the target, using
 * "_old" as the holding place. tests() drives internalOnRestore through the version-rejection,
 * missing-archive, empty-archive and one-file cases.
 */
package fr.selretro.HomeDesign3D;

import android.app.Activity;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

public class MyBackupAgent extends BackupAgentHelper {
    // A key to uniquely identify the set of backup data
    static final String FILE_HELPER_KEY = "the_file";

    /**
     * All three checks (version, archive present, archive non-empty) run before any directory is
     * touched, so a rejected restore leaves the existing target data as it was.
     */
    @SuppressWarnings("resource")
    private void internalOnRestore( final int appVersionCode, final File savedData,
                                    final String backupPath )
        throws IOException, UnsupportedVersionException, BackupFileMissingException, BackupFileEmptyException
    {
        System.out.println( "fr.selretro.HomeDesign3D.MyBackupAgent - Starting backup restore." );

        // Archives from version codes below 26 are refused outright; for example, 25 throws here
        // even with empty paths, as the first test relies on.
        if ( appVersionCode < 26 )
        {
            throw new UnsupportedVersionException();
        }

        // Check that the external storage is available.
        try
        {
        	// A failure while waiting for external storage is only logged, and the restore goes on
        	// regardless.
        	PlatformSpecifications.waitForExternalStorageAvailable();
        }
        catch( final Exception e )
        {
            e.printStackTrace();
        }

        // Compute path names
        final File dirToRestore = new File(backupPath + "_new");
        // "_old" briefly holds the current target during the swap, and "_new" is where the archive
        // is unpacked; leftovers of either from an earlier run are deleted below.
        final File dirToRemove = new File(backupPath + "_old");
        final File targetDir = new File(backupPath);

        RandomAccessFile backupFile = null;
        try
        {
            // A missing archive is reported as BackupFileMissingException rather than as a plain
            // IOException; new File("") in the tests reaches this path.
            backupFile = new RandomAccessFile(savedData, "r");
        }
        catch( final FileNotFoundException e )
        {
            throw new BackupFileMissingException();
        }
        // A zero-length archive is refused after closing the handle, before the staging
        // directories are prepared.
        if( backupFile.length() == 0 )
        {
            backupFile.close();
            throw new BackupFileEmptyException();
        }

        // Prepare directories
        FilesManagement.deleteSafely(dirToRemove);
        FilesManagement.deleteSafely(dirToRestore);
        // "_new" is deleted and recreated so that the archive is unpacked into an empty directory.
        dirToRestore.mkdirs();

        // Walk across the backup file; each entry is a flag (file or directory), a relative path
        // and, for files, the content length followed by the content. The end of the file ends the walk.
        boolean insideEntry = false;
        try
        {
            // This loop only ends by exception. readBoolean throws EOFException at the end of the
            // archive, which is the normal exit; an archive that ends inside an entry is an error.
            while( true )
            {
                boolean isFile = backupFile.readBoolean();
                insideEntry = true;
                String objPathBackup = backupFile.readUTF();
                // The stored path is joined as plain text, so it may contain ".." parts. The
                // canonical check below rejects any that resolve outside "_new".
                String objPath = dirToRestore.getAbsolutePath() + File.separator + objPathBackup;
                if( !isInsideDirectory( dirToRestore, new File(objPath) ) )
                {
                    throw new IOException( "Backup entry outside of restore directory: " + objPathBackup );
                }
                if( isFile )
                {
                    System.out.println("fr.selretro.HomeDesign3D.MyBackupAgent - Restoring file : " + objPath );
                    RandomAccessFile outputFile = null;
                    try
                    {
                        byte[] buffer = new byte[1024];
                        // "rw" mode cannot create missing parent directories, so a file entry
                        // needs its directory created by an earlier directory entry in the
                        // archive.
                        outputFile = new RandomAccessFile(objPath, "rw");
                        // The length comes right after the path; if the archive ends before these
                        // bytes do, readFully throws EOFException while insideEntry is still true.
                        long len = backupFile.readLong();
                        long nbRead;

                        while( len > 0 )
                        {
                            // The file is copied in chunks of at most 1024 bytes; for example, a
                            // length of 2500 is copied as 1024, 1024 and then 452.
                            nbRead = len > buffer.length ? buffer.length:len;
                            backupFile.readFully( buffer, 0, (int) nbRead );
                            outputFile.write(buffer, 0, (int) nbRead);
                            len -= nbRead;
                        }
                    }
                    finally
                    {
                        if( outputFile != null )
                        {
                            outputFile.close();
                        }
                    }
                    System.out.println( "fr.selretro.HomeDesign3D.MyBackupAgent - File restored." );
                }
                else
                {
                    System.out.println( "fr.selretro.HomeDesign3D.MyBackupAgent - Creating directory : " + objPath );
                    new File(objPath).mkdirs();
                }
                // Clearing the flag marks the end of a complete entry, so an EOFException from the
                // next readBoolean counts as a clean finish.
                insideEntry = false;
            }
        }
        catch( final EOFException e )
        {
            // A truncated entry is rethrown and the swap is skipped, which leaves the target
            // unchanged and a partial "_new" on disk.
            if( insideEntry )
            {
                throw e;
            }
        }
        finally
        {
            if( backupFile != null )
            {
                backupFile.close();
            }
        }

        // Replace old with new.
        try
        {
            // The current target is moved to "_old" first, so that "_new" can take its name.
            targetDir.renameTo(dirToRemove);
        }
        catch( final Exception e )
        {
        }
        // When "_new" cannot take the target's name, the old data is moved back and kept.
        if( !dirToRestore.renameTo(targetDir) )
        {
            // The previous data is moved back under the target name. The "_new" directory is left
            // behind and is deleted at the start of the next restore.
            dirToRemove.renameTo(targetDir);
            throw new IOException( "Restored data could not replace " + targetDir );
        }

        // Cleanup
        try
        {
           // Failing to delete the old copy is ignored, since the restored data is already in
           // place by this point.
           FilesManagement.deleteRecursively(dirToRemove);
        }
        catch( final Exception e )
        {
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
     * such as "/a/bc" from matching the base "/a/b".
     */
    private static boolean isInsideDirectory( final File dir, final File file ) throws IOException
    {
        final String base = dir.getCanonicalPath();
        final String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Each scenario expects one specific exception. Any other exception prints its stack trace and
     * reaches assert false, and the finally blocks delete the archive and the restore directory
     * between cases.
     */
    public static void tests()
    {
        final MyBackupAgent agent = new MyBackupAgent();
        final Activity currentActivity = SingletonQtApplication.getInstance().getCurrentActivity();
        final File backupArchivePath = new File(currentActivity.getFilesDir(), "unittest_saved_data");
        final File backupPath = new File(PlatformSpecifications.backupPath() +  File.separator  + "unittests");

        System.out.println("\tbackupPath: " + backupPath.getPath());
        System.out.println("\tbackupArchivePath: " + backupArchivePath.getPath());

        System.out.println("\tTesting unsupported application version code.");
        try
        {
            agent.internalOnRestore( 25, new File(""), "");
        }
        // Expected result
        catch( final UnsupportedVersionException expected )
        {
        }
        // Any other result
        catch( Exception error )
        {
            error.printStackTrace();
            assert false;
        }

        System.out.println("\tTesting missing backup archive.");
        try
        {
            // Version 27 passes the version check, so the empty path reaches the open and fails
            // there.
            agent.internalOnRestore( 27, new File(""), "");
        }
        // Expected result
        catch( final BackupFileMissingException expected )
        {
        }
        // Any other result
        catch( Exception error )
        {
            error.printStackTrace();
            assert false;
        }

        System.out.println("\tTesting empty backup archive.");
        try
        {
            // Opening the file in "rw" mode and closing it at once leaves a zero-length archive
            // for the empty-archive case.
            new RandomAccessFile(backupArchivePath, "rw").close();
            agent.internalOnRestore( 28, backupArchivePath, backupPath.getPath());
        }
        // Expected result
        catch( final BackupFileEmptyException expected )
        {
        }
        // Any other result
        catch( Exception error )
        {
            error.printStackTrace();
            assert false;
        }
        finally
        {
            try { FilesManagement.deleteRecursively(backupArchivePath);  }  catch( final IOException e )  {  }
            FilesManagement.deleteSafely(backupPath);
        }

        System.out.println("\tTesting backup archive with one file.");
        PrintWriter writer = null;
        try
        {
            backupPath.mkdirs();
            writer = new PrintWriter(backupPath + File.separator + "test.txt", "UTF-8");
            writer.println("Hello World!!!");

            writer.close();
            writer = null;

            // The archive is built from the freshly written directory, which is then deleted so
            // that the restore has to recreate it.
            SingletonQtApplication.getInstance().getCurrentActivity().backupApplicationData(backupPath, backupArchivePath);

            FilesManagement.deleteSafely(backupPath);
            agent.internalOnRestore( 28, backupArchivePath, backupPath.getPath());
            // TODO : Check that backupPath exists
            // TODO : Check that backupPath/test.txt exists and its content is "Hello World!!!"
        }
        // Any other result
        catch( Exception error )
        {
            error.printStackTrace();
            assert false;
        }
        finally
        {
            try
            {
                if( writer != null )
                {
                    writer.close();
                }
                FilesManagement.deleteRecursively(backupArchivePath);
            }
            catch( final IOException e )
            {
            }
            FilesManagement.deleteSafely(backupPath);
        }
    }

    @Override
    public void onBackup( final ParcelFileDescriptor oldState,
                          final BackupDataOutput data,
                          final ParcelFileDescriptor newState ) throws IOException
    {
        System.out.println("fr.selretro.HomeDesign3D.MyBackupAgent - onBackup");
        // The lock is shared with HD3DActivity, so the app's data cannot change while the helper
        // reads it.
        synchronized (HD3DActivity.sDataLock)
        {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate()
    {
        System.out.println("fr.selretro.HomeDesign3D.MyBackupAgent - onCreate");

        // FileBackupHelper resolves these names against the app's files directory, the same place
        // onRestore later reads "saved_data" from.
        FileBackupHelper helper = new FileBackupHelper( this, "saved_data",
                                                        "protected_data" );

        addHelper(FILE_HELPER_KEY, helper);
    }

    @Override
    public void onRestore( final BackupDataInput data,
                           final int appVersionCode,
                           ParcelFileDescriptor newState ) throws IOException
    {
        System.out.println( "fr.selretro.HomeDesign3D.MyBackupAgent - onRestore" );
        synchronized (HD3DActivity.sDataLock)
        {
            // The helper has to write "saved_data" back first, because internalOnRestore unpacks
            // that file.
            super.onRestore(data, appVersionCode, newState);

            try
            {
                internalOnRestore(
                    appVersionCode  /* Application version     */,
                    new File( getFilesDir(), "saved_data"),
                    PlatformSpecifications.backupPath() );
            }
            catch( UnsupportedVersionException e )
            {
            }
            catch( BackupFileMissingException e )
            {
            }
            catch( BackupFileEmptyException e )
            {
            }
        }
    }
}
