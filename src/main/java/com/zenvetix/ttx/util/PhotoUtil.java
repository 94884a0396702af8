/*
 * Builds and launches the system image picker and crop intents, with file locations resolved
 * through TNAppStoragePathConfig. A shared temporary file, photo_temp.jpg, is the default crop
 * source and output, so every caller that passes a null Uri or name reads and writes that one
 * file. Results come back to the calling Activity's onActivityResult under the given request code.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvovel.ttx.config.TNAppStoragePathConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtil {
    public static final int RECORD_PHOTO_SIZE = 640;
    public static final String TEMP_PHOTO_NAME = "photo_temp.jpg";

    /**
     * The name is IMG_ plus a local-time stamp in the form yyyyMMdd_HHmmss plus .jpg, so two calls
     * within the same second return the same name.
     */
    public static String generatePhotoName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return imageFileName;
    }

    public static File getPhotoTempFile() {
        return getPhotoFile(TEMP_PHOTO_NAME);
    }

    public static Uri getPhotoTempFileUri() {
        return Uri.fromFile(getPhotoTempFile());
    }

    public static File getPhotoFile(String name) {
        return TNAppStoragePathConfig.getDICMPhotoFile(name);
    }

    public static Uri getPhotoFileUri(String name) {
        return Uri.fromFile(getPhotoFile(name));
    }

    public static Intent getCropPhotoIntent(Uri fileUri, String outFilename) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri tempUri = getPhotoTempFileUri();
        if (null != fileUri) {
            intent.setDataAndType(fileUri, "image/*");
        } else {
            intent.setDataAndType(tempUri, "image/*");
        }
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        // Equal aspect values ask for a square crop, and the output extras ask for 640 by 640
        // pixels.
        intent.putExtra("aspectX", RECORD_PHOTO_SIZE);
        intent.putExtra("aspectY", RECORD_PHOTO_SIZE);
        intent.putExtra("outputX", RECORD_PHOTO_SIZE);
        intent.putExtra("outputY", RECORD_PHOTO_SIZE);

        // The cropped image is written to the "output" Uri: the named photo file when outFilename
        // is given, otherwise the temp file.
        if (null != outFilename) {
            intent.putExtra("output", getPhotoFileUri(outFilename));
        } else {
            intent.putExtra("output", tempUri);
        }

        return intent;
    }

    public static Intent getPickPhotoIntent() {
        // Picks from the external media store, where user photos are kept.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(uri, "image/*");
        return intent;
    }

    public static void startCropPhoto(Activity activity, Uri fileUri,
            String outFilename, int requestCode) {
        Intent intent = getCropPhotoIntent(fileUri, outFilename);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPickPhoto(Activity activity, int requestCode) {
        Intent intent = getPickPhotoIntent();
        activity.startActivityForResult(intent, requestCode);
    }
}
