/*
 * File-path helpers, recursive directory clearing, buffered stream copying with progress
 * callbacks, quiet closing, and UTF-8 reading of streams, files and assets into strings. The
 * methods are static and independent of each other. DownloadUtils combines makeDirs, copy and
 * close, while getFileContent and the asset readers all go through inputToString. Depending on the
 * method, failures come back as an IOException, as a false result, as a log line, or are ignored.
 */
package com.minenia.MentalFitness.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtils {

    /**
     * Each read takes up to 4 KB, so ProgressListener fires at most once per buffer.
     */
    private final static int DEFAULT_BUFFER_SIZE = 1024 * 4;
    public final static String TAG = "IOUtils";

    public interface ProgressListener {

        /**
         * progress downloading. Called after every buffer written
         * 
         * @param loaded
         *            - number of loaded bytes
         */
        void progress(long loaded);
    }

    /**
     * Joins segments with the platform separator by nesting File objects: join("a","b","c") gives
     * "a/b/c" on Android. With no arguments, file stays null and getPath throws
     * NullPointerException.
     */
    public static String join(String... filenames) {
        File file = null;

        for (String name : filenames) {
            if (file == null) {
                file = new File(name);
            } else {
                file = new File(file, name);
            }
        }
        return file.getPath();
    }

    /**
     * Returns the parent path of from, or "" when there is none: up("a/b") is "a" and up("b") is
     * "".
     */
    public static String up(String from) {
        File file = new File(from);
        String up = file.getParent();

        return up == null ? "" : up;
    }

    public static String localName(String from) {
        File file = new File(from);
        String name = file.getName();

        return name;
    }

    /**
     * Creates only the parent directories of dest, not dest itself, so it can run before a file is
     * opened. mkdirs returns false when the directories already exist, so false does not
     * necessarily mean failure. A path with no parent returns true.
     */
    public static boolean makeDirs(File dest) {
        File dirs = dest.getParentFile();
        if (dirs != null) {
            return dirs.mkdirs();
        } else {
            return true;
        }
    }

    public static boolean makeDirs(String dest) {
        return makeDirs(new File(dest));
    }

    /**
     * True only when the path exists and length() is positive. For directories, length() depends
     * on the filesystem, and an existing non-empty regular file also passes.
     */
    public static boolean existsDirectory(String dir) {
        File file = new File(dir);
        return file.exists() && file.length() > 0;
    }

    /**
     * Deletes every child whose name differs from excludeName (case-insensitively) and leaves dir
     * itself in place. It returns false if dir is missing or any deletion fails, but keeps going
     * after a failure. The exclusion applies only at the top level, because subdirectories are
     * emptied with the non-excluding overload.
     */
    public static boolean clearDir(File dir, String excludeName) {
        boolean result = false;
        if (dir.exists()) {
            result = true;
            File[] children = dir.listFiles();

            for (int i = 0; i < children.length; i++) {
                if (!children[i].getName().equalsIgnoreCase(excludeName)) {
                    if (children[i].isDirectory()) {
                        // The subdirectory is emptied first because File.delete fails on a
                        // non-empty directory.
                        result &= clearDir(children[i]);
                    }
                    result &= children[i].delete();
                }
            }
        }
        return result;
    }

    /**
     * Same recursive clearing with no exclusions. dir itself is kept.
     */
    public static boolean clearDir(File dir) {
        boolean result = false;
        if (dir.exists()) {
            result = true;
            File[] children = dir.listFiles();

            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    result &= clearDir(children[i]);
                }
                result &= children[i].delete();
            }
        }
        return result;
    }

    public static boolean clearDir(String dir, String excludeName) {
        return clearDir(new File(dir), excludeName);
    }

    public static boolean clearDir(String dir) {
        return clearDir(new File(dir));
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, null);
    }

    /**
     * Copies until read returns -1 and returns the total number of bytes. progress receives the
     * running total after each write, so a 10,000-byte stream reports 4096, 8192 and 10000. The
     * count is an int, so totals past Integer.MAX_VALUE wrap negative. Neither stream is closed
     * here; the caller owns both.
     */
    public static int copy(InputStream input, OutputStream output, final ProgressListener progress) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;
        boolean doProgress = progress != null;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
            if (doProgress) {
                progress.progress(count);
            }
        }
        return count;
    }

    /**
     * Accepts any objects but closes only OutputStreams (flushed first) and InputStreams. Nulls
     * and other types are skipped, and each stream's exceptions are ignored so that one failure
     * does not stop the rest.
     */
    public static void close(Object... closeable) {

        for (Object object : closeable) {

            if (object instanceof OutputStream) {
                OutputStream out = (OutputStream) object;
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                }
            } else if (object instanceof InputStream) {
                InputStream in = (InputStream) object;
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes the whole stream as UTF-8, and a null stream yields "". The finally block closes the
     * stream even if reading fails, so callers cannot reuse it afterwards.
     */
    public static String inputToString(InputStream is) throws IOException {
        String result = "";
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }

            result = writer.toString();
        }
        return result;
    }

    public static String getFileContent(File f) throws IOException {
        InputStream is = new FileInputStream(f);
        try {
            return inputToString(is);
        } finally {
            IOUtils.close(is);
        }
    }

    /**
     * Reads a named asset. A null app, or an IOException such as a missing asset, yields "" with
     * only a warning logged.
     */
    public static String assetsToString(Application app, String filename) {
        String result = "";
        if (app != null) {
            AssetManager am = app.getAssets();

            try {
                InputStream is = am.open(filename);

                result = inputToString(is);

            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Same as the method above, but fixed to the AppConfig.json asset.
     */
    public static String assetsToString(Context context) {
        String result = "";
        if (context != null) {
            AssetManager am = context.getAssets();

            try {
                InputStream is = am.open("AppConfig.json");

                result = inputToString(is);

            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        return result;
    }
}
