/*
 * Copies files byte for byte, renames a file while keeping its extension, and writes a Bitmap as a
 * JPEG under Constants.APP_DIRECTORY with a name made from the current time and a four-character
 * RandomUtil string. The copy and rename helpers are static and share no state, while storeImage
 * is an instance method reached through the single INSTANCE. Copy failures, including a source or
 * target that can't be opened, are logged rather than thrown. A failure to close the image stream
 * is also logged. A target image file that can't be created surfaces as FileNotFoundException.
 */
package app.melsavik.com.zaik_ar.helper;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.melsavik.com.zaik_ar.utils.Constants;

/**
 * File copies, renames and stored images for chat attachments, in the app's folder.
 */
public class FileOperations {

    private static final FileOperations INSTANCE = new FileOperations();

    public static FileOperations getInstance() {
        return INSTANCE;
    }

    /** Copies a file to dstDir/&lt;its name&gt;, creating dstDir. */
    public static void copyFileOrDirectory(String srcPath, String dstDir) {
        File src = new File(srcPath);
        File dst = new File(dstDir, src.getName());
        try {
            // Comparing canonical paths stops a file from being copied onto itself, which would
            // truncate it when the output stream opens before anything is read; e.g. srcPath
            // /a/b.txt with dstDir /a returns here.
            if (src.getCanonicalFile().equals(dst.getCanonicalFile())) {
                return;
            }
            // mkdirs returns false when the folder already exists, so its result is ignored; a
            // folder that can't be made shows up instead as the FileNotFoundException from copy,
            // which is logged below.
            new File(dstDir).mkdirs();
            copy(src, dst);
        } catch (IOException e) {
            Log.e("FileOperations", "copy failed: " + srcPath, e);
        }
    }

    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // Moves chunks of up to 8192 bytes until read returns -1 at end of file;
            // try-with-resources closes both streams even when a write throws.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Renames dir/oldName to dir/newBaseName, keeping oldName's extension; returns the file's path. */
    public static String renamFile(String newBaseName, File dir, String oldName) {
        File from = new File(dir, oldName);
        // The extension is kept only when the last dot is past the first character, so "a.tar.gz"
        // with base "b" gives "b.gz", while ".nomedia" or "readme" give just the new base name.
        int dot = oldName.lastIndexOf('.');
        File to = new File(dir, dot > 0 ? newBaseName + oldName.substring(dot) : newBaseName);
        // renameTo signals failure by returning false rather than throwing, and then the unchanged
        // original path is returned instead of the new one.
        return from.renameTo(to) ? to.getPath() : from.getPath();
    }

    /** Writes the bitmap as a new JPEG in the app's folder and returns its path. */
    public String storeImage(Bitmap bitmap) throws FileNotFoundException {
        File dir = Constants.APP_DIRECTORY;
        dir.mkdirs();
        // The millisecond time plus four random lower-case letters or digits makes two images
        // stored in the same millisecond unlikely to clash, giving names like
        // IMG_<millis>_k3x9.jpg.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + RandomUtil.getInstance().randomString(4) + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality is 90 on a 0 to 100 scale; compress writes through the stream, which the
            // finally block closes whether or not compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e("FileOperations", "close failed: " + file, e);
            }
        }
        return file.getPath();
    }
}
