/*
 * File helpers: the app's storage folders, the cache size and clearing, stream copy, folder
 * removal and unzipping.
 */
package com.quanolio.weicai.util;

import android.content.Context;

import com.quanolio.weicai.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /** The app's own folder on external storage, or its internal files folder when there is none. */
    public static File getStorageDir() {
        Context context = App.getContext();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The named sub-folder of the storage folder, created when missing. */
    public static File getStorageDir(String name) {
        File dir = new File(getStorageDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static File[] cacheDirs() {
        return new File[]{App.getContext().getCacheDir(), getStorageDir("GlideCache")};
    }

    /** Size of the cache folders (app cache and image cache), as "12.34KB" or "1.23MB". */
    public static String getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir);
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Deletes everything inside the cache folders; the folders stay. */
    public static void clearCache() {
        for (File dir : cacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /** Copies all of in to out, then closes both. */
    public static void copyStream(InputStream in, OutputStream out) {
        try (InputStream input = in; OutputStream output = out) {
            write(input, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /** Unpacks the zip file into destDir, keeping its folders. */
    public static void unzip(String zipPath, String destDir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                String base = new File(destDir).getCanonicalPath();
                String path = file.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    write(zip, out);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
