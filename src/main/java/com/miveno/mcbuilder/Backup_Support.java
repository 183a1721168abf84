/*
 * Backs up one world folder to a zip and later restores it, with the paths and the world name kept
 * in SharedPreferences. init must run first, because every preference read goes through the stored
 * Context. create_backup takes the world folder from the saved "directory" value and stores its
 * last path segment under "changed_name". It then zips the folder into a Backup subfolder of the
 * global path. undo_changes reads that name back, checks that the zip opens, moves the live folder
 * aside and deletes it, then calls unzip. unzip extracts into the global path, and this recreates
 * the world folder because every entry name begins with that folder's name.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class Backup_Support {

    private final String TAG = "SUPPORT_LOG_MAIN";
    private final String TAG2 = "SUPPORT_LOG_ZIP";

    /**
     * Set by init; every preference helper below dereferences it, so no other method may run
     * before init.
     */
    private Context mContext;

    void init(Context context) {
        mContext = context;
    }

    void create_backup() {

        Log.i(TAG, "==Creating_Backup==");

        // When nothing is stored under "directory", the default string is used unchanged as the
        // path.
        String from = get_directory();

        Log.i(TAG, "1/6 Start_dir: " + from);

        // Removing the trailing "db/" turns a world's database path into its folder path. For
        // example, ".../minecraftWorlds/abc/db/" becomes ".../minecraftWorlds/abc/".
        String from_final = from.endsWith("db/") ? from.substring(0, from.length() - 3) : from;

        Log.i(TAG, "2/6 Map_dir: " + from_final);

        //Backup map
        String[] name = from_final.split("/");
        // String.split drops trailing empty strings, so ".../abc/" still yields "abc" as the last
        // element.
        String name_final = name[name.length - 1];

        Log.i(TAG, "3/6 Map_name: " + name_final);

        // The name is stored before zipping starts, so it is saved even when the zip then fails;
        // undo_changes and unzip both read it back.
        save_name(name_final);

        String prep_gl_path = get_global_path();

        File folder = new File(prep_gl_path + "/Backup/");

        boolean success = true;

        Log.i(TAG, "4/6 Target_dir: " + folder.toString());

        if (!folder.exists()) {
            // mkdir creates only the last level; if the global path itself is missing, success is
            // false and no zip is written.
            success = folder.mkdir();
        }

        if (success) {

            boolean res2 = false;

            File file = new File(prep_gl_path + "/Backup/" + name_final + ".zip");

            if (file.exists()) {
                res2 = file.delete();
            }

            Log.i(TAG, "5/6 Old_file_remove: " + res2);

            // The whole world folder is archived, not only its db subfolder, because from_final
            // had "db/" stripped above.
            if (!zipFileAtPath(from_final, prep_gl_path + "/Backup/" + name_final + ".zip")) {
                // A partial zip is removed, so that undo_changes finds no backup to rely on.
                Log.i(TAG, "6/6 Zip_failed, removed: " + file.delete());
                return;
            }

            Log.i(TAG, "6/6 Target_file: " + prep_gl_path + "/Backup/" + name_final + ".zip" + " Was created!");

            Log.i(TAG, "==Zip_done==");

        }

    }

    /**
     * Returns false, and leaves the world as it is, when no backup name is stored or its zip can't
     * be read; also false when the restore itself fails.
     */
    boolean undo_changes() {

        Log.i(TAG, "==Undo_changes_started==");

        String current_map_name = get_name();

        // Nothing is deleted without a readable backup. An empty name would make the target the
        // worlds folder itself.
        if (current_map_name.equals("")) return false;
        // Opening the archive with ZipFile reads its central directory, so a missing or truncated
        // zip is rejected before anything is deleted.
        try {
            new ZipFile(get_global_path() + "/Backup/" + current_map_name + ".zip").close();
        } catch (IOException e) {
            Log.i(TAG, "0/7 No_readable_backup: " + e);
            return false;
        }

        //deleting current world
        final String map_path = get_global_path() + "/" + current_map_name;

        Log.i(TAG, "1/7 Target_folder: " + map_path);

        Log.i(TAG, "2/7 Target_map: " + current_map_name);

        Log.i(TAG, "3/7 Deleting: " + map_path);

        File map_folder = new File(map_path);
        // The live folder is first renamed to its path plus the current millisecond count, which
        // frees the original name for unzip. If the rename fails, `to` does not exist, rmdir does
        // nothing, and unzip writes over the existing folder.
        File to = new File(map_folder.getAbsolutePath() + System.currentTimeMillis());

        boolean ren = map_folder.renameTo(to);

        Log.i(TAG, "4/7 Rename: " + ren);

        // rmdir runs without catching IOException; only a NullPointerException raised while
        // deleting is caught and logged, and the restore still goes ahead.
        try {
            rmdir(to);
        } catch (NullPointerException e) {
            Log.i(TAG, "5/7 Delete_result: NULL_POINTER");
        }

        // The result of undo_changes is just whether extraction succeeded.
        return unzip();

    }

    //delete folder
    private static void rmdir(File dir) {

        // Deletes depth-first: children go before their parent, because File.delete fails on a
        // non-empty directory. A non-directory argument is left untouched.
        if (dir.isDirectory()) {

            File[] tmp = dir.listFiles();

            if (tmp != null) {
                for (int i = 0; i < tmp.length; i++) {

                    File tmpF = tmp[i];

                    if (tmpF.isDirectory()) {
                        rmdir(tmpF);
                    }

                    tmpF.delete();

                    Log.i("SUPPORT_LOG: ", "5/7 Deleted: " + tmpF);

                }
            }

            if (!dir.delete()) {
                Log.i("SUPPORT_LOG: ", "5/7 Can't_delete: " + dir);
            }

        }

    }

    /**
     * The target is the global path, not the world folder, because zipSubFolder stores entry names
     * that already start with the world folder's name.
     */
    private boolean unzip() {

        File map_folder = new File(get_global_path());

        String path = map_folder.toString();

        Log.i(TAG, "6/7 Map_path: " + path);

        String zip_path = get_global_path() + "/Backup/" + get_name() + ".zip";

        Log.i(TAG, "7/7 Zip_file: " + zip_path);

        return unZipIt(zip_path, path);

    }

    /**
     * Returns true only after every entry has been written; any IOException, including the
     * outside-target check below, makes it return false.
     */
    private boolean unZipIt(String zipFile, String outputFolder) {

        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        FileOutputStream fos = null;

        try {

            //create output directory is not exists
            File folder = new File(outputFolder);
            if (!folder.exists()) {
                folder.mkdir();
            }

            //get the zip file content
            zis =
                    new ZipInputStream(new FileInputStream(zipFile));
            //get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();

            // The trailing separator makes the prefix test exact, so a sibling such as
            // "minecraftWorldsX" cannot pass as being inside the target.
            String outputBase = folder.getCanonicalPath() + File.separator;

            while (ze != null) {

                String fileName = ze.getName();
                File newFile = new File(outputFolder + File.separator + fileName);

                // An entry that resolves outside the target stops the extraction. By this point
                // undo_changes has already removed the live world folder.
                if (!newFile.getCanonicalPath().startsWith(outputBase)) {
                    zis.close();
                    throw new IOException("Zip entry outside target folder: " + fileName);
                }

                Log.i(TAG2, "File unzip: " + newFile.getAbsoluteFile());

                //create all non exists folders
                //else you will hit FileNotFoundException for compressed folder
                new File(newFile.getParent()).mkdirs();

                fos = new FileOutputStream(newFile);
                //read bytes from zip entry and write it to file
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            Log.i(TAG, "==Unzip_done==");

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure; close skips null, so a stream that was never
            // opened is fine.
            close(zis);
            close(fos);
        }
        return true;
    }

    /**
     * Closes quietly: a null stream is ignored, and a failure to close is only printed.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on any exception after closing both streams. In that case the partial zip
     * stays on disk for create_backup to delete.
     */
    private boolean zipFileAtPath(String sourcePath, String toLocation) {

        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            FileOutputStream dest = new FileOutputStream(toLocation);

            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));

            if (sourceFile.isDirectory()) {
                // basePathLength is the length of the parent folder's path, so entry names keep
                // the world folder as their first segment.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {

                byte data[] = new byte[BUFFER];

                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            close(origin);
            close(out);
            return false;
        }

        return true;

    }

    /**
     * Recurses into subfolders, adding one entry per file and none for empty folders. A null
     * listFiles result throws here, and zipFileAtPath's catch(Exception) turns that into false.
     */
    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();

        for (File file : fileList) {

            if (file.isDirectory()) {

                zipSubFolder(out, file, basePathLength);

            } else {

                byte data[] = new byte[BUFFER];

                String unmodifiedFilePath = file.getPath();
                // Example: with parent "/w" (length 2), the file "/w/abc/db/x" becomes the entry
                // "/abc/db/x", and unZipIt resolves it back to "<global>/abc/db/x".
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);

                Log.i(TAG2, "Relative Path: " + relativePath);

                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);

                int count;

                try {
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }

            }

        }
    }

    /**
     * Used only when the source is a single file; split on "/" with trailing empty parts dropped,
     * so "a/b.txt" gives "b.txt".
     */
    private String getLastPathComponent(String filePath) {

        String[] segments = filePath.split("/");

        return segments[segments.length - 1];

    }

    private String get_directory() {
        SharedPreferences directory = mContext.getSharedPreferences("directory", Context.MODE_PRIVATE);
        return directory.getString("directory", "322");
    }

    private void save_name(String name) {

        SharedPreferences changed_name = mContext.getSharedPreferences("changed_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = changed_name.edit();

        editor.putString("changed_name", name);
        editor.apply();

    }

    private String get_name() {

        SharedPreferences edited = mContext.getSharedPreferences("changed_name", Context.MODE_PRIVATE);
        // Gives an empty string when no backup name was ever saved, and undo_changes then refuses
        // to run.
        return edited.getString("changed_name", "");

    }

    private String get_global_path() {
        SharedPreferences mPrefs = mContext.getSharedPreferences("global_path", Context.MODE_PRIVATE);
        // Used when no global path has been saved; it is the default worlds folder on external
        // storage.
        return mPrefs.getString("global_path", Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds");
    }

}
