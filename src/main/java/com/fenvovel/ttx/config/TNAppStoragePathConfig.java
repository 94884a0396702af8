package com.fenvovel.ttx.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class TNAppStoragePathConfig {

    public static final String TAG = "AppStoragePathConfig";

    private static final String DEFAULT_FILES_DIR = "/data/data/com.zenvetix.ttx/files";

    private static final String DEFAULT_EXTERNAL_DIR = "/sdcard/TTX_Cache";

    private TNAppStoragePathConfig() {
    }

    //	/data/data/[package.name]/files/
    private static String romParent = DEFAULT_FILES_DIR;

    private static String extParent = DEFAULT_EXTERNAL_DIR;

    public static final String getRomCacheBaseDir() {
        return romParent;
    }

    public static final String getExtCacheBaseDir() {
        return extParent;
    }

    /**
     * romParent is set before extParent. If the external cache dir is null, the throw is caught,
     * romParent keeps the new value and extParent keeps the default.
     */
    public static void initWithContext(Context context) {
        if (null != context) {
            try {
                romParent = context.getFilesDir().getAbsolutePath();
                extParent = context.getExternalCacheDir().getAbsolutePath();
            } catch (Throwable t) {
                Log.w(TAG, "Get directory path from context failed : " + t.getMessage());
            }
        }
    }

    /**
     * @name isSDCardExist
     * @description Judge SDCard exist or not
     */
    public static boolean isSDCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @param subFolder null or empty if not sub dir exists, else should not starts with '/'
     */
    public static File getRomPrivateFile(String subFolder, String fileName, long userId) {
        String parent = makeDir(romParent, subFolder, userId);
        return createFile(parent, fileName);
    }

    /**
     * @param subFolder null or empty if not sub dir exists, else should not starts with '/'
     */
    public static File getExtPrivateFile(String subFolder, String fileName, long userId) {
        String parent = makeDir(extParent, subFolder, userId);
        return createFile(parent, fileName);
    }

    /**
     * @param parentFolder the parent dir
     * @param subFolder    sub dir
     * @param userId       user id, -1 if not user based
     */
    private static String makeDir(String parentFolder, String subFolder, long userId) {
        StringBuilder builder = new StringBuilder();
        builder.append(parentFolder);

        if (null != subFolder) {
            if (subFolder.startsWith("/")) {
                builder.append(subFolder);
            } else {
                builder.append("/").append(subFolder);
            }
        }

        if (userId >= 0) {
            builder.append("/").append(userId);
        }

        File f = new File(builder.toString());
        if (!f.exists()) {
            f.mkdirs();
        }
        // A path is returned even if mkdirs failed, so the directory may not exist.
        return f.exists() ? f.getAbsolutePath() : builder.toString();
    }

    /**
     * Creates an empty file when missing. An IOException is only logged and the File is still
     * returned, so callers cannot assume it exists.
     */
    private static File createFile(String parentFolder, String fileName) {
        File f = new File(parentFolder + "/" + fileName);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * @param subFolder null or empty if not sub dir exists, else should not starts with '/'
     */
    public static File getRomPublicFile(String subFolder, String fileName) {
        String parent = makeDir(romParent, subFolder, -1);
        return createFile(parent, fileName);
    }

    /**
     * @param subFolder null or empty if not sub dir exists, else should not starts with '/'
     */
    public static File getExtPublicFile(String subFolder, String fileName) {
        String parent = makeDir(extParent, subFolder, -1);
        return createFile(parent, fileName);
    }

    public static File getDICMPhotoFile(String filename) {
        String parent = makeDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
                "TTX", -1);
        return createFile(parent, filename);
    }
}
