/*
 * Maps relative paths to File objects under the app's private files directory or its
 * external-storage files directory, and reads or writes whole files there as byte arrays or
 * strings. Both resolvers join a base directory to the relative path, adding a separator only when
 * the path lacks a leading one, and can first create the parent directories. Reads resolve the
 * file, check that it exists, open a stream through an open* helper and fill one array sized to
 * the file length. Writes open a stream, which creates the parent directories, and write the whole
 * array. Public read and write methods return null or false instead of throwing an IOException,
 * and no method keeps state between calls.
 */
package com.dalrodex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

    /**
     * Returns null when external storage is not mounted or no base directory can be found.
     * Otherwise it returns a File that may not exist yet, with parent directories made first when
     * shouldCreate is true.
     */
    private static File getExternalFile(Context context,
            String aRelativeFilePath, boolean shouldCreate) {
        File result = null;
        if (hasSdCard()) {

            String fs = System.getProperty("file.separator");

            File base = null;
            // From KitKat on, the platform's getExternalFilesDir(null) supplies the base. Before
            // that, the path Android/data/<package>/files is built by hand under the external
            // storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                base = context.getExternalFilesDir(null);
            } else {
                base = new File(String.format("%s/Android/data/%s/files",
                        Environment.getExternalStorageDirectory()
                                .getAbsolutePath(), context.getPackageName()));
            }

            // A null base leaves result null, which callers read as "external storage
            // unavailable".
            if (base != null) {

                // Only a path containing a separator has a parent to create; "a.txt" skips this
                // block. The parent is everything before the last separator, so with base /b the
                // path "/logs/x.txt" gives /b/logs.
                if (shouldCreate && aRelativeFilePath.indexOf(fs) != -1) {
                    String f = base.getAbsolutePath()
                            + aRelativeFilePath.substring(0,
                                    aRelativeFilePath.lastIndexOf(fs));
                    // For "logs/2/x.txt" a separator is inserted, giving /b/logs/2 rather than
                    // /blogs/2.
                    if (!aRelativeFilePath.startsWith(fs)) {
                        f = base.getAbsolutePath()
                                + fs
                                + aRelativeFilePath.substring(0,
                                        aRelativeFilePath.lastIndexOf(fs));
                    }

                    File d = new File(f);
                    // mkdirs() returns false both on failure and when the directories already
                    // exist, so exists() is what separates a real failure from a no-op.
                    if (!d.mkdirs() && !d.exists()) {
                        if (Ln.isDebugEnabled()) {
                            Ln.d("getExternalFile(%s) Failed to creates dirs %s",
                                    aRelativeFilePath, f);
                        }
                    }
                    if (!d.mkdirs() && !d.exists()) {
                        Ln.d("getExternalFile(%s) Failed to creates dirs %s",
                                aRelativeFilePath, f);
                    }
                    // Even when the directory is still missing, the method goes on and returns the
                    // File, so the failure only shows up later when a stream is opened.
                    if (!d.exists()) {
                        Ln.e("getExternalFile(%s) Failed to creates dirs %s",
                                aRelativeFilePath, f);
                    }
                }
                // Base /b with "x.txt" or "/x.txt" both resolve to /b/x.txt.
                String p = base.getAbsolutePath() + aRelativeFilePath;

                if (!aRelativeFilePath.startsWith(fs)) {
                    p = base.getAbsolutePath() + fs + aRelativeFilePath;
                }

                result = new File(p);

            } else {
                Ln.e("getExternalFile() failure, Environment.getExternalStorageDirectory() returned null!");
            }
        }

        return result;
    }

    /**
     * Up to KitKat this goes through the overload with prefersInternal true, giving internal
     * storage. Later versions resolve on external storage only and return null when it is not
     * mounted.
     */
    public static File getFile(Context context, String aRelativeFilePath) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return getFile(context, aRelativeFilePath, true);
        } else {
            return getExternalFile(context, aRelativeFilePath, true);
        }

    }

    /**
     * With prefersInternal true only internal storage is used. With false, external storage is
     * tried first and internal storage is the fallback when that returns null. Parent directories
     * are created either way.
     */
    public static File getFile(Context context, String aRelativeFilePath,
            boolean prefersInternal) {
        File result = null;
        if (prefersInternal) {
            result = getInternalFile(context, aRelativeFilePath, true);
        } else {
            result = getExternalFile(context, aRelativeFilePath, true);
            if (result == null) {
                result = getInternalFile(context, aRelativeFilePath, true);
            }
        }

        return result;
    }

    /**
     * Same joining and directory rules as getExternalFile, but based on context.getFilesDir() and
     * with no mount check, so it returns null only if that directory is null.
     */
    private static File getInternalFile(Context context,
            String aRelativeFilePath, boolean shouldCreate) {
        File result = null;

        String fs = System.getProperty("file.separator");
        File base = context.getFilesDir();
        if (base != null) {

            if (shouldCreate && aRelativeFilePath.indexOf(fs) != -1) {
                String f = base.getAbsolutePath()
                        + aRelativeFilePath.substring(0,
                                aRelativeFilePath.lastIndexOf(fs));
                if (!aRelativeFilePath.startsWith(fs)) {
                    f = base.getAbsolutePath()
                            + fs
                            + aRelativeFilePath.substring(0,
                                    aRelativeFilePath.lastIndexOf(fs));
                }

                File d = new File(f);
                // As on the external side, a false from mkdirs() counts as a failure only when the
                // directory still does not exist afterwards.
                if (!d.mkdirs() && !d.exists()) {
                    if (Ln.isDebugEnabled()) {
                        Ln.d("getExternalFile(%s) Failed to creates dirs %s",
                                aRelativeFilePath, f);
                    }
                }

                if (!d.exists()) {
                    Ln.e("getInternalFile(%s) Failed to creates dirs %s",
                            aRelativeFilePath, f);
                }
            }
            // The returned File may not exist; the read methods check this before opening it.
            String p = base.getAbsolutePath() + aRelativeFilePath;

            if (!aRelativeFilePath.startsWith(fs)) {
                p = base.getAbsolutePath() + fs + aRelativeFilePath;
            }

            result = new File(p);
        }

        return result;
    }

    /**
     * True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as absent.
     */
    public static boolean hasSdCard() {
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Resolves without creating directories. A null from the resolver becomes an IOException, and
     * a missing file makes FileInputStream throw FileNotFoundException. The caller owns the
     * returned stream and must close it.
     */
    private static FileInputStream openExternalFileInputStream(Context context,
            String relativeFilePath) throws IOException, NullPointerException {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }

        FileInputStream resStream = null;

        File fileFromSD = getExternalFile(context, relativeFilePath, false);

        if (fileFromSD == null) {
            throw new IOException("External storage is unavailable, unable to read "
                    + relativeFilePath);
        } else {
            resStream = new FileInputStream(fileFromSD);
        }

        return resStream;
    }

    /**
     * Resolves with shouldCreate true so the parent directories exist before FileOutputStream
     * creates the file or truncates an existing one.
     */
    private static FileOutputStream openExternalFileOutputStream(
            Context context, String relativeFilePath) throws IOException,
            NullPointerException {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }

        FileOutputStream resStream = null;

        File fileFromSD = getExternalFile(context, relativeFilePath, true);

        if (fileFromSD == null) {
            throw new IOException(
                    "External storage is unavailable, unable to get external File "
                            + relativeFilePath);
        } else {
            resStream = new FileOutputStream(fileFromSD);
        }

        return resStream;
    }

    /**
     * Internal counterpart of openExternalFileInputStream: no directories are created, and the
     * caller closes the stream.
     */
    private static FileInputStream openInternalFileInputStream(Context context,
            String aRelativeFilePath) throws IOException, NullPointerException {
        if (aRelativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }

        FileInputStream resStream = null;

        File internalFile = getInternalFile(context, aRelativeFilePath, false);

        if (internalFile == null) {
            throw new IOException("External storage is unavailable, unable to read "
                    + aRelativeFilePath);
        } else {
            resStream = new FileInputStream(internalFile);
        }

        return resStream;
    }

    /**
     * Internal counterpart of openExternalFileOutputStream: parent directories are created, and an
     * existing file is truncated.
     */
    private static FileOutputStream openInternalFileOutputStream(
            Context context, String aRelativeFilePath) throws IOException,
            NullPointerException {
        if (aRelativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }

        FileOutputStream resStream = null;

        File internalFile = getInternalFile(context, aRelativeFilePath, true);

        if (internalFile == null) {
            throw new IOException(
                    "External storage is unavailable, unable to get external File "
                            + aRelativeFilePath);
        } else {
            resStream = new FileOutputStream(internalFile);
        }

        return resStream;
    }

    /**
     * Decodes with the platform default charset and returns null whenever readExternalFileBinary
     * does.
     */
    public static String readExternalFile(Context context, String relativeFilePath) {
        byte[] binaryFile = readExternalFileBinary(context, relativeFilePath);
        String result = null;
        if (binaryFile != null) {
            result = new String(binaryFile);
        }

        return result;
    }

    /**
     * Returns null when storage is unavailable, the file is missing or reading throws; otherwise
     * it returns the bytes read into an array sized to the file length.
     */
    public static byte[] readExternalFileBinary(Context context,
            String relativeFilePath) {
        byte[] result = null;

        File f = getExternalFile(context, relativeFilePath, false);
        if (L.isEnabled()) {
            if (f == null) {
                L.d("readExternalFileBinary() failed %s cannot be opened!",
                        relativeFilePath);
            } else if (!f.exists()) {
                L.d("readExternalFileBinary() failed %s does not exist!",
                        relativeFilePath);
            }
        }
        // Checking existence here makes a missing file yield null quietly instead of going through
        // the exception path.
        if (f != null && f.exists()) {
            FileInputStream fin = null;

            try {
                fin = openExternalFileInputStream(context, relativeFilePath);
                if (fin != null) {
                    if (L.isEnabled()) {
                        L.d("readExternalFileBinary() reading %s (size: %dbytes)",
                                relativeFilePath, f.length());
                    }
                    // The buffer size is the file length at this moment, narrowed to int.
                    result = new byte[(int) f.length()];
                    fin.read(result, 0, result.length);

                } else if (L.isEnabled()) {
                    L.d("readExternalFileBinary() file input stream is null when reading %s",
                            relativeFilePath);
                }
            } catch (IOException e) {
                L.e(e, "readExternalFileBinary(%s) failed", relativeFilePath);
                // Any IOException discards whatever was read and the method returns null.
                result = null;
            } finally {
                // The stream is closed on every path once it has been opened, and a failed close
                // does not change the returned bytes.
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        if (Ln.isVerboseEnabled()) {
                            Ln.v(e, "readExternalFileBinary(%s) unable to close.",
                                    relativeFilePath);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Internal-storage counterpart of readExternalFile, decoding with the platform default
     * charset.
     */
    public static String readInternalFile(Context context,
            String aRelativeFilePath) {
        byte[] binaryFile = readInternalFileBinary(context, aRelativeFilePath);
        String result = null;
        if (binaryFile != null) {
            result = new String(binaryFile);
        }

        return result;
    }

    /**
     * Same flow as readExternalFileBinary, but resolved under the app's private files directory,
     * which has no mount check.
     */
    public static byte[] readInternalFileBinary(Context context,
            String aRelativeFilePath) {
        byte[] result = null;

        File f = getInternalFile(context, aRelativeFilePath, false);
        if (L.isEnabled()) {
            if (f == null) {
                L.d("readInternalFileBinary() failed %s cannot be opened!",
                        aRelativeFilePath);
            } else if (!f.exists()) {
                L.d("readInternalFileBinary() failed %s does not exist!",
                        aRelativeFilePath);
            }
        }
        if (f != null && f.exists()) {
            FileInputStream fin = null;

            try {
                fin = openInternalFileInputStream(context, aRelativeFilePath);
                if (fin != null) {
                    if (L.isEnabled()) {
                        L.d("readInternalFileBinary() reading %s (size: %dbytes)",
                                aRelativeFilePath, f.length());
                    }
                    result = new byte[(int) f.length()];
                    fin.read(result, 0, result.length);

                } else if (L.isEnabled()) {
                    L.d("readInternalFileBinary() file input stream is null when reading %s",
                            aRelativeFilePath);
                }
            } catch (IOException e) {
                L.e(e, "readInternalFileBinary(%s) failed", aRelativeFilePath);
                result = null;
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        if (Ln.isVerboseEnabled()) {
                            Ln.v(e, "readInternalFileBinary(%s) unable to close.",
                                    aRelativeFilePath);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Encodes with the platform default charset, so reading back with readExternalFile round-trips
     * on the same device. A null fileData throws NullPointerException from getBytes().
     */
    public static boolean writeExternalFile(Context context,
            String relativeFilePath, String fileData) {
        return writeExternalFileBinary(context, relativeFilePath,
                fileData.getBytes());
    }

    /**
     * Parent directories are created, and the file is overwritten rather than appended to.
     */
    public static boolean writeExternalFileBinary(Context context,
            String relativeFilePath, byte[] data) {
        // Starts true and becomes false only when opening or writing throws an IOException; an
        // error while closing leaves it true.
        boolean result = true;
        FileOutputStream fout = null;

        try {
            fout = openExternalFileOutputStream(context, relativeFilePath);
            if (fout != null) {
                fout.write(data);
            }
        } catch (IOException e) {
            Ln.e(e, "writeExternalFile(%s) failed", relativeFilePath);
            result = false;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    if (Ln.isVerboseEnabled()) {
                        Ln.v(e, "writeExternalFile(%s) unable to close.",
                                relativeFilePath);
                    }
                }
            }
        }

        return result;
    }

    /**
     * A null aFileData throws NullPointerException before any file is touched.
     */
    public static boolean writeInternalFile(Context context,
            String aRelativeFilePath, String aFileData) {
        return writeInternalFileBinary(context, aRelativeFilePath,
                aFileData.getBytes());
    }

    /**
     * Same flow as writeExternalFileBinary under the app's private files directory: overwrites the
     * file and returns false only on an IOException from opening or writing.
     */
    public static boolean writeInternalFileBinary(Context context,
            String aRelativeFilePath, byte[] data) {
        boolean result = true;
        FileOutputStream fout = null;

        try {
            fout = openInternalFileOutputStream(context, aRelativeFilePath);
            if (fout != null) {
                fout.write(data);
            }
        } catch (IOException e) {
            Ln.e(e, "writeInternalFile(%s) failed", aRelativeFilePath);
            result = false;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    if (Ln.isVerboseEnabled()) {
                        Ln.v(e, "writeExternalFile(%s) unable to close.",
                                aRelativeFilePath);
                    }
                }
            }
        }

        return result;
    }

}
