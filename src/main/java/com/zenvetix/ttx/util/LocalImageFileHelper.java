/*
 * Stores and reads image files for the current user in the app's internal files directory, in a
 * folder named "images" followed by ContextManager's current user id. getImagesFolder creates that
 * folder on demand, and each store, load and existence check resolves the given name inside it,
 * leaving the disk work to FileHelper. deleteImages prunes the same folder.
 */
package com.zenvetix.ttx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

public abstract class LocalImageFileHelper {
    private LocalImageFileHelper() {
        // don't let anyone instantiate this class.
    }

    private static File getImageFile(Context gv, String file) {
        File imageFile = new File(getImagesFolder(gv), file);
        return imageFile;
    }

    private static final File getImagesFolder(Context gv) {
        File imagesFolder = new File(gv.getFilesDir(), "images"
                + ContextManager.getInstance().getCurrentUserId());
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }
        return imagesFolder;
    }

    public static String getImagesDirPath(Context gv) {
        return getImagesFolder(gv).getAbsolutePath();
    }

    public static void store(Context gv, String file, byte[] data) {
        File imageFile = getImageFile(gv, file);
        FileHelper.save(imageFile, data);
    }

    /**
     * Saved as JPEG at quality 60. The success flag from FileHelper is discarded here, as it is by
     * the byte overload.
     */
    public static void store(Context gv, String file, Bitmap bitmap) {
        File imageFile = getImageFile(gv, file);
        FileHelper.storeBitmapToFile(bitmap, imageFile.getAbsolutePath(),
                Bitmap.CompressFormat.JPEG, 60);
    }

    public static byte[] loadBytes(Context gv, String file) {
        File imageFile = getImageFile(gv, file);
        return FileHelper.load(imageFile);
    }

    public static boolean isImageExists(Context gv, String file) {
        File imageFile = getImageFile(gv, file);
        return imageFile.exists();
    }

    /**
     * Returns null when the file is missing or unreadable, or when the bytes cannot be decoded as
     * an image.
     */
    public static Bitmap loadBitmap(Context gv, String file) {
        Bitmap image = null;
        byte[] byteImage = loadBytes(gv, file);
        if (byteImage != null) {
            image = BitmapFactory.decodeByteArray(byteImage, 0,
                    byteImage.length);
        }
        return image;
    }

    public static void deleteImages(Context gv, ArrayList<String> exceptUrls) {
        // The path is built here without getImagesFolder, so a missing folder is not created.
        File folder = new File(gv.getFilesDir(), "images"
                + ContextManager.getInstance().getCurrentUserId());
        File[] fileList = folder.listFiles();
        // the folder may not exist yet
        if (fileList == null) {
            return;
        }
        for (int i = fileList.length - 1; i >= 0; i--) {
            boolean flag = false;
            String name = fileList[i].getName();
            for (String url : exceptUrls) {
                // Names are compared exactly, so exceptUrls must hold bare file names as passed to
                // store. With files a.jpg and b.jpg and exceptUrls [a.jpg], only b.jpg is deleted.
                if (name.equals(url)) {
                    flag = true;
                }
            }
            if (flag == false) {
                fileList[i].delete();
            }
        }

    }
}
