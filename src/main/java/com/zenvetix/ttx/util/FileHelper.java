/*
 * Static helpers that move bytes and bitmaps between memory and storage. save and load copy raw
 * byte arrays to and from a File, storeBitmapToFile compresses a Bitmap into a path, and
 * loadScaledBitmap decodes a file at reduced size. scaleBitmapFile chains these: it decodes a
 * down-sampled copy, may rotate it, reports its size and rewrites it as a JPEG. Failures in save,
 * load, storeBitmapToFile and scaleBitmapFile are logged and returned as false or null, while
 * parseUriToPath throws for a null Uri or an unsupported scheme.
 */
package com.zenvetix.ttx.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenvetix.ttx.ui.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Help to read and write file
 * This class provides static methods and members only; this class should not be
 * extended or instantiated.
 * 
 */
public abstract class FileHelper {
    private FileHelper() {
        // don't let anyone instantiate this class.
    }

    /**
     * Replaces the file's contents with data and returns true once the write succeeds. An
     * IOException, including one from a missing parent directory, is logged and yields false.
     */
    public static boolean save(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    /**
     * Returns the whole file as a byte array, or null when the file does not exist or reading
     * fails. Running out of memory is logged and reported to ImageManager's onLowMemory before
     * null is returned.
     */
    public static byte[] load(File file) {
        byte[] byteArray = null;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buff = new byte[4096];
                int nLen = 0;
                // read returns -1 at end of file, which ends the loop, so a 10000-byte file is
                // copied as chunks of 4096, 4096 and 1808.
                while ((nLen = fis.read(buff)) > 0) {
                    bos.write(buff, 0, nLen);
                }

                byteArray = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ImageManager.getInstance().onLowMemory();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return byteArray;
    }

    /**
     * A content Uri is resolved through the MediaStore DATA column of the first row the
     * ContentResolver returns, and a file Uri returns its path part. The scheme match ignores
     * case, and a null scheme counts as unsupported.
     */
    public static final String parseUriToPath(Context gv, Uri uri)
            throws InvalidParameterException {
        if (null == uri) {
            throw new InvalidParameterException("param is null");
        }

        String path = null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor = null;
            try {
                String columnName = MediaStore.Images.Media.DATA;
                String[] columns = new String[] { columnName };
                cursor = gv.getContentResolver().query(uri, columns, null,
                        null, null);
                // A null cursor, a missing column or an empty result throws here, is caught below
                // and leaves path null.
                int columnIndex = cursor.getColumnIndexOrThrow(columnName);
                cursor.moveToFirst();
                String rawPath = cursor.getString(columnIndex);
                path = rawPath;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            path = uri.getPath();
        } else {
            throw new InvalidParameterException("unsupport scheme:" + scheme);
        }
        return path;
    }

    /**
     * Deletes any existing file at path and creates missing parent directories before compressing.
     * A null bitmap returns false without touching storage, and any exception, such as one from a
     * path with no parent, returns false.
     */
    public static boolean storeBitmapToFile(Bitmap bitmap, String path,
            Bitmap.CompressFormat format, int quality) {
        FileOutputStream fos = null;
        boolean bRet = false;
        if (null != bitmap) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();

                fos = new FileOutputStream(file);
                bitmap.compress(format, quality, fos);
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
                bRet = false;
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Load a scaled bitmap from the input path. Down-samples if the size of
     * source bitmap reaches maxSize.
     * 
     * @param path
     *            The path of the source bitmap
     * @param maxSize
     *            The max size of the loaded bitmap
     * @return The loaded bitmap
     */
    public static final Bitmap loadScaledBitmap(String path, int maxSize) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        // The integer quotient plus one: a 1280-pixel side with maxSize 640 gives 2 + 1 = 3, and a
        // 500-pixel side gives 0 + 1 = 1, which decodes at full size. maxSize must be positive,
        // because zero makes this division throw.
        int maxRatio = Math.max(option.outWidth, option.outHeight) / maxSize;
        maxRatio++;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inScaled = true;
        bitmapOptions.inSampleSize = maxRatio;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        return bitmap;
    }

    /**
     * size must hold at least two elements and receives the final width and height. The rotation
     * is skipped when rotate is a whole multiple of 360, and any exception returns false.
     */
    public static final boolean scaleBitmapFile(String src, String dest,
            int maxSize, float rotate, int[] size) {
        boolean result = false;
        Bitmap bitmap = null;
        try {
            bitmap = loadScaledBitmap(src, maxSize);
            if (rotate % 360 != 0) {
                // The rotated copy replaces the original, which is recycled to free its pixels, so
                // oldBitmap must not be used after this.
                Bitmap oldBitmap = bitmap;
                bitmap = BitmapUtil.rorateBitmap(oldBitmap, rotate);
                oldBitmap.recycle();
            }

            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
            result = storeBitmapToFile(bitmap, dest,
                    Bitmap.CompressFormat.JPEG, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
